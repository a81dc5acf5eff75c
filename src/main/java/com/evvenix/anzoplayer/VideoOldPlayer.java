/*
 * Full-screen landscape Activity that plays one video through Vitamio, choosing among up to three
 * addresses (sd, hd, shd) from the launching Intent. Setup runs directly in onCreate or once the
 * decoder libraries are ready, through initVitamio or onActivityResult. Either way, loadIntentData
 * picks the starting address and buffer size before initVideoView wires the player and calls
 * startStreamLoad. startStreamLoad either resolves an m3u8 playlist through M3u8Loader or goes
 * straight to startPlayback, which sets the URI and seeks to resumePosition. Player callbacks
 * drive the loading views and switchingQuality, errors step down from shd to hd to sd, and
 * positions are stored per itemId in the PLAY_SETTING preferences.
 */
package com.evvenix.anzoplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ace.m3u8.loader.M3u8Listener;
import com.ace.m3u8.loader.M3u8Loader;
import com.evvenix.anzoplayer.widget.ErrorFeedbackPanel;
import com.evvenix.anzoplayer.widget.GestureListener;
import com.evvenix.anzoplayer.widget.MediaController;
import com.evvenix.anzoplayer.widget.QualitySelector;
import com.evvenix.anzoplayer.widget.VideoView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

