/*
 * Plays one video full screen in landscape on a Vitamio-backed VideoView, taking its sd, hd and
 * shd URLs from intent extras. onCreate either builds the views at once or first initializes
 * Vitamio in the background. Either path reaches initViews, which reads the extras and restores a
 * saved position and preferred quality from the PLAY_SETTING preferences before initPlayer wires
 * the listeners. Playback starts through resolvePlayback, which routes .m3u8 URLs through
 * M3u8Loader when play_switch is "1". The player callbacks then drive the loading overlay, count
 * rebuffers, step quality down on errors, and save or clear the per-item position in the same
 * preferences file.
 */
package com.evvenix.anzoplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCachingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnSeekCompleteListener;
import io.vov.vitamio.Vitamio;

/**
 * 
 * 视频播放器(本地及网络视频播放)
 *
 */
@SuppressWarnings("deprecation")
public class VideoPlayerLocal extends Activity implements OnBufferingUpdateListener ,OnCachingUpdateListener,OnCompletionListener,OnErrorListener,OnInfoListener,OnSeekCompleteListener
{
	public static final String TAG = VideoPlayer.class.getName();

	/**
	 * Values handed to setBufferSize in onPrepared: 524288 is 512 × 1024, used for both sd and hd,
	 * and 1048576 is 1024 × 1024, used for shd.
	 */
	private static int sdBufferSize = 524288;
	private static int hdBufferSize = 524288;
 	private static int shdBufferSize = 1048576;

	/**
	 * Passed to LibsChecker in onCreate and matched again in onActivityResult to decide whether to
	 * build the views.
	 */
	private static int vitamioRequestCode = 103;

  	private RelativeLayout loadingLayout;
	private ProgressBar progressBar;
	private MediaController controller;
	private VideoView videoView;

	private TextView downloadRate;
	private TextView loadRate;

	private String itemId;
	private String title;

	private String url;
	private String hdUrl;
	private String shdUrl;

	/**
	 * The URL that startPlayback parses; it is replaced by the quality choice, by M3u8Loader's
	 * resolved play URL, and by the step-down in onError.
	 */
	private String currentUrl = "";

	private String videoType;
	/**
	 * currentType is the quality now playing, while defaultType is the saved preference, which may
	 * name a quality this item has no URL for.
	 */
	private String currentType = "sd";
	private String defaultType = "sd";

	/**
	 * Indexed sd, hd, shd; an entry is true when that URL is non-empty. loadPreferredType fills it
	 * before initControls hands it to QualitySelector.
	 */
	private boolean[] availableTypes = { false, false, false };

	/**
	 * Counts rebuffers that did not follow a seek; once it reaches 3, maxErrorsReached is set and
	 * counting stops.
	 */
	private int bufferErrorCount = 0;
	
	//判断是否seek后缓冲,是：不统计缓冲错误,否：统计缓冲错误
	private boolean justSought = false;
	private boolean maxErrorsReached = false;
	/**
	 * Set when the source-invalid dialog is confirmed, so later errors at sd do not open it again.
	 */
	private boolean errorDialogConfirmed = false;

	/**
	 * Cleared in onStop; the next onResume sees false and rebuilds and restarts the player.
	 */
	private boolean wasVisible = true;
 
	private boolean exiting = false;

	/**
	 * Time of the last back press that started the 2000 ms exit window.
	 */
	private long lastBackPressTime;

 	private int resultCode;
 

	/**
	 * While true, the quality selector refuses new switches with a toast; buffering start or end,
	 * a download-rate report, or a buffering update while playing clears it.
	 */
	private boolean switchingQuality = false;

	/**
	 * Position that startPlayback seeks to after setting the URI; zero means start from the
	 * beginning.
	 */
	private long savedPosition;

	private boolean looping = false;
 
	private M3u8Listener m3u8Callback;
	private M3u8Loader m3u8Loader;

	/**
	 * Chosen once in loadPreferredType and read in onPrepared; switching quality through the
	 * selector or onError leaves it as it is.
	 */
	private int bufferSize = sdBufferSize;

	private int qualityIndex = 0;
 
