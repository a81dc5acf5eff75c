/*
 * Hosts a WebView that loads the "url" passed in the launching Intent, with a banner to go back or
 * close and a popup menu to refresh, share, step back or open the page in another app. onCreate
 * reads pageUrl through loadIntentData and sets up the WebView in initWebView before it loads
 * anything. PlayWebViewClient shows and hides the loading indicator. When a load error occurs, it
 * posts a message that makes messageHandler show a bundled error page. FullscreenChromeClient
 * moves HTML5 video into videoContainer and back, using customView and customViewCallback as the
 * state shared between showing and hiding. The page title it receives feeds getShareContent.
 */
package com.evvenix.corelib.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.internal.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvenix.corelib.R;
import com.evvenix.UmengHelper;
import com.evvenix.account.AccountManager;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingProgress;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * loadingProgress and shareHelper are used here but not declared, so they are inherited from
 * BaseShareActivity's superclass chain.
 */
public class WebPlayActivity extends BaseShareActivity {
	private FrameLayout videoContainer;
	/**
	 * Non-null only while a fullscreen video view sits inside videoContainer; isCustomViewShowing
	 * and onHideCustomView both test it.
	 */
	private View customView;
	/**
	 * Saved in onShowCustomView and called in onHideCustomView to tell the WebView its fullscreen
	 * view was dismissed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FullscreenChromeClient chromeClient;
	private WebView webView;
	private String contentId;
	/**
	 * Filled by the title callback set up in initWebView; getShareContent falls back to a string
	 * resource while it is null or empty.
	 */
	String pageTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// Created before initWebView so the page start and finish callbacks always have an
		// indicator to show and dismiss.
		loadingProgress = new LoadingProgress(this);
		videoContainer = (FrameLayout) findViewById(R.id.video_view);
		webView = (WebView) findViewById(R.id.alb_detail);
		// getUserId() is null while no user is logged in; contentId is not read again.
		contentId = AccountManager.getInstance().getSession().getUserId();
		// Both calls must come before the loadUrl at the end: loadIntentData fills pageUrl, and
		// initWebView attaches the clients and settings that the first load relies on.
		loadIntentData();
		initWebView();
		
