/*
 * Checks WebPlayActivity under Robolectric with a shadowed WebView, so the tests call its
 * WebViewClient and WebChromeClient callbacks by hand. Each test opens the screen through page
 * router code 2. It then checks the loaded URL, the title bar, back and close, the popup menu's
 * refresh, back, browser and share items, the error page, or full-screen video. Menu and share
 * clicks go through the popup's own listener and the newest dialog, each followed by idle so that
 * posted work runs.
 */
package com.evvenix.corelib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.evvenix.account.AccountManager;
import com.evvenix.corelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPlayActivityTest {

    /**
     * Nothing listens on this port in these tests; the shadowed WebView only records the URL.
     */
    private static final String URL = "http://localhost:8360/images/pic_1.png";

    /** Opens the page as the app does, through router code 2. */
    private WebPlayActivity open(String url) {
        Activity host = Robolectric.setupActivity(Activity.class);
        Bundle args = new Bundle();
        // Without a url the bundle stays empty, which open(null) uses to test sharing with no
        // link.
        if (url != null) {
            args.putString("url", url);
        }
        // The router starts an activity from the host, and the intent it recorded is then used to
        // build and fully set up WebPlayActivity.
        AccountManager.getInstance().getPageRouter().openPage(host, 2, args);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(WebPlayActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.alb_detail));
    }

    private static void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.right_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The popup item is never clicked; instead, the listener the screen set is called directly
        // with the item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(itemId));
        idle();
    }

    private static void share(Activity activity, int platform) {
        menu(activity, R.id.menu_share);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share dialog copies the link and item 1 sends it, as
        // shareCopiesTheLinkOrSendsItAndSaysSoWithoutOne checks.
        shadowOf(choice).clickOnItem(platform);
        idle();
    }

    @Test
    public void routerCodeTwoLoadsThePageWithItsBarAndProgress() {
        WebPlayActivity activity = open(URL);
        assertEquals(URL, web(activity).getLastLoadedUrl());
        assertEquals("返回", text(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());
        assertEquals("菜单", text(activity, R.id.right_menu));
        assertFalse(activity.getActionBar().isShowing());

        WebViewClient client = web(activity).getWebViewClient();
        WebView webView = (WebView) activity.findViewById(R.id.alb_detail);
        // onPageStarted shows a dialog, and onPageFinished dismisses that same latest dialog.
        client.onPageStarted(webView, URL, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, URL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWalksHistoryOnlyOnlineAndCloseFinishes() {
        WebPlayActivity activity = open(URL);
        // With history available and a network up, the back title steps back in the page instead
        // of closing.
        web(activity).setCanGoBack(true);
        activity.findViewById(R.id.title).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, back skips the history even though it is still available and finishes instead,
        // which leaves the goBack count at 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.title).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());

        WebPlayActivity other = open(URL);
        other.findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pageMenuRefreshesGoesBackAndOpensTheBrowser() {
        WebPlayActivity activity = open(URL);
        activity.findViewById(R.id.right_menu).performClick();
        assertEquals(4, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        ((WebView) activity.findViewById(R.id.alb_detail)).loadUrl("http://localhost:8360/images/pic_2.png");
        menu(activity, R.id.menu_refresh);
        assertEquals(URL, web(activity).getLastLoadedUrl());

        menu(activity, R.id.menu_back);
        // canGoBack is never set here, so the menu's back shows a toast instead of going back.
        assertEquals("没有上一页~", ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.menu_third_web);
        // Opening in the browser sends ACTION_VIEW with the page URL as its data.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }

    @Test
    public void shareCopiesTheLinkOrSendsItAndSaysSoWithoutOne() {
        WebPlayActivity activity = open(URL);
        share(activity, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        share(activity, 1);
        // Sending goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent; its text
        // only has to end with the URL, so text may come before it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL));
        assertEquals("正在分享…", ShadowToast.getTextOfLatestToast());

        // A screen opened with no url has nothing to share, and only shows a toast.
        WebPlayActivity empty = open(null);
        share(empty, 0);
        assertEquals("没有可分享的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadShowsTheErrorPageFromTheAssets() throws Exception {
        WebPlayActivity activity = open(URL);
        WebView webView = (WebView) activity.findViewById(R.id.alb_detail);
        // Uses the four-argument onReceivedError, and the screen answers by loading error.html
        // from the assets as data.
        web(activity).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", URL);
        idle();
        // The path is relative, so the test has to run from the module directory.
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/error.html")), StandardCharsets.UTF_8);
        assertEquals(page, web(activity).getLastLoadData().data);
    }

    @Test
    public void fullscreenVideoShowsAndHides() {
        WebPlayActivity activity = open(URL);
        // A one-element array lets the anonymous callback record that it was called.
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a custom view puts it in the video_view container, hides the page and the
        // banner, and sets FLAG_FULLSCREEN.
        web(activity).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {

            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.alb_detail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.game_banner).getVisibility());
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(fullscreen, activity.getWindow().getAttributes().flags & fullscreen);

        // Hiding undoes each of these steps, calls the callback, and also requests portrait
        // orientation.
        activity.hideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alb_detail).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_banner).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