 	/**
	 * 为"1"时m3u8地址先经加载器解析再播放
	 */
	private String playSwitch;
 
	/**
	 * Created on the first initVitamio call only, so repeat calls do not stack dialogs.
	 */
	private ProgressDialog initDialog;

    private String fromUrl;

    private String showWebPlayer;
 
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features and flags are set before super.onCreate and before initViews calls
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		super.onCreate(savedInstanceState);
	 
		// When the check reports the libraries not ready, they are initialized here; the check's
		// own result can also arrive in onActivityResult, and initViews returns early on a second
		// call.
		if (!LibsChecker.checkVitamioLibs(this,vitamioRequestCode))
		{
			initVitamio();
		} else
		{
			initViews();
		}
 
	}

	private void initVitamio()
	{
		// Vitamio.initialize runs off the UI thread, while onPreExecute and onPostExecute run on
		// it to show and dismiss the non-cancelable dialog.
		new AsyncTask<Object, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
				if (initDialog == null)
				{  
					initDialog = new ProgressDialog(VideoPlayerLocal.this);
					initDialog.setCancelable(false);
					initDialog.setMessage(getString(getResources().getIdentifier("vitamio_init_decoders", "string",VideoPlayerLocal.this.getPackageName())));
					initDialog.show();
				}
			}

			@Override
			protected Boolean doInBackground(Object... params)
			{ 
				// Looks up the raw resource libarm by name and passes its id to
				// Vitamio.initialize; the boolean result becomes onPostExecute's argument.
				return Vitamio.initialize(VideoPlayerLocal.this,getResources().getIdentifier("libarm", "raw",VideoPlayerLocal.this.getPackageName()));
			}

			@Override
			protected void onPostExecute(Boolean inited)
			{
				// Only a successful initialization dismisses the dialog and builds the views; the
				// dismiss is wrapped so an exception there does not stop initViews.
				if (inited)
				{
					try
					{
						if (initDialog.isShowing())
						{
							initDialog.dismiss();
						}
					} catch (Exception e)
					{ 
					}
					
					initViews();
				}
			}
		}.execute();
	}
	
	private void initViews()
	{
 
		// Both the background init and the library check's result may arrive; the views are built once.
		if (videoView != null) return;
		setContentView(ResourceIds.Layout.videobuffer);

		progressBar = (ProgressBar) findViewById(ResourceIds.Id.probar);
		downloadRate = (TextView) findViewById(ResourceIds.Id.download_rate);
		loadRate = (TextView) findViewById(ResourceIds.Id.load_rate);

		// The loading text stays until a buffering end, a download-rate report or a buffering
		// update while playing hides it.
		loadRate.setVisibility(View.VISIBLE);
		
		loadRate.setText("正在加载,请稍候");
		loadingLayout = (RelativeLayout) findViewById(ResourceIds.Id.viatmio_loading_layout);
		loadingLayout.setVisibility(View.GONE);
		
		itemId = this.getIntent().getStringExtra("itemid");
		title = this.getIntent().getStringExtra("title");
		
		url = this.getIntent().getStringExtra("url");
		hdUrl = this.getIntent().getStringExtra("hd_url");
		shdUrl = this.getIntent().getStringExtra("shd_url");
		videoType = this.getIntent().getStringExtra("video_type");
		playSwitch = this.getIntent().getStringExtra("play_switch");
	 
		fromUrl = this.getIntent().getStringExtra("from_url");
		showWebPlayer = this.getIntent().getStringExtra("isShowWebPlayer");

		// The sd URL is the starting point; loadPreferredType may replace it.
		currentUrl = url;
		
		
		// A stored 0 means nothing was saved, so savedPosition keeps 0 and playback starts at the
		// beginning.
		if(loadSavedPosition(itemId)!=0)
		{
			savedPosition = loadSavedPosition(itemId);
		}
		
		// Must run before initPlayer, because it sets currentUrl, bufferSize and availableTypes,
		// which initControls and resolvePlayback read.
		loadPreferredType(); 
		
		initPlayer();
	}

	private void initPlayer()
	{
		// videoView is assigned before initControls, which attaches the controller and gesture
		// listener to it.
		videoView = (VideoView) findViewById(ResourceIds.Id.buffer);
		initControls();

		videoView.setOnInfoListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnBufferingUpdateListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnSeekCompleteListener(this);
		videoView.setOnCachingUpdateListener(this);
		
		// bufferSize is applied each time a stream is prepared, using whatever value the field
		// holds then.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				mediaPlayer.setPlaybackSpeed(1.0f);
				mediaPlayer.setBufferSize(bufferSize);
			}
		});
 
		// Takes the loader's resolved play URL, then runs startPlayback on the UI thread; it is
		// skipped if finish has already run, so a late load does not restart a closed player.
		m3u8Callback = new M3u8Listener()
		{
			@Override
			public void onLoaded()
			{  
				currentUrl = m3u8Loader.getPlayUrl();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{ 
						if (!finished)
						{
							startPlayback();
						}
					}
				});
			}
		};

		m3u8Loader = new M3u8Loader(m3u8Callback);
		resolvePlayback();
	}

	/**
	 * Example: preference "shd" with an empty shdUrl and a non-empty hdUrl plays hd with
	 * hdBufferSize. If both are empty, it stays on url and sd but still takes hdBufferSize.
	 * Preference "hd" with no hdUrl matches none of the branches and stays sd.
	 */
	private void loadPreferredType()
	{
		SharedPreferences settings = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);

		String type = settings.getString("DEFAULT_TYPE", "");
		// Reset to the sd URL, so the branches below only override it.
		currentUrl = url;
		if (!"".equals(type))
		{
			defaultType = type;

			if (defaultType.equals("hd") && hdUrl != null && !"".equals(hdUrl))
			{
				currentUrl = hdUrl;
				currentType = defaultType;
				bufferSize = hdBufferSize;
			} else if (defaultType.equals("shd") && shdUrl != null && !"".equals(shdUrl))
			{
				currentUrl = shdUrl;
				currentType = defaultType;
				bufferSize = shdBufferSize;
			} else if (defaultType.equals("shd") && TextUtils.isEmpty(shdUrl))
			{
				if (!TextUtils.isEmpty(hdUrl))
				{
					currentUrl = hdUrl;
					currentType = "hd";
				}
				bufferSize = hdBufferSize;
			}
		}
		
		if (url != null && !"".equals(url))
		{
			availableTypes[0] = true;
		}
		
		if (hdUrl != null && !"".equals(hdUrl))
		{
			availableTypes[1] = true;
		}
		
		if (shdUrl != null && !"".equals(shdUrl))
		{
			availableTypes[2] = true;
		}
	}
	
	/**
	 * Appends _sd, _hd or _shd according to qualityIndex, and any index outside 0 to 2 gets _sd;
	 * for example, index 1 turns "a" into "a_hd".
	 */
	private String appendQualitySuffix(String url)
	{
		String fileType = "";
		switch (qualityIndex)
		{
		case 0:
			fileType = url + "_sd";
			break;
		case 1:
			fileType = url + "_hd";
			break;
		case 2:
			fileType = url + "_shd";
			break;
		default:
			fileType = url + "_sd";
			break;
		}
		return fileType;
	}

	private void initControls()
	{
		// The selector is built from availableTypes, so loadPreferredType must already have filled
		// it.
		QualitySelector qualitySelector = new QualitySelector(this,availableTypes);

		qualitySelector.setOnQualityChangeListener(new QualitySelector.OnQualityChangeListener()
		{
			@Override
			public void onQualityChanged(String quality, String defaultQuality, int useCache)
			{
				// While a switch is in progress, both the quality change and the default change
				// are ignored.
				if(switchingQuality)
				{
					Toast.makeText(VideoPlayerLocal.this, "当前正在切换清晰度，请稍候在操作", Toast.LENGTH_LONG).show();
				}else
				{
				
				// resolveUrlForType may fall back, so "hd" with an empty hdUrl becomes "sd". The
				// position is kept so startPlayback seeks the new stream to the same point, and
				// resolvePlayback repeats the .m3u8 routing.
				if (quality != null && !quality.equals(currentType))
				{
					currentType = quality;
					currentUrl = resolveUrlForType(currentType);  
					controller.setTitle(title + qualityLabel(currentType));
					savedPosition = videoView.getCurrentPosition();
					
					loadRate.setVisibility(View.VISIBLE);
					loadRate.setText("正在切换清晰度,请稍候");
					
					switchingQuality = true;
					resolvePlayback();
				}
				// The default is stored apart from the current quality, so changing only the
				// default does not restart playback.
				if (defaultQuality != null && !defaultQuality.equals(defaultType))
				{
					defaultType = defaultQuality;
					SharedPreferences.Editor editor = 
					        getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE).edit();
					editor.putString("DEFAULT_TYPE", defaultType);
					editor.commit();
				} 
			  }
			}

		 
		});

		ErrorFeedbackPanel feedbackPanel = new ErrorFeedbackPanel(this);
		feedbackPanel.setErrorFeedbackListener(new ErrorFeedbackPanel.ErrorFeedbackListener()
		{
			@Override
			public void onFeedback(Integer errorCode, String message)
			{  
			}
		});

		controller = new MediaController(this, (RelativeLayout) findViewById(ResourceIds.Id.video_layout));
		controller.setErrorFeedbackPanel(feedbackPanel); 
		controller.setQualitySelector(qualitySelector);
		// The controller's back button saves the position unless exiting is set, then finishes;
		// finish also stops playback.
		controller.setOnBackListener(new MediaController.OnBackListener()
		{
			@Override
			public void onBack()
			{
				if (!exiting)
				{
					savePosition(itemId);
				}
				finish();
			}
		});

		videoView.setMediaController(controller);

		controller.setTitle(title + qualityLabel(currentType));

		videoView.setGestureListener(new GestureListener(this));
		
		controller.initControllerView();
	}
 
	/**
	 * Offline items get no suffix; any type other than shd or hd, null included, is labelled
	 * standard definition.
	 */
	protected String qualityLabel(String type)
	{ 
		if(videoType!=null && videoType.equals("offline"))
		{
			return "";
		}
		
		if (type!=null && type.equals("shd"))
		{
			return " 【超清】";
		} else if (type!=null && type.equals("hd"))
		{
			return " 【高清】";
		} else
		{ 
	 		return " 【标清】";
			
		}
 	}

	/**
	 * Only .m3u8 URLs with play_switch "1" go through M3u8Loader, whose callback calls
	 * startPlayback later; every other URL starts at once. Any exception here, including one from
	 * a null currentUrl, is printed, and playback does not start.
	 */
	private void resolvePlayback()
	{
		try
		{
			if (currentUrl.endsWith(".m3u8"))
			{
				if(playSwitch!=null && playSwitch.equals("1"))
				{
					m3u8Loader.load(this, currentUrl);
				}else
				{
					startPlayback();
				}
			} else
			{
				startPlayback();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startPlayback()
	{
		videoView.setVideoURI(Uri.parse(currentUrl), looping);
		videoView.requestFocus();

		// The seek's onSeekComplete sets justSought, so the next buffering start is not counted as
		// an error.
		if (savedPosition != 0)
		{
			try
			{
				videoView.seekTo(savedPosition);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		controller.updatePausePlay();
	}

	public String getDefaultType()
	{
		return defaultType;
	}

	public String getCurrentType()
	{
		return currentType;
	}

	/**
	 * This also sets currentType and the title. A null or empty hd URL, or a null shd URL, falls
	 * through to sd.
	 */
	private String resolveUrlForType(String type)
	{
		// Cleared first; every branch below sets it again along with currentType and the title.
		currentUrl = "";
		if (!TextUtils.isEmpty(hdUrl) && "hd".equals(type))
		{
			controller.setTitle(title + qualityLabel("hd"));
			currentType = "hd";
			currentUrl = hdUrl;
		} else if (shdUrl != null && "shd".equals(type))
		{
			controller.setTitle(title + qualityLabel("shd"));
			currentType = "shd";
			currentUrl = shdUrl; 
		} else
		{
			controller.setTitle(title + qualityLabel("sd"));
			currentType = "sd";
			currentUrl = url;
		}

		return currentUrl;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Read by the M3u8 callback, so a URL resolved after exit is ignored.
	 */
	private boolean finished = false;

	/**
	 * The back key, the controller's back button and playback completion all end here, so stopping
	 * the view here covers each of them.
	 */
	@Override
	public void finish()
	{
		super.finish();
		finished = true;
		if (videoView != null)
		{
			videoView.stopPlayback();
		}
		setResult(resultCode);
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ 
			// The first press only shows a toast and records the time. For example, presses at 0
			// and 1500 ms exit, while presses at 0 and 2500 ms just restart the window.
			if (lastBackPressTime != 0
					&& (System.currentTimeMillis() - lastBackPressTime) <= 2000)
			{
				if (!exiting)
				{
				
					savePosition(itemId);
				}
				finish();
			} else
			{
				Toast.makeText(this, "再次点击返回键退出播放", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}
			// Every back press is consumed, so the default back handling never closes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int event, int extra)
	{
		switch (event)
		{
			// Event code -110 saves the position and shows a network-problem toast; playback
			// itself is left alone.
			case -110:
				savePosition(itemId);
				Toast.makeText(this, "您的网络设置有问题，请稍后重试！", Toast.LENGTH_LONG).show();
				break;
				
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				
				// Only a buffering start while playing pauses, shows the overlay and may count an
				// error; BUFFERING_END restarts playback.
				if (videoView.isPlaying())
				{
					videoView.pause();
					 
					progressBar.setVisibility(View.VISIBLE);
					downloadRate.setText("");
					downloadRate.setVisibility(View.VISIBLE);
					loadRate.setVisibility(View.VISIBLE);
					switchingQuality=false;
 
					if(!maxErrorsReached)
					{
						
						//如果是seek后缓冲,则justSought为true
						if (justSought)
						{
							// A seek excuses exactly one buffering start.
							justSought = false;
						} else
						{
							++bufferErrorCount;
						}
	
						// Either quality sets the same flag at three counted rebuffers. Example:
						// starts after a seek, then three plain starts, give counts 0, 1, 2, 3,
						// and the last one sets maxErrorsReached.
						if (bufferErrorCount >= 3 && !currentType.equals("sd"))
						{
							maxErrorsReached = true;
						} else if (bufferErrorCount >= 3 && currentType.equals("sd"))
						{
							maxErrorsReached = true;
						}
					}
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				
				// Starts playback and hides the overlay whether or not the matching buffering
				// start paused it, then refreshes the controller's progress.
				videoView.start();
				
				progressBar.setVisibility(View.GONE);
				downloadRate.setVisibility(View.GONE);
				loadRate.setVisibility(View.GONE);
				switchingQuality=false;
				
				controller.refreshProgress();
				
				break;
				
			case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
				downloadRate.setText(extra + "kb/s  ");
				loadRate.setVisibility(View.GONE);	
				switchingQuality=false;
				break;
		}

		// Returns true for every event, handled or not.
		return true;
	}
 

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
	{
		// While playing, the percentage text is hidden; otherwise it shows the buffering percent.
		if (mediaPlayer.isPlaying())
		{ 
			loadRate.setVisibility(View.GONE);
			switchingQuality=false;
		} else
		{ 
			loadRate.setText(percent + "%");
		}
	}
 
	@Override
	public void onCompletion(MediaPlayer mplayer)
	{
			controller.hide();
			// Clears the saved position so the next open starts from the beginning, then finishes.
			clearSavedPosition(itemId);
			finish();
	}
 
	private void clearSavedPosition(String itemId)
	{
		SharedPreferences.Editor editor = 
		        getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE).edit();
		// Stores 0, which loadSavedPosition and initViews treat as no saved position.
		editor.putLong(itemId, 0);
		editor.commit();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int event, int extra)
	{
		final Context context = this;
  
		// Steps down one quality: shd goes to hd, or to sd when hdUrl is empty; hd goes to sd. At
		// sd, a non-cancelable dialog appears until it is confirmed once.
		if (currentType.equals("shd"))
		{
			currentUrl = resolveUrlForType("hd");
			resolvePlayback();
			// Equality with url means the hd lookup fell back to sd, and that picks the toast
			// text.
			if (currentUrl.equals(url))
			{
				Toast.makeText(context, "该视频的超清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
			} else
			{  
				Toast.makeText(context, "该视频的超清源失效，正在为您切换高清源", Toast.LENGTH_LONG).show();
			}
		} else if (currentType.equals("hd"))
		{
			currentUrl = resolveUrlForType("sd");
			resolvePlayback();
   			Toast.makeText(context, "该视频的高清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
			
		} else
		{ 
			if(!errorDialogConfirmed)
			{ 
				new AlertDialog.Builder(context).setTitle("提示").setMessage("该视频源地址已失效，我们会尽快处理，请您稍后再尝试播放").setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{ 
								errorDialogConfirmed = true;
								// Keeps the controls up with a 60000 timeout and hides the
								// spinner, so the controller's back button is reachable.
								controller.show(60000); 
								progressBar.setVisibility(View.GONE);
							}
						}).setCancelable(false).show();
			} 
		}

		// Every error is reported as handled.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		justSought = true;
	}

	
	private long loadSavedPosition(String itemId)
	{
		SharedPreferences settings = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
		// A missing key gives 0, the same value a cleared item holds.
		return settings.getLong(itemId, 0);
	}
	
	private void savePosition(String itemId)
	{
		// Nothing is saved when there is no view, or when the position equals the duration, so a
		// video played to its end is not stored as a resume point.
		if(videoView==null || videoView.getCurrentPosition()==videoView.getDuration())
		{
			return;
		}

		SharedPreferences.Editor editor = 
		        getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE).edit();
		editor.putLong(itemId, videoView.getCurrentPosition());
		editor.commit();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// The position is kept in memory only; the exit paths write the preferences copy. A
		// position of 0 leaves savedPosition as it was.
		if (videoView!=null && videoView.getCurrentPosition() != 0)
		{
			videoView.pause();
			savedPosition = videoView.getCurrentPosition();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
 	 
	}

	@Override
	protected void onResume()
	{
		super.onResume();
 
		// Forces landscape on every resume.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// After onStop, the view is paused, the overlay shown and the player reinitialized.
		// startPlayback is then called directly, reusing currentUrl and the savedPosition set in
		// onPause.
		if (!wasVisible && videoView!=null)
		{  
			videoView.pause();

			progressBar.setVisibility(View.VISIBLE);
			downloadRate.setText("");
			loadRate.setText("");
			downloadRate.setVisibility(View.VISIBLE);
			loadRate.setVisibility(View.VISIBLE);

			videoView.reinitialize(this);

			startPlayback();

			wasVisible = true;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
			wasVisible = false;
	}

	@Override
	public void onCachingUpdate(MediaPlayer mediaPlayer, long[] durations)
	{
		Log.d("TAG", "onCachingUpdate()");
		Log.d("TAG", "segments size: " + durations[durations.length - 1]);
		// Forwards the last entry of durations to the view as the cache progress.
		videoView.updateCacheProgress(durations[durations.length - 1]);
	}

	@Override
	public void onCachingSpeed(MediaPlayer mp, int kbPerSecond)
	{
		Log.d("TAG", "onCachingSpeed()");
		Log.d("TAG", "speed: " + kbPerSecond);

	}

	@Override
	public void onCachingStart(MediaPlayer mp)
	{
		Log.d("TAG", "onCachingStart()");

	}

	@Override
	public void onCachingComplete(MediaPlayer mp)
	{
		Log.d("TAG", "onCachingComplete()");

	}

	@Override
	public void onCachingNotAvailable(MediaPlayer mp, int info)
	{
		Log.d("TAG", "onCachingNotAvailable()");
		Log.d("TAG", "info: " + info);
 	 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This result comes back from the library check started in onCreate with
		// vitamioRequestCode, so the views are built here for that path unless initVitamio built them.
		if(vitamioRequestCode == requestCode){
			initViews();
		}
	}
    
}