public class VideoOldPlayer extends Activity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCachingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

	public static final String logTag = VideoPlayer.class.getName();
	private VideoView videoView;
	private MediaController playerController;
	private TextView downloadRateView, loadRateView;
	private long lastBackPressTime;

	/**
	 * Buffer sizes in bytes; bufferSize takes one of them and onPrepared hands it to the player.
	 */
	private static int BUFFER_SIZE_SD = 128 * 1024; // 128KB
	private static int BUFFER_SIZE_HD = 256 * 1024; // 256KB
	private static int BUFFER_SIZE_SHD = 256 * 1024; // 256KB
	private static int REQUEST_CODE_RESERVED = 102;
	/**
	 * Request code given to LibsChecker; onActivityResult matches it to finish setup after the
	 * library check.
	 */
	private static int REQUEST_CODE_VITAMIO = 103;

	private String sourceUrl, hdUrl, shdUrl, itemId, title;
	/**
	 * The address actually played. It starts as sourceUrl and may be replaced by the hd or shd
	 * address, by resolveUrlForQuality, or by the playlist URL from M3u8Loader.
	 */
	private String currentUrl = "";
	/**
	 * currentQuality is what is playing; defaultQuality is what the DEFAULT_TYPE preference asked
	 * for. They differ when the preferred address is empty.
	 */
	private String currentQuality = "sd";
	private String defaultQuality = "sd";

	private String videoType;
	private String fromUrl;
	private boolean isOnline;

	private M3u8Loader m3u8Loader;
	private M3u8Listener m3u8Listener;
	/**
	 * Availability of sd, hd and shd, in that index order, filled in loadIntentData and handed to
	 * QualitySelector.
	 */
	private boolean[] availableQualities = new boolean[] { false, false, false };
	private String pendingUrl;
	/**
	 * Position that startPlayback seeks to when non-zero; set from the saved preference, before a
	 * quality switch, and in onPause.
	 */
	private long resumePosition;
	/**
	 * Counts buffering stalls not caused by a seek; at 3 a slow-network toast is shown once and
	 * slowNetWarned stops further counting.
	 */
	private int bufferWarningCount = 0;
	private boolean seekCompleted = false;
	private boolean slowNetWarned = false;
	private boolean urlExpiredShown = false;
	private ProgressBar loadingBar;
	private boolean isActive = true;
	/**
	 * Set in finish so a playlist that finishes loading afterwards does not start playback.
	 */
	private boolean isFinishing = false;
	private boolean skipSavePosition = false;
	/**
	 * True from a quality request until the next buffering, download-rate or playing-buffer
	 * callback; a second request meanwhile is refused.
	 */
	private boolean switchingQuality = false;
	private String playSwitch;
	private String showWebPlayer;
	private ProgressDialog progressDialog;

	/**
	 * Passed to setResult in finish; stays 101 unless error feedback replaces it.
	 */
	private Integer resultCode = 101;
	private boolean isSingleSource = false;
	private int bufferSize = BUFFER_SIZE_SD;
	private String feedbackContent;
	private int qualityIndex = 0;

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobuffer);
		// A false result means the decoders are not ready, so setup waits for initVitamio; only
		// the direct path registers the connectivity receiver.
		if (!LibsChecker.checkVitamioLibs(this, REQUEST_CODE_VITAMIO)) {
			initVitamio();
		} else {
			loadIntentData();
			initVideoView();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkReceiver, intentFilter);
		}
	}

	/**
	 * Decoder initialisation runs off the UI thread behind a non-cancelable dialog; the message
	 * and raw library IDs are resolved by name with getIdentifier.
	 */
	private void initVitamio() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		AsyncTask vitamioLoadTask = new AsyncTask() {
			@Override
			protected void onPreExecute() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(VideoOldPlayer.this);
					progressDialog.setCancelable(false);
					progressDialog
							.setMessage(VideoOldPlayer.this.getString(VideoOldPlayer.this
									.getResources().getIdentifier("vitamio_init_decoders", "string",
											getPackageName())));
					progressDialog.show();
				}
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return initVitamioLibs(params);
			}

			protected Boolean initVitamioLibs(Object... params) {
				return Vitamio.initialize(VideoOldPlayer.this,
						getResources().getIdentifier("libarm", "raw", getPackageName()));
			}

			@Override
			protected void onPostExecute(Object initResult) {
				// onPostExecute runs on the UI thread, so the views can be built from here.
				onInitResult((Boolean) initResult);
			}

			protected void onInitResult(Boolean initResult) {
				if (initResult) {
					try {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					// The library check's result may have built the views already.
					if (videoView != null) return;
					loadIntentData();
					initVideoView();
				}
			}
		};
		vitamioLoadTask.execute();
	}

	/**
	 * videoView must be found before initControls attaches the controller to it, and m3u8Loader
	 * must exist before startStreamLoad can use it.
	 */
	private void initVideoView() {
		videoView = (VideoView) findViewById(R.id.buffer);
		initControls();

		videoView.setOnInfoListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnBufferingUpdateListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnSeekCompleteListener(this);
		videoView.setOnCachingUpdateListener(this);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// bufferSize is read at prepare time, so a value set before startStreamLoad
				// applies to the next prepared source.
				mp.setPlaybackSpeed(1.0f);
				mp.setBufferSize(bufferSize);
			}
		});

		m3u8Listener = new M3u8Listener() {
			@Override
			public void onLoaded() {
				currentUrl = m3u8Loader.getPlayUrl();
				// The view is touched only on the UI thread; the isFinishing check drops a load
				// that completes after finish().
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing) {
							startPlayback();
						}
					}
				});
			}
		};
		m3u8Loader = new M3u8Loader(m3u8Listener);
		startStreamLoad();
	}

	/**
	 * Also binds the loading views that onInfo and onBufferingUpdate use, so it has to run before
	 * initVideoView.
	 */
	private void loadIntentData() {
		loadingBar = (ProgressBar) findViewById(R.id.probar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		loadRateView.setVisibility(View.VISIBLE);
		loadRateView.setText("正在加载,请稍候");
		findViewById(R.id.retry_icon).setVisibility(View.GONE);

		itemId = getIntent().getStringExtra("itemid");
		title = getIntent().getStringExtra("title");
		sourceUrl = getIntent().getStringExtra("url");
		hdUrl = getIntent().getStringExtra("hd_url");
		shdUrl = getIntent().getStringExtra("shd_url");
		videoType = getIntent().getStringExtra("video_type");
		playSwitch = getIntent().getStringExtra("play_switch");
		fromUrl = getIntent().getStringExtra("from_url");
		showWebPlayer = getIntent().getStringExtra("isShowWebPlayer");
		isOnline = getIntent().getBooleanExtra("isonline", false);

		currentUrl = sourceUrl;
		// getLong returns 0 when nothing is stored for itemId, so 0 leaves playback starting from
		// the beginning.
		if (getSavedPosition(itemId) != 0) {
			resumePosition = getSavedPosition(itemId);
		}
		// 是否有默认清晰度
		SharedPreferences sprefs = getSharedPreferences("PLAY_SETTING",
				Context.MODE_PRIVATE);
		String defaultVideoType = sprefs.getString("DEFAULT_TYPE", "");
		currentUrl = sourceUrl;
		// Example: DEFAULT_TYPE "shd" with an empty shdUrl and a set hdUrl plays hd with the HD
		// buffer. If hdUrl is also empty, the sd address and quality stay, while bufferSize still
		// takes the HD size.
		if (!"".equals(defaultVideoType)) {
			defaultQuality = defaultVideoType;
			if (defaultQuality.equals("hd") && hdUrl != null && !"".equals(hdUrl)) {
				currentUrl = hdUrl;
				currentQuality = defaultQuality;
				this.bufferSize = VideoOldPlayer.BUFFER_SIZE_HD;
			} else if (defaultQuality.equals("shd") && shdUrl != null && !"".equals(shdUrl)) {
				currentUrl = shdUrl;
				currentQuality = defaultQuality;
				this.bufferSize = VideoOldPlayer.BUFFER_SIZE_SHD;
			} else if (defaultQuality.equals("shd") && TextUtils.isEmpty(shdUrl)) {
				if (!TextUtils.isEmpty(hdUrl)) {
					currentUrl = hdUrl;
					currentQuality = "hd";
				}
				this.bufferSize = VideoOldPlayer.BUFFER_SIZE_HD;
			}
		}

		// Index 0 is sd, 1 is hd and 2 is shd, matching the order QualitySelector receives.
		if (sourceUrl != null && !"".equals(sourceUrl)) {
			availableQualities[0] = true;
		}
		if (hdUrl != null && !"".equals(hdUrl)) {
			availableQualities[1] = true;
		}
		if (shdUrl != null && !"".equals(shdUrl)) {
			availableQualities[2] = true;
		}
	}

	private void initControls() {
		QualitySelector qualitySelector = new QualitySelector(this, availableQualities);
		qualitySelector.setOnQualityChangeListener(new QualitySelector.OnQualityChangeListener() {
			@Override
			public void onQualityChanged(String quality, String defaultType, int useCache) {
				if (switchingQuality) {
					Toast.makeText(VideoOldPlayer.this, "当前正在切换清晰度，请稍候在操作", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// A null or unchanged quality is ignored, so reselecting the current one does not
				// reload.
				if (quality == null || quality.equals(currentQuality)) {
					return;
				}
				currentQuality = quality;
				// resolveUrlForQuality can rewrite currentQuality again; for example, "hd" with an
				// empty hdUrl ends as sd playing sourceUrl.
				currentUrl = resolveUrlForQuality(currentQuality);
				loadRateView.setVisibility(View.VISIBLE);
				loadRateView.setText("正在切换清晰度，请稍候");
				playerController.setTitle(title + getQualitySuffix(currentQuality));
				// Taken before the reload so startPlayback resumes at the same spot in the new
				// source.
				resumePosition = videoView.getCurrentPosition();
				switchingQuality = true;
				// The buffer size follows the requested quality, not the one resolveUrlForQuality
				// settled on.
				if ("hd".equals(quality)) {
					bufferSize = VideoOldPlayer.BUFFER_SIZE_HD;
				} else if ("shd".equals(quality)) {
					bufferSize = VideoOldPlayer.BUFFER_SIZE_SHD;
				} else {
					bufferSize = VideoOldPlayer.BUFFER_SIZE_SD;
				}

				startStreamLoad();
			}
		});

		ErrorFeedbackPanel errorPanel = new ErrorFeedbackPanel(this);
		errorPanel.setErrorFeedbackListener(new ErrorFeedbackPanel.ErrorFeedbackListener() {
			@Override
			public void onFeedback(Integer errorCode, String content) {
				// 检测网络是否可用
				if (!isNetworkAvailable()) {
					Toast.makeText(VideoOldPlayer.this, "您的网络异常，请稍候重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(VideoOldPlayer.this, "已收到您的视频报错反馈，我们会进行核实处理，谢谢",
							Toast.LENGTH_LONG).show();
					// Only stored when the network is up; finish later returns errorCode through
					// setResult.
					feedbackContent = content;
					resultCode = errorCode;
				}
			}
		});

		playerController = new MediaController(this,
				(RelativeLayout) findViewById(R.id.video_layout));
		playerController.setErrorFeedbackPanel(errorPanel);
		playerController.setQualitySelector(qualitySelector);
		playerController.setOnBackListener(new MediaController.OnBackListener() {
			@Override
			public void onBack() {
				// The controller's back button saves the position just as the double back press
				// does.
				if (!skipSavePosition) {
					savePosition(itemId);
				}
				VideoOldPlayer.this.finish();
			}
		});
		videoView.setMediaController(playerController);

		playerController.setTitle(title + getQualitySuffix(currentQuality));
		videoView.setGestureListener(new GestureListener(this));

		// Built after the controller, title and gesture listener are attached to videoView.
		playerController.initControllerView();
		playerController.updatePausePlay();
		playerController.updateFullScreen();
	}

	/**
	 * Offline videos get no suffix for any quality; "sd", null and unknown values also get none.
	 */
	protected String getQualitySuffix(String quality) {
		if (videoType != null && videoType.equals("offline")) {
			return "";
		} else if (quality != null && quality.equals("shd")) {
			return " 【超清】";
		} else if (quality != null && quality.equals("hd")) {
			return " 【高清】";
		}
		return "";
	}

	private void startStreamLoad() {
		try {
			// Playlists are resolved through M3u8Loader only when play_switch is "1"; onLoaded
			// then continues asynchronously. Every other address plays directly.
			if (currentUrl.endsWith(".m3u8")) {
				if (playSwitch != null && playSwitch.equals("1")) {
					m3u8Loader.load(this, currentUrl);
				} else {
					startPlayback();
				}
			} else {
				startPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing address or a failing loader is handled as a source that fails to play.
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void startPlayback() {
		// Once set, isSingleSource is never cleared; it needs hd and shd both empty and sourceUrl
		// non-null.
		if ((hdUrl == null || "".equals(hdUrl))
				&& sourceUrl != null && (shdUrl == null || "".equals(shdUrl))) {
			isSingleSource = true;
		}
		videoView.setVideoURI(Uri.parse(currentUrl), isSingleSource);
		videoView.requestFocus();
		if (resumePosition != 0) {
			try {
				videoView.seekTo(resumePosition);
			} catch (Exception ex) {
				Log.e(logTag, ex.getMessage(), ex);
			}
		}
		// Shows the controller each time a source starts, including after a quality switch or
		// error fallback.
		playerController.show();
	}

	public String getDefaultQuality() {
		return defaultQuality;
	}

	public String getCurrentQuality() {
		return currentQuality;
	}

	/**
	 * Besides returning the address, this sets the title and currentQuality. hd needs a non-empty
	 * hdUrl, shd only a non-null shdUrl, and any other request falls back to sd with sourceUrl.
	 */
	private String resolveUrlForQuality(String quality) {
		String newUrl = sourceUrl;
		if (!TextUtils.isEmpty(hdUrl) && "hd".equals(quality)) {
			playerController.setTitle(title + getQualitySuffix("hd"));
			currentQuality = "hd";
			newUrl = hdUrl;
		} else if (shdUrl != null && "shd".equals(quality)) {
			playerController.setTitle(title + getQualitySuffix("shd"));
			currentQuality = "shd";
			newUrl = shdUrl;
		} else {
			playerController.setTitle(title + getQualitySuffix("sd"));
			currentQuality = "sd";
			newUrl = sourceUrl;
		}
		return newUrl;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate on the direct path only.
		try {
			unregisterReceiver(networkReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void finish() {
		// setResult has to come before super.finish() for the result to reach the caller.
		setResult(resultCode);
		super.finish();
		isFinishing = true;
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	/**
	 * 捕获back键响应函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at 10000 ms shows the toast; a second at 11500 ms is within 2000 ms, so
		// the position is saved and the activity finishes. At 12500 ms the toast would show again
		// and reset the timer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentBackPressTime = System.currentTimeMillis();
			if (lastBackPressTime == 0 || currentBackPressTime - lastBackPressTime > 2000) {
				Toast.makeText(this, "再次点击返回键退出播放", Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentBackPressTime;
			} else {
				if (!skipSavePosition) {
					savePosition(itemId);
				}
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Stalls are only handled while playing: playback pauses until
			// MEDIA_INFO_BUFFERING_END calls start() again.
			if (videoView.isPlaying()) {
				videoView.pause();
				loadingBar.setVisibility(View.VISIBLE);
				downloadRateView.setText("");
				loadRateView.setText("正在缓冲,请稍候");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
				switchingQuality = false;
				if (!slowNetWarned) {
					// A stall right after a seek consumes seekCompleted instead of counting, so
					// seeking does not trigger the slow-network toast.
					if (seekCompleted) {
						seekCompleted = false;
					} else {
						bufferWarningCount += 1;
					}
					if (bufferWarningCount >= 3 && !currentQuality.equals("sd")) {
						Toast.makeText(this, "当前网速较慢，建议暂停缓冲或者更改清晰度后进行观看",
								Toast.LENGTH_LONG).show();
						slowNetWarned = true;
					} else if (bufferWarningCount >= 3 && currentQuality.equals("sd")) {
						Toast.makeText(this, "当前网速较慢，建议暂停缓冲后进行观看", Toast.LENGTH_LONG).show();
						slowNetWarned = true;
					}
				}
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			videoView.start();
			loadingBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			switchingQuality = false;
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra holds the rate shown as "kb/s".
			downloadRateView.setText(extra + "kb/s" + "  ");
			loadRateView.setVisibility(View.GONE);
			switchingQuality = false;
			break;
		// Saves the position and shows a network toast for this info code.
		case -110:
			savePosition(itemId);
			Toast.makeText(this, "您的网络设置有问题，请稍后重试！", Toast.LENGTH_LONG).show();
			break;

		}
		// Every info code is reported as handled.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// While playing the loading text is hidden; while paused it shows the buffered percent.
		if (mp.isPlaying()) {
			loadRateView.setVisibility(View.GONE);
			switchingQuality = false;
		} else {
			loadRateView.setText(percent + "%");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Toast.makeText(this, "播放结束", Toast.LENGTH_LONG).show();
		// finish() stops playback first; the controller is hidden afterwards.
		finish();
		playerController.hide();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Fallback chain: shd asks for hd, which becomes sd when hdUrl is empty, and the toast
		// picks its text by comparing with sourceUrl. If startStreamLoad throws, it calls onError
		// again with the lowered currentQuality, so the chain keeps stepping down.
		if (currentQuality.equals("shd")) {
			currentUrl = resolveUrlForQuality("hd");
			startStreamLoad();
			if (currentUrl.equals(sourceUrl)) {
				Toast.makeText(this, "该视频的超清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "该视频的超清源失效，正在为您切换高清源", Toast.LENGTH_LONG).show();
			}
		} else if (currentQuality.equals("hd")) {
			currentUrl = resolveUrlForQuality("sd");
			startStreamLoad();
			Toast.makeText(this, "该视频的高清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
		} else {
			// On sd there is nothing lower, so a dialog is shown; urlExpiredShown is only set once
			// it is confirmed, and the controller then stays visible for 60000 ms.
			if (!urlExpiredShown) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("该视频源地址已失效，我们会尽快处理，请您稍后再尝试播放")
						.setPositiveButton("确定", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								urlExpiredShown = true;
								playerController.show(60000);
								loadingBar.setVisibility(View.GONE);
							}
						}).setCancelable(false).show();
			}
		}
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		seekCompleted = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback is forced to landscape on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		try {
			// isActive is cleared in onStop and set again once the view is re-initialised below, so a
			// resume after a stop re-initialises the view and restarts playback at resumePosition.
			if (!isActive) {
				if (videoView != null) {
					videoView.pause();
					loadingBar.setVisibility(View.VISIBLE);
					downloadRateView.setText("");
					loadRateView.setText("");
					downloadRateView.setVisibility(View.VISIBLE);
					loadRateView.setVisibility(View.VISIBLE);

					if (videoView != null) {
						videoView.reinitialize(VideoOldPlayer.this);
						startPlayback();
						isActive = true;
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Positions share the PLAY_SETTING file with DEFAULT_TYPE, keyed by the raw itemId.
	 */
	private long getSavedPosition(String itemId) {
		SharedPreferences sharedPre = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
		return sharedPre.getLong(itemId, 0);
	}

	private void savePosition(String itemId) {
		// A position equal to the duration is not written, so a video played to its end keeps any
		// earlier saved position.
		if (videoView != null && videoView.getCurrentPosition() != videoView.getDuration()) {
			SharedPreferences sharedPre = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putLong(itemId, videoView.getCurrentPosition());
			editor.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			// At position 0 nothing is paused or recorded, so resumePosition keeps its previous
			// value.
			if (videoView.getCurrentPosition() != 0) {
				videoView.pause();
				resumePosition = videoView.getCurrentPosition();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared here so the next onResume re-initialises the view and restarts playback.
		isActive = false;
	}

	/**
	 * Builds a per-quality key from qualityIndex, e.g. vid "42" with index 1 gives "42_hd"; any
	 * index outside 0 to 2 uses "_sd".
	 */
	private String getQualityKey(String vid) {
		String key;
		switch (qualityIndex) {
		case 0:
			key = vid + "_sd";
			break;
		case 1:
			key = vid + "_hd";
			break;
		case 2:
			key = vid + "_shd";
			break;
		default:
			key = vid + "_sd";
		}
		return key;
	}

	@Override
	public void onCachingUpdate(MediaPlayer mp, long[] segment) {
		Log.d("TAG", "onCachingUpdate()");
		Log.d("TAG", "segments size: " + segment[segment.length - 1]);
		videoView.updateCacheProgress(segment[segment.length - 1]);
	}

	@Override
	public void onCachingSpeed(MediaPlayer mp, int speed) {
		Log.d("TAG", "onCachingSpeed()");
		Log.d("TAG", "speed: " + speed);
	}

	@Override
	public void onCachingStart(MediaPlayer mp) {
		Log.d("TAG", "onCachingStart()");
	}

	@Override
	public void onCachingComplete(MediaPlayer mp) {
		Log.d("TAG", "onCachingComplete()");
	}

	@Override
	public void onCachingNotAvailable(MediaPlayer mp, int info) {
		Log.d("TAG", "onCachingNotAvailable()");
		Log.d("TAG", "info: " + info);
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//如果相等的话就说明网络状态发生了变化
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Only a lost or unavailable network leads to an action: a toast when the video
				// was started as online.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
				if (netWorkInfo != null && netWorkInfo.isAvailable()) {
					if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}
				} else {
					if (isOnline) {
						Toast.makeText(VideoOldPlayer.this, "网络连接已经断开！", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Returning from the library check runs the same setup as the direct path in onCreate,
		// unless initVitamio has built the views already.
		if (REQUEST_CODE_VITAMIO == requestCode && videoView == null) {
			loadIntentData();
			initVideoView();
		}
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable() {
		// Counts as available only when the active network is connected and in state CONNECTED;
		// any exception gives false.
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network != null && network.isConnected()
						&& network.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
