/*
 * Plays one video item in a full-screen activity through the Vitamio player. On create it checks
 * the decoder libraries and initializes them in the background when needed, then wires the
 * VideoView and controller and asks the server for the item's stream URLs. The parsed URLs for up
 * to three quality levels feed selectQuality, which picks a URL and buffer size from the saved
 * preference, and startPlayback, which sets the source and posts a delayed message that starts
 * playback and seeks. Player callbacks drive the loading views and count stalls, and on error
 * playback steps down from shd to hd to sd before URLs are fetched again. Per-item positions, the
 * default quality and the cache flag share one private preferences file.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.evvenix.anzoplayer.parser.VideoInfoParser;
import com.evvenix.anzoplayer.model.VideoInfo;
import com.evvenix.anzoplayer.util.DebugLog;
import com.evvenix.anzoplayer.exception.ParseException;
import com.evvenix.anzoplayer.http.ResponseHandler;
import com.evvenix.anzoplayer.http.HttpClient;
import com.evvenix.anzoplayer.http.RequestParams;
import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.anzoplayer.widget.ErrorFeedbackPanel;
import com.evvenix.anzoplayer.widget.MediaController;
import com.evvenix.anzoplayer.widget.GestureListener;
import com.evvenix.anzoplayer.widget.QualitySelector;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

/**
 * setupPlayer registers this activity as the VideoView's buffering, completion, error, info,
 * seek-complete and caching listener, so all the callback methods below run for the one video
 * view.
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCachingUpdateListener {
    /**
     * Used as the log tag when a seek in playHandler throws.
     */
    public static final String CLASS_NAME = VideoPlayer.class.getName();
    /**
     * Name of the single preferences file that holds DEFAULT_TYPE, the cache flag and one saved
     * position per item id.
     */
    private static final String PLAY_SETTING = "PLAY_SETTING";
    private static final String DEFAULT_USE_CACHE = "DEFAULT_USE_CACHE";

    /**
     * 1024 * 512 = 524288, the value handed to setBufferSize for sd; hd uses the same value.
     */
    private static int BUFFER_SIZE_SD = 1024 * 512;
    private static int BUFFER_SIZE_HD = 1024 * 512;
    /**
     * 1024 * 1024 = 1048576, used only when shd is chosen.
     */
    private static int BUFFER_SIZE_SHD = 1024 * 1024;
    //错误处理
    private static int RESULT_ERROR = 102;

    private ProgressBar progressBar;
    private TextView downloadRateView, loadRateView, timeView;
    private RelativeLayout loadingLayout;
    private MediaController controller;
    /**
     * Source handed to setVideoURI; while it is null or empty, startPlayback's runnable returns
     * before loading anything.
     */
    private String currentUrl = "";
    private RelativeLayout qualitySettingLayout;
    private String sdUrl;
    private String hdUrl;
    private String shdUrl;
    /**
     * Quality actually playing; selectQuality, resolveUrl and the quality listener keep it in step
     * with currentUrl, and onError reads it to choose the next fallback.
     */
    private String currentQuality = "sd";
    /**
     * Default quality as stored under DEFAULT_TYPE; it changes only when the selector reports a
     * different defaultType.
     */
    private String selectedQuality = "sd";
    /**
     * Position for playHandler to seek to after start(). It is filled from preferences, from
     * onPause and before a quality switch; 0 means no seek.
     */
    private long playbackPosition;
    //是否存在此级别清晰度 [sd,hd,shd]
    private boolean[] availableQualities = {false, false, false};
    /**
     * Quit player if the back button clicked two times within two seconds.
     */
    private long lastBackPressTime;

    private TextView statusView;

    private VideoView videoView;

    /**
     * Starts at 101 and is returned as video_error unless the feedback panel reports another code
     * first.
     */
    private Integer errorCode = 101;
    private String errorReason;
    /**
     * Read from preferences in setupPlayer and also checked in onInfo to decide whether the
     * download rate is shown while playing.
     */
    private boolean useCache;

    //加载回退按钮,重新获取视频地址
    private ProgressBar retryIcon;

    /**
     * Window flags and the no-title feature are set before setContentView, because
     * requestWindowFeature throws once content has been added.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobuffer);

        // statusView must be bound before the first appendStatus, which writes into it.
        statusView = (TextView) findViewById(R.id.player_init);
        appendStatus("初始化播放器...");
        // When the library check returns false, initVitamio unpacks the decoders and calls
        // initViews only after that succeeds; otherwise the views are set up at once.
        if (!LibsChecker.checkVitamioLibs(this, VITAMIO_REQUEST_CODE))
            initVitamio();
        else
            initViews();
    }

    /**
     * Counts stalls while playing; the third one shows the slow-network toast.
     */
    private int bufferCount = 0;// 缓冲计数
    /**
     * Set by onSeekComplete and cleared by the next BUFFERING_START, which then does not count.
     */
    private boolean seekCompleted = false;// 拖动结束 第一次缓冲不算入当前缓冲计数
    //缓冲次数超过3次提醒是否更换清晰度获取是否已经提醒过 true表示已经提醒.
    private boolean slowNetworkWarned = false;
    private boolean errorDialogShown = false;//是否已经显示过错误提示对话框
    /**
     * Starts true so the first onResume after onCreate does nothing; onStop clears it.
     */
    private boolean started = true;// 为false时表示经过onStop后需要重新加载
    private boolean finishing = false;// 是否正在销毁Activity
    private boolean skipSaveOnExit = false;
    /**
     * While true, the quality listener refuses new changes. onInfo and onBufferingUpdate clear it
     * once the player reports buffering or playing.
     */
    private boolean switchingQuality = false;// 是否切换了清晰度
    /**
     * Passed to setVideoURI, and also blocks the resume seek in playHandler.
     */
    private boolean startPaused = false; //是否启动时直接暂停

    private int bufferSize = BUFFER_SIZE_SD;// 当前缓冲区容器大小,默认为标清

    /**
     * Every entry starts with a newline, so replaceStatus can cut the last line at the last "\n".
     */
    private StringBuilder statusBuilder = new StringBuilder();

    public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";

    /**
     * Runs decoder setup off the main thread. onPreExecute shows a non-cancelable dialog, and
     * onPostExecute closes it and builds the views only when initialize returns true; on false the
     * dialog stays up and initViews is not called.
     */
    private void initVitamio() {
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // The raw resource is looked up by name at run time; getIdentifier returns 0 when
                // no such resource exists.
                return Vitamio.initialize(VideoPlayer.this, getResources().getIdentifier("libarm", "raw", getPackageName()));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Any exception from dismissing is swallowed so initViews still runs.
                    try {
                        if (initDialog.isShowing()) {
                            initDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    initViews();
                }
            }

            @Override
            protected void onPreExecute() {
                // The dialog is created only once, so a repeated call does not stack dialogs.
                if (initDialog == null) {
                    initDialog = new ProgressDialog(VideoPlayer.this);
                    initDialog.setCancelable(false);
                    initDialog.setMessage(getString(getResources().getIdentifier("vitamio_init_decoders", "string", VideoPlayer.this.getPackageName())));
                    initDialog.show();
                }
            }
        }.execute();
    }

    private ProgressDialog initDialog;
    /**
     * Request code handed to LibsChecker.checkVitamioLibs in onCreate.
     */
    private static int VITAMIO_REQUEST_CODE = 103;//解码器安装Activity 请求码

    private String title;
    private String type;
    private String[] sourceList;

    /**
     * 初始化界面和数据
     */
    private void initViews() {
        // Appended right after the init status so the completion marker follows it on the next
        // line.
        appendStatus("【完毕】");
        if (getIntent() != null) {
            // itemid may be absent; loadVideoUrls then sends null and onSuccess takes the id from
            // the response.
            itemId = getIntent().getStringExtra("itemid");
            title = getIntent().getStringExtra("title");
            type = getIntent().getStringExtra("type");
        }
        progressBar = (ProgressBar) findViewById(R.id.probar);
        progressBar.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout) findViewById(R.id.viatmio_loading_layout);
        qualitySettingLayout = (RelativeLayout) findViewById(R.id.quality_seting_layout);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        timeView = (TextView) findViewById(R.id.time_show);

        loadRateView = (TextView) findViewById(R.id.load_rate);
        retryIcon = (ProgressBar) findViewById(R.id.retry_icon);
        // The player and listeners are set up before the URL request, so callbacks are in place
        // when playback starts.
        setupPlayer();
        // "false" is the normal refresh flag; onError passes "true" for its retries.
        loadVideoUrls("false");
    }

    /**
     * 重新开始播放
     */
    private void restartPlayback() {
        // Used by onLoadEnd when needsRefresh is set. selectQuality runs first so a rebuilt
        // selector in setupPlayer gets the filled availableQualities flags.
        selectQuality();
        setupPlayer();
        startPlayback();
    }

    /**
     * 设置播放器: 控制栏 监听器等
     */
    private void setupPlayer() {
        // setupControls needs videoView bound, since it attaches the controller and gesture
        // listener to it.
        videoView = (VideoView) findViewById(R.id.buffer);
        setupControls();
        //是否使用缓冲策略
        useCache = getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE).getBoolean(DEFAULT_USE_CACHE, false);
        videoView.setUseCache(useCache);
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnSeekCompleteListener(this);
        videoView.setOnCachingUpdateListener(this);
        // Speed and buffer size are applied each time a source is prepared, using whatever
        // bufferSize holds at that moment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer vitamioMediaPlayer) {
                vitamioMediaPlayer.setPlaybackSpeed(1f);
                vitamioMediaPlayer.setBufferSize(bufferSize);
            }
        });
    }

    private String itemId;

    /**
     * Created with the activity, so it handles messages on the main thread. Every message,
     * whatever its what value, starts playback; startPlayback sends what = 100.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Focus is requested so key events reach the video view once it starts.
            videoView.requestFocus();
            videoView.start();
            // Seek only after start() has started on the new source, and never when starting
            // paused. A position of 0 means nothing was saved, so no seek is needed.
            if (playbackPosition != 0 && !startPaused) {
                try {
                    videoView.seekTo(playbackPosition);
                } catch (Exception e) {
                    Log.e(CLASS_NAME, e.getMessage(), e);
                }
            }
            // The controller is shown after start so the title and quality label appear on each
            // new source.
            if (controller != null) {
                controller.show();
            }
        }
    };

    /**
     * 加载视频地址
     */
    public void loadVideoUrls(String refresh) {
        // Builds the request from itemId (null on a first open without an id) and the refresh
        // flag, then plays as soon as parsing succeeds.
        RequestParams params = new RequestParams();
        params.put("itemid", itemId);
        params.put("refresh", refresh);
        HttpClient.get(this, HttpClient.SERVER_URL, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // On a parse failure videoInfo stays null after onFailure runs, so nothing below
                // plays.
                VideoInfoParser videoInfoParser = new VideoInfoParser();
                VideoInfo videoInfo = null;
                try {
                    videoInfo = videoInfoParser.parse(response);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An answer that can't be read is a failure too, with its retry.
                    onFailure(statusCode, headers, response, e);
                }
                if (videoInfo != null) {
                    sdUrl = videoInfo.sdUrl;
                    hdUrl = videoInfo.hdUrl;
                    shdUrl = videoInfo.shdUrl;
                    // sd is the base URL; selectQuality may switch it to hd or shd.
                    currentUrl = sdUrl;
                    if (itemId == null) {
                        itemId = videoInfo.itemId;
                    }
                    // A stored value of 0 means no position was saved, so playbackPosition keeps
                    // its current value.
                    if (getSavedPosition(itemId) != 0)
                        playbackPosition = getSavedPosition(itemId);
                    appendStatus("【完成】");
                    selectQuality();
                    // selectQuality must run first so startPlayback uses the chosen URL and
                    // bufferSize.
                    startPlayback();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                appendStatus("开始获取视频地址...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                appendStatus("获取视频地址失败");
                appendStatus("请检查您的网络连接是否正常或点击图标重新获取");
                // Each failure replaces the retry icon's click listener; a tap fetches again with
                // refresh "false".
                retryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVideoUrls("false");
                    }
                });
            }
        });
    }

    /**
     * 添加进入播放器后的日志
     */
    private void appendStatus(String status) {
        // Example: after appending "A" and then "B" the builder holds "\nA\nB" and the view shows
        // both lines.
        statusBuilder.append("\n");
        statusBuilder.append(status);
        statusView.setText(statusBuilder.toString());
    }

    /**
     * Cuts from the last newline to the end and appends the new line, so "\nA\nB" becomes
     * "\nA\nC". The first call overwrites whatever status was last. It relies on at least one
     * earlier appendStatus; onCreate's first status provides it.
     */
    private void replaceStatus(String status) {
        statusBuilder.replace(statusBuilder.lastIndexOf("\n"), statusBuilder.length(), "");
        statusBuilder.append("\n").append(status);
        statusView.setTextColor(Color.WHITE);
        statusView.setText(statusBuilder.toString());
    }

    /**
     * 选择清晰度
     */
    private void selectQuality() {
        // An empty DEFAULT_TYPE means no saved preference, and the sd URL chosen on the next line
        // is kept.
        String defaultQuality = getSharedPreferences(PLAY_SETTING, MODE_PRIVATE).getString("DEFAULT_TYPE", "");
        currentUrl = sdUrl;

        if (!"".equals(defaultQuality)) {
            selectedQuality = defaultQuality;
            // The literal string "null" counts as a missing URL, the same as null or empty.
            if (selectedQuality.equals("hd") && hdUrl != null && !"".equals(hdUrl) && !"null".equals(hdUrl)) {
                currentUrl = hdUrl;
                currentQuality = selectedQuality;
                bufferSize = BUFFER_SIZE_HD;
                appendStatus("清晰度检测：高清");
            } else if (selectedQuality.equals("shd") && shdUrl != null && !"".equals(shdUrl)
                    && !"null".equals(shdUrl)) {
                currentUrl = shdUrl;
                currentQuality = selectedQuality;
                bufferSize = BUFFER_SIZE_SHD;
                appendStatus("清晰度检测：超清");
            } else if (selectedQuality.equals("shd") && TextUtils.isEmpty(shdUrl)) {
                if (!TextUtils.isEmpty(hdUrl) && !"null".equals(hdUrl)) {
                    currentUrl = hdUrl;
                    currentQuality = "hd";
                    appendStatus("清晰度检测：高清");
                } else {
                    appendStatus("清晰度检测：标清");
                }
                bufferSize = BUFFER_SIZE_HD;
            }
        }

        // 当前存在的清晰度级别.
        if (sdUrl != null && !"".equals(sdUrl) && !"null".equals(sdUrl))
            availableQualities[0] = true;

        if (hdUrl != null && !"".equals(hdUrl) && !"null".equals(hdUrl))
            availableQualities[1] = true;

        if (shdUrl != null && !"".equals(shdUrl) && !"null".equals(shdUrl))
            availableQualities[2] = true;

        // controller is null only before setupControls; after that the title carries the quality
        // label.
        if (controller != null) {
            controller.setTitle(title + qualityLabel(currentQuality));
        }
    }

    /**
     * 控制栏事件监听
     */
    private void setupControls() {
        // The selector gets the availableQualities array as it stands now; in initViews that is
        // before any URL has been parsed.
        QualitySelector qualitySelector = new QualitySelector(this, availableQualities);
        qualitySelector.setOnQualityChangeListener(new QualitySelector.OnQualityChangeListener() {

            @Override
            public void onQualityChanged(String quality, String defaultType, int defaultUseCache) {
                // Overwritten below whenever defaultUseCache is non-zero, and read only in that
                // case.
                boolean defaultCache = true;

                if (switchingQuality) {
                    Toast.makeText(VideoPlayer.this, "当前正在切换清晰度，请稍候在操作", Toast.LENGTH_LONG).show();
                } else {
                    // A null quality or the one already playing skips the switch; the default-type
                    // and cache settings below are still handled.
                    if (quality != null && !quality.equals(currentQuality)) {
                        currentQuality = quality;
                        // resolveUrl may fall back to sd when the requested URL is missing, and it
                        // sets currentQuality to what it picked.
                        currentUrl = resolveUrl(currentQuality);
                        qualitySettingLayout.setVisibility(View.VISIBLE);
                        loadRateView.setVisibility(View.VISIBLE);
                        loadRateView.setText("正在切换清晰度，请稍候");
                        //设置标题时,带上当前清晰度
                        controller.setTitle(title + qualityLabel(currentQuality));
                        // Captured before the switch so playHandler seeks the new source to the
                        // same point.
                        playbackPosition = videoView.getCurrentPosition();
                        switchingQuality = true;
                        // 设置当前缓冲的大小
                        if ("hd".equals(quality)) {
                            bufferSize = BUFFER_SIZE_HD;
                        } else if ("shd".equals(quality)) {
                            bufferSize = BUFFER_SIZE_SHD;
                        } else {
                            bufferSize = BUFFER_SIZE_SD;
                        }
                        startPlayback();
                    }

                    // Only a real change is written; commit writes the preference synchronously.
                    if (defaultType != null && !defaultType.equals(selectedQuality)) {
                        selectedQuality = defaultType;
                        SharedPreferences.Editor mEditor = getSharedPreferences(PLAY_SETTING, MODE_PRIVATE).edit();
                        mEditor.putString("DEFAULT_TYPE", selectedQuality);
                        mEditor.commit();
                    }

                    //保存缓冲设置,重启播放器后生效
                    if (defaultUseCache != 0) {
                        if (defaultUseCache == 1)
                            defaultCache = true;
                        else
                            defaultCache = false;

                        // The cache setting is stored only if it differs from the saved one. It
                        // takes effect only when setupPlayer reads it on the next start.
                        if (getSharedPreferences(PLAY_SETTING, MODE_PRIVATE).getBoolean(DEFAULT_USE_CACHE, false) != defaultCache) {
                            Toast.makeText(VideoPlayer.this, "缓冲设置成功,重启播放器生效", Toast.LENGTH_SHORT).show();
                            saveUseCache(defaultCache);
                        }
                    }
                }
            }
        });
        //异常反馈
        ErrorFeedbackPanel errorFeedbackPanel = new ErrorFeedbackPanel(VideoPlayer.this);
        // Feedback is only stored here; it leaves the activity as the video_error and error_reason
        // extras when the activity finishes. When offline nothing is stored.
        errorFeedbackPanel.setErrorFeedbackListener(new ErrorFeedbackPanel.ErrorFeedbackListener() {
            @Override
            public void onFeedback(Integer error, String reason) {
                if (!isNetworkConnected()) {
                    Toast.makeText(VideoPlayer.this, "您的网络异常，请稍候重试", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(VideoPlayer.this, "已收到您的视频报错反馈，我们会进行核实处理，谢谢", Toast.LENGTH_LONG).show();
                errorReason = reason;
                errorCode = error;
            }
        });

        // The controller is attached to the video_layout container and receives both the feedback
        // panel and the quality selector.
        controller = new MediaController(this, (RelativeLayout) findViewById(R.id.video_layout));
        controller.setErrorFeedbackPanel(errorFeedbackPanel);
        controller.setQualitySelector(qualitySelector);
        controller.setOnBackListener(new MediaController.OnBackListener() {
            @Override
            public void onBack() {
                // skipSaveOnExit is never set in this activity, so the position is saved on every
                // back from the controller.
                if (!skipSaveOnExit) {
                    savePosition(itemId);
                }

                Intent intent = new Intent();
                intent.putExtra("video_error", errorCode);
                intent.putExtra("error_reason", errorReason);
                setResult(RESULT_ERROR, intent);
                finish();
            }
        });
        controller.setLoadStateListener(new MediaController.LoadStateListener() {

            @Override
            public void onLoadEnd() {
                downloadRateView.setText("");
                // needsRefresh is set only by onCompletion; it is cleared after the restart so one
                // completion triggers one restart.
                if (needsRefresh) {
                    restartPlayback();
                    needsRefresh = false;
                }
            }

            @Override
            public void onRequestPlay() {
            }
        });
        controller.setDownloadRateListener(new MediaController.DownloadRateListener() {

            @Override
            public void onShowRate() {
                // The rate view appears only while playing, but the clock is refreshed each time
                // the controller shows.
                if (videoView != null && videoView.isPlaying())
                    downloadRateView.setVisibility(View.VISIBLE);
                // Formats the current time as hours and minutes in 24-hour form, e.g. 21:05.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                timeView.setText(sdf.format(curDate));
                timeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideRate() {
                // While buffering the rate stays visible so the download speed is still shown
                // after the controller hides.
                if (videoView != null && !videoView.isBuffering())
                    downloadRateView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
            }
        });

        videoView.setMediaController(controller);
        videoView.setGestureListener(new GestureListener(this));
    }

    /**
     * Anything other than "shd" or "hd", including null, gets the sd label; e.g. "hd" yields "
     * 【高清】".
     */
    protected String qualityLabel(String quality) {
        if (quality != null && quality.equals("shd"))
            return " 【超清】";
        else if (quality != null && quality.equals("hd"))
            return " 【高清】";
        else
            return " 【标清】";
    }

    /**
     * When offline, only the toast appears and nothing is loaded. Otherwise the source is set in a
     * posted runnable and start() follows by message.
     */
    private void startPlayback() {
        if (!showNetworkErrorIfOffline()) {
            appendStatus("正在加载播放器，即将开始播放...");
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setBufferSize(bufferSize);
                    // With no URL the runnable returns before the play message is sent, so
                    // playback never starts.
                    if (currentUrl == null || "".equals(currentUrl))
                        return;
                    videoView.setVideoURI(Uri.parse(currentUrl), startPaused);
                    // The play message runs 100 ms after setVideoURI. The delay gives the new
                    // source time before start() and the seek in playHandler.
                    playHandler.sendEmptyMessageDelayed(100, 100);// 设置延迟，延迟播放时间
                }
            });
        }
    }

    /**
     * Returns true after the toast when there is no connection; startPlayback treats true as a
     * reason not to load.
     */
    private boolean showNetworkErrorIfOffline() {
        if (!isNetworkConnected()) {
            Toast.makeText(VideoPlayer.this, "网络连接异常，请检查您的网络连接", Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * Returns true and shows the dialog only when a network is connected; its positive button
     * calls start() on the video view.
     */
    private boolean confirmMobileData() {
        if (isNetworkConnected()) {
            new AlertDialog.Builder(VideoPlayer.this).setTitle("提示").setMessage("当前网络为非WIFI网络,是否继续播放")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (videoView != null)
                                videoView.start();
                        }
                    }).setCancelable(true).show();
            return true;
        }

        return false;
    }

    public String getSelectedQuality() {
        return selectedQuality;
    }

    public String getCurrentQuality() {
        return currentQuality;
    }

    /**
     * 根据清晰度获取视频地址
     */
    private String resolveUrl(String quality) {
        // Besides returning a URL it sets currentQuality and the controller title, so controller
        // must already exist. hd needs a non-empty hdUrl and shd only a non-null shdUrl; anything
        // else gives sd.
        String url;
        if (!TextUtils.isEmpty(hdUrl) && "hd".equals(quality)) {
            controller.setTitle(title + qualityLabel("hd"));
            this.currentQuality = "hd";
            url = hdUrl;
        } else if (shdUrl != null && "shd".equals(quality)) {
            controller.setTitle(title + qualityLabel("shd"));
            this.currentQuality = "shd";
            url = shdUrl;
        } else {
            controller.setTitle(title + qualityLabel("sd"));
            this.currentQuality = "sd";
            url = sdUrl;
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity to HttpClient.close once the framework teardown has run.
        HttpClient.close(this, true);
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so every exit path returns the same
        // video_error and error_reason.
        this.finishing = true;
        Intent intent = new Intent();
        intent.putExtra("video_error", errorCode);
        intent.putExtra("error_reason", errorReason);
        setResult(RESULT_ERROR, intent);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a first press at time t shows the toast and stores t; a second press by t+2000
        // ms exits, while one at t+2500 shows the toast again and stores the new time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                // Saves the position before stopPlayback, while getCurrentPosition still reports
                // it.
                savePosition(itemId);
                if (videoView != null)
                    videoView.stopPlayback();
                Intent intent = new Intent();
                intent.putExtra("video_error", errorCode);
                intent.putExtra("error_reason", errorReason);
                setResult(RESULT_ERROR, intent);
                finish();
            } else {
                Toast.makeText(this, "再次点击返回键退出播放", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
            // The back key is always consumed, so the framework never finishes the activity on its
            // own.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 菜单键不交给父类处理
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        DebugLog.log("onInfo, what=" + what + ",extra=" + extra);
        switch (what) {
            // 网络错误
            case -110:
                // The position is saved so that reopening the item resumes from here.
                savePosition(itemId);
                Toast.makeText(this, "您的网络设置有问题，请稍后重试！", Toast.LENGTH_LONG).show();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // A stall is handled only while playing: playback pauses and the progress views
                // appear.
                if (videoView != null && videoView.isPlaying()) {
                    // 开始缓冲，暂停播放
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    // When the initial loading layout is visible, the loading text is left as it
                    // is.
                    if (loadingLayout.getVisibility() == View.VISIBLE)
                        ;
                    else
                        loadRateView.setText("正在加载,请稍候");
                    loadRateView.setVisibility(View.VISIBLE);
                    qualitySettingLayout.setVisibility(View.VISIBLE);
                    switchingQuality = false;
                    // Example: two stalls count 1 and 2, a stall right after a seek only clears
                    // seekCompleted, and the next stall reaches 3 and shows the toast once.
                    if (slowNetworkWarned == false) {
                        if (seekCompleted)
                            seekCompleted = false;
                        else
                            bufferCount++;

                        // The advice depends on quality: above sd it suggests changing quality, on
                        // sd it suggests downloading.
                        if (bufferCount >= 3 && !currentQuality.equals("sd")) {
                            Toast.makeText(this, "当前网速较慢，建议暂停缓冲或者更改清晰度后进行观看", Toast.LENGTH_LONG).show();
                            slowNetworkWarned = true;
                        } else if (bufferCount >= 3 && currentQuality.equals("sd")) {
                            Toast.makeText(this, "当前网速较慢，建议离线下载后进行观看", Toast.LENGTH_LONG).show();
                            slowNetworkWarned = true;
                        }
                    }
                }
                break;
            // Resumes playback and hides every loading view, including the initial layout and the
            // controller's loading state.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // 缓存完成，继续播放
                videoView.start();
                progressBar.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                switchingQuality = false;
                downloadRateView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                if (controller != null)
                    controller.hideLoading();
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // 显示 下载速度
                if (!useCache && videoView.isPlaying() && controller.isControllerVisible()) {
                    downloadRateView.setVisibility(View.VISIBLE);
                    downloadRateView.setText(extra + "kb/s" + "  ");
                } else if (videoView.isBuffering()) {
                    downloadRateView.setVisibility(View.VISIBLE);
                    downloadRateView.setText(extra + "kb/s" + "  ");
                } else {
                    downloadRateView.setText("");
                }
                switchingQuality = false;
                break;

        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        DebugLog.log("onBufferingUpdate percent=," + percent);
        // If the player is already playing, the loading views are hidden.
        if (mp.isPlaying()) {// 当缓冲时如果在播放直接隐藏加载界面
            loadRateView.setVisibility(View.GONE);
            switchingQuality = false;
            loadingLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

        } else if (loadingLayout.getVisibility() == View.VISIBLE)
            replaceStatus("开始视频缓冲..." + percent + "%");
        else {
            // 0 percent shows the waiting text instead of "0%".
            if (percent == 0)
                loadRateView.setText("正在加载,请稍候");
            else
                loadRateView.setText(percent + "%");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.log("onCompletion,");
        if (controller != null)
            controller.hide();
        // The saved position is reset to 0, so the next open starts from the beginning.
        clearSavedPosition(itemId);
        downloadRateView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        playbackPosition = 0;
        // The restart in onLoadEnd is prepared here, but finish follows at once.
        needsRefresh = true;
        finish();
    }

    /**
     * Set only in onCompletion and consumed by onLoadEnd.
     */
    private boolean needsRefresh = false;
    /**
     * Counts sd-level errors for the life of the activity; it is never reset.
     */
    private int errorRetryCount = 0;


    /**
     * Registered in onStart and unregistered in onStop, so it only listens while the activity is
     * visible.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 获取手机的连接服务管理器，这里是连接管理器类
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                // Only a missing or unavailable active network triggers the offline toast.
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }
                } else {
                    showNetworkErrorIfOffline();
                }
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.log("onError, what=" + what + ",extra=" + extra);
        if (currentQuality.equals("shd")) {
            currentUrl = resolveUrl("hd");
            startPlayback();
            if (currentUrl.equals(sdUrl))
                Toast.makeText(this, "该视频的超清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, "该视频的超清源失效，正在为您切换高清源", Toast.LENGTH_LONG).show();
        } else if (currentQuality.equals("hd")) {
            currentUrl = resolveUrl("sd");
            startPlayback();
            Toast.makeText(this, "该视频的高清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
        }
        // 播放无响应时标清线路重试三次
        else {
            // Errors 1 to 3 on sd refetch the URLs with refresh "true"; the fourth makes the count
            // 4 and shows the dialog.
            errorRetryCount++;
            if (errorRetryCount > 3) {
                showErrorDialog("该视频源地址已失效，我们会尽快处理，请您稍后再尝试播放");
            } else
                loadVideoUrls("true");
        }
        return true;
    }

    /**
     * errorDialogShown limits the dialog to once per activity. It can't be cancelled, and its only
     * button finishes the activity.
     */
    private void showErrorDialog(String message) {
        if (!errorDialogShown) {
            new AlertDialog.Builder(VideoPlayer.this).setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
            errorDialogShown = true;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Read by the next BUFFERING_START so a seek's own stall is not counted.
        seekCompleted = true;
    }

    /**
     * The item id is the key; 0 is both the default and the cleared value, and callers read it as
     * no saved position.
     */
    private long getSavedPosition(String itemId) {
        SharedPreferences sp = getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        return sp.getLong(itemId, 0);
    }

    private void savePosition(String itemId) {
        // Nothing is saved when the position equals the duration, so a finished video is not
        // resumed at its end.
        if (videoView == null || videoView.getCurrentPosition() == videoView.getDuration())
            return;

        SharedPreferences.Editor writer = getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE).edit();
        writer.putLong(itemId, videoView.getCurrentPosition());
        writer.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {// 横屏时全屏,竖屏时退出全屏
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 保存是否使用缓冲设置
     */
    private void saveUseCache(boolean useCache) {
        // setupPlayer reads this value the next time it runs; commit writes it synchronously.
        SharedPreferences.Editor mEditor = getSharedPreferences(PLAY_SETTING, MODE_PRIVATE).edit();
        mEditor.putBoolean(DEFAULT_USE_CACHE, useCache);
        mEditor.commit();
    }

    /**
     * 清除之前保存的播放位置
     */
    private void clearSavedPosition(String itemId) {
        // Writes 0 rather than removing the key; getSavedPosition treats 0 as nothing saved.
        SharedPreferences.Editor writer = getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE).edit();
        writer.putLong(itemId, 0);
        writer.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupPhoneStateFilter();

        // Registered on every start so it pairs with the unregister in onStop.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkReceiver, networkFilter);
    }

    public void setupPhoneStateFilter() {
        // Builds a phone-state filter with the highest priority; the filter is not registered in
        // this method.
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(ACTION_PHONE_STATE);
        phoneStateFilter.setPriority(Integer.MAX_VALUE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Stores the position so that a reload from onResume seeks back to it through
            // playHandler.
            playbackPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloads only after onStop, when started is false.
            if (!started && videoView != null) {
                if (!isNetworkConnected()) {
                    Toast.makeText(this, "您的网络异常，请检查网络", Toast.LENGTH_LONG).show();
                    // Returning here leaves started false, so the next onResume tries again.
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                loadRateView.setText("正在加载,请稍候");
                downloadRateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                loadRateView.setVisibility(View.VISIBLE);

                if (videoView != null) {
                    // The view is reinitialized before startPlayback sets the source again.
                    videoView.reinitialize(this);
                    startPlayback();
                }

                started = true;
                // Blocks quality changes until buffering or info callbacks report that playback is
                // running.
                switchingQuality = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(networkReceiver);
        // Makes the next onResume reload the source.
        this.started = false;
    }

    @Override
    public void onCachingUpdate(MediaPlayer vitamioMediaPlayer, long[] progressList) {
        DebugLog.log("onCachingUpdate()");
        // Only the last entry of progressList is logged and passed on to the video view.
        DebugLog.log("segments size: " + progressList[progressList.length - 1]);

        videoView.updateCacheProgress(progressList[progressList.length - 1]);
    }

    @Override
    public void onCachingSpeed(MediaPlayer vitamioMediaPlayer, int speed) {
        DebugLog.log("onCachingSpeed()");
        DebugLog.log("speed: " + speed);

        // The speed is written even if the rate view is hidden; visibility is managed elsewhere.
        this.downloadRateView.setText(speed + "kb/s" + "  ");
    }

    @Override
    public void onCachingStart(MediaPlayer vitamioMediaPlayer) {
        DebugLog.log("onCachingStart()");
        // Adds a caching line that a later onBufferingUpdate may overwrite through replaceStatus.
        appendStatus("开始视频缓冲...");
    }

    @Override
    public void onCachingComplete(MediaPlayer vitamioMediaPlayer) {
        DebugLog.log("onCachingComplete()");
        appendStatus("视频缓冲完成");
    }

    @Override
    public void onCachingNotAvailable(MediaPlayer vitamioMediaPlayer, int info) {
        // Only logs; the player keeps running.
        Log.d("TAG", "onCachingNotAvailable()");
        Log.d("TAG", "info: " + info);
    }

    /**
     * wifi、移动网络是否连接设备
     *
     * @return 连接返回true 否则false
     */
    public boolean isNetworkConnected() {
        // Counts as connected only if an active network exists, reports isConnected and is in
        // state CONNECTED; any exception gives false.
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (null != info && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