		hiddenAcitonBar();
		findViewById(R.id.topic_detail_banner).setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView closeView = (TextView) findViewById(R.id.close);
		titleView.setText(getString(R.string.title_back));
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The floor menu is hidden; the right-hand view instead opens the popup whose items
		// menuItemListener handles.
		findViewById(R.id.floor_menu).setVisibility(View.GONE);
		View rightView = findViewById(R.id.right_menu);
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareMenu(v);
			}
		});
		// This listener replaces the one set above. Tapping the title goes back a page when there
		// is history and a network connection, and otherwise closes the screen.
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack() && NetworkUtil.isNetworkAvailable(WebPlayActivity.this)) {
					webView.goBack(); // goBack()表示返回WebView的上一页面
				} else {
					finish();
				}
			}
		});
		// TextUtils.isEmpty covers both "" (no extras) and null (extras without a "url" key), so
		// in either case nothing is loaded.
		if (!TextUtils.isEmpty(pageUrl)) {
			webView.loadUrl(pageUrl);
		}
	}

	/**
	 * The field initializer runs before onCreate, so pageUrl is "" rather than null when the
	 * Intent carries no extras.
	 */
	private String pageUrl = "";

	protected void showShareMenu(View v) {
		final PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(
				R.menu.actionbar_menu_web_share_operate, popupMenu.getMenu());
		// The item listener is attached before the reflection below, so the items work even when it throws.
		popupMenu.setOnMenuItemClickListener(menuItemListener);
		try {
			// 通过反射让弹出菜单显示图标
			java.lang.reflect.Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(popupMenu);
			mHelper.setForceShowIcon(true);
		} catch (Exception e) {
			
		}
		popupMenu.show();
	}

	/**
	 * Returns true for refresh, share and back; returns false for the external-browser item and
	 * for any unknown item.
	 */
	PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.menu_refresh) {
				// Switches to LOAD_NO_CACHE before reloading; the reload goes to the starting
				// pageUrl, not to whatever page was reached afterwards.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(pageUrl);
			} else if (itemId == R.id.menu_share) {
				shareHelper.show();
			} else if (itemId == R.id.menu_back) {
              if (webView.canGoBack()) {
                  // 如果有上一个页面，则返回上一个页面
                  webView.goBack();
            } else {
                  ToastUtil.showToast(getApplicationContext(), "没有上一页~");
            }
			} else if (itemId == R.id.menu_third_web) {
				
				try {
					// ACTION_VIEW hands pageUrl to whichever app handles that URI; if none does,
					// the exception is printed and the menu stays as is.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(pageUrl));
					ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			} else {
				return false;
			}
			return true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Images stay blocked until onPageFinished, or progress reaching 90, lifts the block, so
		// page text can render without waiting for them.
		webView.getSettings().setBlockNetworkImage(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);// 设置是否显示缩放组件
		webSettings.setSupportZoom(true);
		// Wide viewport together with overview mode opens pages zoomed out to the container width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 调整至宿主容器可见宽度
		// Anonymous subclass that stores the title; the super call reaches the empty
		// onReceivedTitle in FullscreenChromeClient.
		chromeClient = new FullscreenChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				pageTitle = title;
			}
		};
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new PlayWebViewClient());

		// JavaScript and plugins are switched on after the clients are attached, for every page
		// this WebView shows.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

	}

	/**
	 * Leaves pageUrl as "" when there is no Intent or no extras; a Bundle without a "url" key
	 * makes it null.
	 */
	private void loadIntentData() {
		TextView view = (TextView) findViewById(R.id.banner_title);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			pageUrl = intent.getExtras().getString("url");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with trackPageStart in onResume so each visible period is recorded as one page
		// view.
		UmengHelper.trackPageEnd(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengHelper.trackPageStart(this);
	}

	class PlayWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops the failing load and blanks the view, then posts message 1 so messageHandler
			// swaps in the bundled error page.
			view.stopLoading();
			view.clearView();

			Message msg = messageHandler.obtainMessage();
			msg.what = 1;
			messageHandler.sendMessage(msg);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView; returning true tells the WebView the host
			// has handled the navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.requestFocus();
			webView.postInvalidate();

			// Dismissing here and lifting the image block undoes what onPageStarted and
			// initWebView set for each load.
			loadingProgress.dismiss();
			webView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// cancel() stops the resource with the certificate error from loading, and the event
			// is only logged.
			handler.cancel();
			Log.d("LOL TEST", "Web Page onReceivedSslError!");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every page start, including link navigation and the error page loaded from
			// messageHandler.
			loadingProgress.show();
			super.onPageStarted(view, url, favicon);
		}

	}

	/**
	 * Created during field initialization on the main thread, so messages are handled on that
	 * thread, where touching webView is allowed.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// readAssetFile returns null if the asset cannot be read, and that null is passed
				// straight to loadData.
				String file = readAssetFile("error.html");
				webView.loadData(file, "text/html", "utf-8");

				break;
			default:
				break;
			}
		};
	};

	public class FullscreenChromeClient extends WebChromeClient {
		private Bitmap defaultPoster;
		private View loadingView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The fullscreen flag is set before the page and banner are
			// hidden, so the video fills the whole screen.
			WebPlayActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			webView.setVisibility(View.GONE);
			findViewById(R.id.game_banner).setVisibility(View.GONE);
			// A second custom view arriving while one is shown is refused by calling its own
			// callback at once; the window stays fullscreen and the page stays hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				videoContainer.addView(view);
				customView = view;
				customViewCallback = callback;
				videoContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				// Leaving fullscreen forces portrait orientation.
				WebPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				customView.setVisibility(View.GONE);
				videoContainer.removeView(customView);
				customView = null;
				videoContainer.setVisibility(View.GONE);
				// The WebView is told the view is hidden only after it has been removed and
				// customView cleared, so a repeat call falls into the empty branch.
				customViewCallback.onCustomViewHidden();
				webView.setVisibility(View.VISIBLE);
				findViewById(R.id.game_banner).setVisibility(View.VISIBLE);
				// Clears the fullscreen flag set in onShowCustomView.
				WebPlayActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				// do nothing
			}
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Returns null, since the private defaultPoster is not assigned anywhere in this
			// class.
			return this.defaultPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated on the first request and reused for later videos.
			if (this.loadingView == null) {
				this.loadingView = LayoutInflater.from(WebPlayActivity.this).inflate(R.layout.loading, null);
			}

			return this.loadingView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d("LOL TEST", "newProgress is" + newProgress);
			// Fires only when the reported progress is exactly 90; otherwise onPageFinished does
			// the same dismissal.
			if (newProgress == 90) {
				loadingProgress.dismiss();
				webView.getSettings().setBlockNetworkImage(false);
			}

		}

	}

	/**
	 * 读取asset目录下文件。
	 * 
	 * @param fileName
	 * @return content
	 */
	public String readAssetFile(String fileName) {
		// Lines are joined with no separators, so an asset holding "a" and "b" on two lines yields
		// "ab"; any exception gives null.
		String line = "";
		String content = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			while ((line = bufReader.readLine()) != null)
				content += line;
			if (bufReader != null) {
				bufReader.close();
			}
			if (inputReader != null) {
				inputReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return content;
	}

	/**
	 * True from onShowCustomView accepting a view until onHideCustomView removes it.
	 */
	public boolean isCustomViewShowing() {
		return customView != null;
	}

	public void hideCustomView() {
		// chromeClient is set in initWebView, so this relies on onCreate having run; it does
		// nothing when no custom view is showing.
		chromeClient.onHideCustomView();
	}

	/**
	 * 監聽螢幕旋轉
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		// Only logs the new orientation; no layout changes follow.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			// Loading about:blank after super.onDestroy replaces the current page, so its content
			// such as playing media stops.
			webView.loadUrl("about:blank");

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history only when history exists and the network is up;
		// otherwise the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()
				&& NetworkUtil.isNetworkAvailable(this)) {
			webView.goBack(); // 使WebView跳转到上一个页面
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType type) {
		// Maps each share stage to a toast; COMPLETE picks its message per platform in
		// showShareResultToast.
		switch (actionType) {
		case START:
			ToastUtil.showToast(getApplicationContext(), getString(R.string.share_start));
			break;
		case COMPLETE:
			showShareResultToast(type);
			break;

		case ERROR:
			ToastUtil.showError(getApplicationContext(), getString(R.string.share_error));
			break;
		case ERROR_EMPTY_SHARE_DATA:
			ToastUtil.showError(getApplicationContext(), getString(R.string.share_empty_data));
			break;
		case ERROR_EMPYT_PLATFORM:
			ToastUtil.showError(getApplicationContext(), getString(R.string.share_empty_platform));
			break;
		case ERROR_NO_WX_CLIENT:
			ToastUtil.showToast(getApplicationContext(), getString(R.string.share_error_no_wx_client));
			break;
		}
	}

	@Override
	public ShareContent getShareContent(ShareEnum.PlatformType type) {
		// The same pageUrl serves as both title link and target URL, and the launcher icon is
		// decoded as the share image on every call.
		ShareContent data = new ShareContent();
		if (pageTitle != null && !pageTitle.isEmpty())
			data.setTitle(pageTitle);
		else
			data.setTitle(this.getResources().getString(R.string.share_title));
		data.setText(this.getResources().getString(R.string.share_text));
		data.setTitleUrl(pageUrl);
		data.setUrl(pageUrl);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		data.setImageData(bmp);
		data.setSite("示例应用");
		data.setSiteUrl("http://www.sample-app.example");
		return data;
	}

	private void showShareResultToast(ShareEnum.PlatformType type) {
		// MORE shows no toast, COPY_LINK confirms the copy, and every other platform shows the
		// generic success message.
		switch (type) {
		case MORE:
			break;
		case COPY_LINK:
			ToastUtil.showToast(getApplicationContext(), getString(R.string.copy_success));
			break;
		default:
			ToastUtil.showToast(getApplicationContext(), getString(R.string.share_success));
		}
	}
}
