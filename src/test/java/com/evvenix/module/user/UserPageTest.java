/*
 * Drives the user screens under Robolectric against a local ApiServer that is seeded once for the
 * whole class. Each test clicks views, captures the intents and request codes a screen starts, and
 * builds the next activity from them by hand. It waits with await or idle for replies that arrive
 * through the main looper, then asserts on toasts, texts, result codes and the session in the
 * AccountManager singleton. The session is shared by all tests, so each test that depends on it
 * logs in or out first instead of relying on test order.
 */
package com.evvenix.module.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evvenix.account.AccountManager;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.account.RegisterActivity;
import com.evvenix.module.user.ui.activity.SettingActivity;
import com.evvenix.module.user.ui.activity.UserFanAndAttentionActivity;
import com.evvenix.module.user.ui.activity.UserGameInfoBindActivity;
import com.evvenix.module.user.ui.activity.UserHomeActivity;
import com.evvenix.module.user.ui.activity.UserInfoActivity;
import com.evvenix.module.user.ui.fragment.UserFragment;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.ui.MainActivity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user page against the API server stand-in: the personal centre tab, login, register, settings,
 * a user's home page, fans, profile edits and the game card.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    /**
     * Started once in startServer and stopped in stopServer, so server changes made by one test
     * stay for later tests unless that test undoes them. The registered user stays; the follow and
     * unfollow in homePageFollowsAndUnfollows cancel each other out.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Seed data in single-quoted JSON, which start turns into double quotes. User 1 (ali)
        // follows user 2 (xiaoming), so user 2 starts with one fan and user 1 with none.
        sServer = ServerTestSupport.start("{'users': [{'user_id': '1', 'username': 'ali', 'password': '123456', 'nickName': '阿狸'},"
                + " {'user_id': '2', 'username': 'xiaoming', 'password': '123456', 'nickName': '小明', 'sex': 1}],"
                + " 'follows': [{'from': '1', 'to': '2'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void personalCentreLogsInAndShowsTheProfile() {
        MainActivity main = loggedOutCentre();
        // Child 1 of the animator is the logged-out view and child 0 the profile, as the asserts
        // after login and logout show.
        assertEquals(1, animator(main).getDisplayedChild());

        main.findViewById(R.id.login).performClick();
        // The click must record an analytics event as well as start the login screen.
        assertTrue(MobclickAgent.getRecords().contains("event userCenter_login"));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // 101 is the request code the centre uses for both login and register, and 100 is the
        // result code of a successful login.
        assertEquals(101, request.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        // The empty password is refused without waiting, so the toast is already showing when it
        // is read.
        submit(login, "xiaoming", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        submit(login, "xiaoming", "wrong");
        // A wrong password needs a server reply, so the toast is awaited. After the reply the
        // screen must stay open and the session must stay logged out.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().getSession().isLoggedIn());

        submit(login, "xiaoming", "123456");
        await(login::isFinishing);
        assertEquals(100, shadowOf(login).getResultCode());
        assertEquals("2", AccountManager.getInstance().getSession().getUserId());
        // Robolectric does not pass results between activities built separately, so the test
        // delivers the login result to MainActivity itself. That result is what switches the
        // animator to the profile.
        shadowOf(main).receiveResult(request.intent, 100, shadowOf(login).getResultIntent());
        assertEquals(0, animator(main).getDisplayedChild());
        assertEquals("小明", text(main, R.id.nickname));
    }

    @Test
    public void loginFromTheSquareHandsBackItsCodeAndTopic() {
        // Logs out so the router opens the login screen. The from value 104 comes back both as the
        // request code and as login's result code, together with the topicid extra.
        AccountManager.getInstance().getSession().logout();
        Activity square = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("topicid", "7");
        args.putInt("from", 104);
        AccountManager.getInstance().getPageRouter().gotoPageForResult(square, 0, args, 104);
        ShadowActivity.IntentForResult request = shadowOf(square).getNextStartedActivityForResult();
        assertEquals(104, request.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        submit(login, "ali", "123456");
        await(login::isFinishing);
        assertEquals(104, shadowOf(login).getResultCode());
        assertEquals("7", shadowOf(login).getResultIntent().getStringExtra("topicid"));
    }

    @Test
    public void registerLogsInAndRefusesATakenName() {
        MainActivity main = loggedOutCentre();
        main.findViewById(R.id.register).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
        // Registering a new name also logs in, so the session's nickname is the new account's.
        // xiaohong stays on the server, which makes the second attempt collide.
        submit(register, "xiaohong", "pw");
        await(register::isFinishing);
        assertEquals(100, shadowOf(register).getResultCode());
        assertEquals("xiaohong", AccountManager.getInstance().getSession().getUserInfo().getNickName());

        // Built without an intent because the refusal does not depend on how the screen was
        // started.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        submit(again, "xiaohong", "pw");
        await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void settingsCheckForUpdatesOpenFeedbackAndLogOut() {
        MainActivity main = personalCentre();
        main.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Settings uses request code 103. On logout it finishes, and result code 200 returns the
        // centre to its logged-out child.
        assertEquals(103, request.requestCode);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();

        setting.findViewById(R.id.setting_check_update).performClick();
        // The update check answers through the main looper, so idle runs it before the toast is
        // read.
        idle();
        assertEquals("已经是最新的了", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.setting_logout).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(AccountManager.getInstance().getSession().isLoggedIn());
        shadowOf(main).receiveResult(request.intent, 200, shadowOf(setting).getResultIntent());
        assertEquals(1, animator(main).getDisplayedChild());
    }

    @Test
    public void theStartShowsOneUpdateDialogForANewerVersion() {
        // Gives the update agent a newer version to report. The finally block restores No with no
        // response, so later tests that start MainActivity get no update dialog.
        UmengUpdateAgent.setUpdateStatus(UpdateStatus.Yes, new UpdateResponse("2.0", "新版本"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            // Exactly one: starting the activity must show the update prompt once, not twice.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            UmengUpdateAgent.setUpdateStatus(UpdateStatus.No, null);
        }
    }

    @Test
    public void homePageFollowsAndUnfollows() {
        // Code "0" is a successful login. User 2 follows nobody in the seed data, so the button on
        // user 1's page starts in its follow state.
        assertEquals("0", login("xiaoming", "123456"));
        Activity home = homePage("1");
        assertFalse(home.getActionBar().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.my_fav).getVisibility());
        TextView button = (TextView) home.findViewById(R.id.attention_operate);
        assertEquals("关注TA", button.getText().toString());

        button.performClick();
        // The toggle goes through the server, so the label change is awaited. Once followed, the
        // text colour is t_1.
        await(() -> "取消关注".equals(button.getText().toString()));
        assertEquals(home.getResources().getColor(R.color.t_1), button.getCurrentTextColor());
        // A freshly opened page reloads the fan count from the server: 1 after following, then 0
        // after unfollowing, which leaves the seed data as it was.
        assertEquals("1", homePage("1").<TextView>findViewById(R.id.fans).getText().toString());

        button.performClick();
        await(() -> "关注TA".equals(button.getText().toString()));
        assertEquals("0", homePage("1").<TextView>findViewById(R.id.fans).getText().toString());
    }

    @Test
    public void fansListShowsTheFollowers() {
        // Read while logged out, so the fans list is shown to be independent of the session.
        AccountManager.getInstance().getSession().logout();
        Activity home = homePage("2");
        home.findViewById(R.id.homepage_fan_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity fans = Robolectric.buildActivity(UserFanAndAttentionActivity.class, intent).setup().get();
        // The count comes from the seed data, where ali is user 2's only follower.
        assertEquals("粉丝(1)", fans.getTitle().toString());
        ListView list = (ListView) fans.findViewById(R.id.user_list);
        await(() -> list.getAdapter().getCount() == 1);
        // ListView creates its row views only during measure and layout, so without these calls
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("阿狸", ((TextView) list.getChildAt(0).findViewById(R.id.user_item_name)).getText().toString());
    }

    @Test
    public void editedSignatureShowsOnTheNextResume() {
        // Kept so the same activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = personalCentre(controller);
        main.findViewById(R.id.avatar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserInfoActivity edit = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.user_info_signature)).setText("新签名");
        edit.findViewById(R.id.user_info_save).performClick();
        await(edit::isFinishing);

        // The profile is expected to reload on resume, so the saved signature must appear without
        // rebuilding MainActivity.
        controller.pause().resume();
        await(() -> "新签名".equals(text(main, R.id.signature)));
    }

    @Test
    public void ownGameCardBindsGameInfoAndOthersCannot() throws Exception {
        MainActivity main = personalCentre();
        android.webkit.WebView card = main.findViewById(R.id.user_game_info);
        // The card of the logged-in user 2 is loaded from the local server's gamecard path for
        // that user id.
        assertEquals("http://localhost:" + ApiServer.PORT + "/gamecard/2", shadowOf(card).getLastLoadedUrl());
        assertEquals(View.VISIBLE, card.getVisibility());
        ((UserFragment.JavaScriptInterface) shadowOf(card).getJavascriptInterface("android")).bindGameInfo();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserGameInfoBindActivity.class.getName(), intent.getComponent().getClassName());
        Activity bind = Robolectric.buildActivity(UserGameInfoBindActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.game_info_input)).setText("王者 钻石");
        bind.findViewById(R.id.game_info_bind).performClick();
        await(bind::isFinishing);
        // Fetches the card page straight from the server to check that the bound text is now part
        // of it.
        try (InputStream in = new URL(shadowOf(card).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("游戏信息：王者 钻石"));
        }

        android.webkit.WebView other = homePage("1").findViewById(R.id.user_game_info);
        // Another user's card gets no JavaScript bridge, so it cannot start binding.
        assertNull(shadowOf(other).getJavascriptInterface("android"));
    }

    @Test
    public void configHidesTheGameCard() throws Exception {
        // Writes a throwaway zip laid out like an APK that holds only assets/appConfig.json. The
        // zip is loaded into a new AssetManager through the hidden addAssetPath method, so the
        // page reads this config instead of the app's.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/appConfig.json"));
            zip.write("{\"user_game_info\": \"hide\"}".getBytes(StandardCharsets.UTF_8));
        }
        sAssets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(sAssets, apk.getPath());
        Intent intent = new Intent().putExtra("user_id", "1");
        // HiddenConfigHome returns sAssets from getAssets, which is how the config above reaches
        // the page.
        Activity home = Robolectric.buildActivity(HiddenConfigHome.class, intent).setup().get();
        await(() -> !text(home, R.id.nickname).isEmpty());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.user_game_info).getVisibility());
    }

    /**
     * Set only by configHidesTheGameCard just before it builds HiddenConfigHome. It is null until
     * then.
     */
    private static AssetManager sAssets;

    /** A home page whose assets are the test's. */
    public static class HiddenConfigHome extends UserHomeActivity {
        @Override
        public AssetManager getAssets() {
            return sAssets;
        }
    }

    /** MainActivity on the personal centre tab, logged out. */
    private static MainActivity loggedOutCentre() {
        // The session is shared across tests, and a logged-in session would show the profile child
        // instead.
        AccountManager.getInstance().getSession().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        // Runs the posted work so the tab's content is in place before the caller asserts.
        idle();
        return main;
    }

    /** MainActivity on the personal centre tab, logged in as xiaoming, with the profile loaded. */
    private static MainActivity personalCentre() {
        return personalCentre(Robolectric.buildActivity(MainActivity.class));
    }

    private static MainActivity personalCentre(ActivityController<MainActivity> controller) {
        // Logging in through the server also stores the token and the user in the session.
        assertEquals("0", login("xiaoming", "123456"));
        // a stale profile in the session, which user.getuserinfo replaces
        AccountManager.getInstance().getSession().setUserInfo(new Gson().fromJson(
                "{'user_id': '2', 'nickName': 'old'}", com.evvenix.bean.UserBean.UserMasterBean.class));
        // Set up only after the stale profile is stored. The nickname await below then shows that
        // the server copy replaced it, both on screen and in the session.
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.tab_user).performClick();
        await(() -> "小明".equals(text(main, R.id.nickname)));
        assertEquals("小明", AccountManager.getInstance().getSession().getUserInfo().getNickName());
        return main;
    }

    /** A user's home page by router code 1, loaded. */
    private static Activity homePage(String userId) {
        // A bare activity starts the page so the intent that router code 1 produces can be
        // captured and its target checked.
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        AccountManager.getInstance().getPageRouter().openPage(starter, 1, args);
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        // The nickname is filled from the server reply, so non-empty text means the page has
        // loaded.
        await(() -> !text(home, R.id.nickname).isEmpty());
        return home;
    }

    /**
     * Register screens are passed here too, so RegisterActivity is a LoginActivity and uses the
     * same field and button ids.
     */
    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    private static ViewAnimator animator(Activity activity) {
        return (ViewAnimator) activity.findViewById(R.id.animator_container);
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Gives an empty string for a missing view, so await conditions can poll before the layout
        // that holds it exists.
        return view == null ? "" : view.getText().toString();
    }

}
