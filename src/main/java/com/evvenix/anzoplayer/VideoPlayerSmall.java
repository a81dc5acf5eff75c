/*
 * A landscape video player activity built on Vitamio, with standard, high and super quality
 * sources, a saved default quality and a resume position per item. onCreate checks the Vitamio
 * libraries and then calls startPlayback, which reads the intent extras, restores the stored
 * position, picks the starting URL and builds the views. Every load goes through scheduleUpdate:
 * it posts a delayed message, and messageHandler plays whatever currentUrl holds at that moment
 * and seeks to lastPosition. Quality changes, playback errors and a return from the background
 * each set currentUrl or lastPosition and then schedule that same load. The player callbacks count
 * stalls, clear the quality-switch lock and step down to a lower quality on error, and the exit
 * paths write the position to the "PLAY_SETTING" preferences.
 */
package com.evvenix.anzoplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.anzoplayer.widget.ErrorFeedbackPanel;
import com.evvenix.anzoplayer.widget.GestureListener;
import com.evvenix.anzoplayer.widget.MediaController2;
import com.evvenix.anzoplayer.widget.QualitySelector;
import com.evvenix.anzoplayer.widget.VideoView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

public class VideoPlayerSmall extends Activity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCachingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener {
    /**
     * Log tag used when the resume seek in messageHandler throws.
     */
    public final static String playerClassName = VideoPlayer.class.getName();
    /**
     * Buffer sizes in bytes that onPrepared hands to the player: 1024 * 128 = 131072 for standard
     * quality, and 1024 * 256 = 262144 for high and super.
     */
    private static int DEFAULT_BUFFER_SIZE = 1024 * 128;
    private static int HD_BUFFER_SIZE = 1024 * 256;
    private static int SHD_BUFFER_SIZE = 1024 * 256;

    private String url;
    private String hdUrl;
    private String shdUrl;
    /**
     * The URL that messageHandler loads, so it must be set before scheduleUpdate is called; it is
     * one of url, hdUrl or shdUrl.
     */
    private String currentUrl = "";
    /**
     * Takes one of "sd", "hd" or "shd", and getUrlForQuality rewrites it when it falls back to a
     * lower source.
     */
    private String currentQuality = "sd";
    /**
     * The quality stored under DEFAULT_TYPE, which is read at start and written when the selector
     * reports a new default.
     */
    private String defaultQuality = "sd";
    private String videoTitle;
    private String videoType;
    private String itemId;
    private VideoView videoView;
    /**
     * Position that messageHandler seeks to after loading; zero means play from the start.
     */
    private long lastPosition;
    /**
     * Source availability by index: 0 standard, 1 high, 2 super. loadQualitySettings fills it
     * before setupControllers passes it to the QualitySelector.
     */
    private boolean[] availableQualities = {false, false, false};
    private MediaController2 controller;

    /**
     * Time of the last back press that showed the exit toast; zero until the first press.
     */
    private long lastBackPressTime;

    /**
     * Counts buffering stalls that do not directly follow a seek; onInfo stops counting once
     * bufferGaveUp is set.
     */
    private int errorCount = 0;
    /**
     * Set by onSeekComplete so that the next buffering start is treated as seek loading and not
     * counted in errorCount.
     */
    private boolean seekCompleted = false;
    private boolean bufferGaveUp = false;
    /**
     * After the user confirms the dead-source dialog, later standard-quality errors show no dialog
     * again.
     */
    private boolean errorDialogConfirmed = false;
    private SystemDialogReceiver dialogReceiver;
    /**
     * Cleared in onStop and when the receiver releases the player; onResume rebuilds playback only
     * while it is false.
     */
    private boolean visible = true;
    private boolean finishing = false;
    private boolean skipSavePosition = false;
    private boolean switchingQuality = false;
    /**
     * Passed as the cache flag to setVideoURI on every load.
     */
    private boolean useCache = false;
    private RelativeLayout initLayout;

    /**
     * Only loadQualitySettings changes this, so a later quality switch keeps the size chosen at
     * start.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    /**
     * Selects the suffix in appendQualitySuffix: 0 standard, 1 high, 2 super, and any other value
     * standard.
     */
    private int qualityIndex = 0;

    private ImageButton controlButton;

    private String fromUrl;

    /**
     * Passed to setResult when the activity finishes.
     */
    private int resultCode;
    private String showWebPlayer;
    private String playSwitch;

    /**
     * Request code for the library check; onActivityResult starts playback when a result with this
     * code arrives.
     */
    private static int VITAMIO_REQUEST_CODE = 103;

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the check fails, playback is not started here, and onActivityResult starts it once
        // the check's result comes back.
        if (!LibsChecker.checkVitamioLibs(this, VITAMIO_REQUEST_CODE)) {
            return;
        }
        //设置为横屏播放
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        startPlayback();
    }

    private void startPlayback() {
        // The order matters: loadQualitySettings needs the three URLs, and initViews needs the
        // settled quality and availability flags for the selector and the title.
        setContentView(ResourceIds.Layout.small_videobuffer);
        itemId = getIntent().getStringExtra("itemid");
        videoTitle = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        hdUrl = getIntent().getStringExtra("hd_url");
        shdUrl = getIntent().getStringExtra("shd_url");
        videoType = getIntent().getStringExtra("video_type");
        playSwitch = getIntent().getStringExtra("play_switch");
        fromUrl = getIntent().getStringExtra("from_url");

        //是否显示网页播放选项
        showWebPlayer = getIntent().getStringExtra("isShowWebPlayer");
        currentUrl = url;
        // A stored value of 0, which is also the default when nothing is stored, leaves
        // lastPosition unchanged.
        if (getLastPosition(itemId) != 0) {
            lastPosition = getLastPosition(itemId);
        }
        loadQualitySettings();


        initViews();
    }

    /**
     * Handles every scheduled load whatever the message code: it plays currentUrl, hides the
     * placeholder layout, and resumes at lastPosition. A failed seek is only logged, so playback
     * goes on from wherever the player is.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            videoView.setVideoURI(Uri.parse(currentUrl), useCache);
            initLayout.setVisibility(View.GONE);
            videoView.requestFocus();
            if (lastPosition != 0) {
                try {
                    videoView.seekTo(lastPosition);
                } catch (Exception e) {
                    Log.e(playerClassName, e.getMessage(), e);
                }
            }
            controller.onVideoLoad();
        }
    };

    /**
     * videoView must be looked up before setupControllers, because that method attaches the
     * controller and gesture listener to it.
     */
    private void initViews() {
        videoView = (VideoView) findViewById(ResourceIds.Id.buffer);
        initLayout = (RelativeLayout) findViewById(ResourceIds.Id.init_layout);
        setupControllers();
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnSeekCompleteListener(this);
        videoView.setOnCachingUpdateListener(this);
        // Applied on every prepare, so each reload gets normal speed and the buffer size chosen at
        // start.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mediaPlayer.setBufferSize(bufferSize);
            }
        });
        // Starts the first load after the one-second delay in scheduleUpdate.
        scheduleUpdate();
    }

    /**
     * Picks the starting source from the saved default and marks which sources exist. For example,
     * with a saved "shd", an empty shdUrl and a non-empty hdUrl, the third branch plays hdUrl as
     * "hd" with the 256 KiB buffer. With a saved "hd" and an empty hdUrl, no branch matches and
     * playback stays on standard with 131072 bytes. defaultQuality takes the saved value in every
     * case.
     */
    private void loadQualitySettings() {
        SharedPreferences preferences = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
        String defaultType = preferences.getString("DEFAULT_TYPE", "");
        currentUrl = url;
        //获取默认清晰度
        if (!"".equals(defaultType)) {
            defaultQuality = defaultType;
            if (defaultQuality.equals("hd") && hdUrl != null && !"".equals(hdUrl)) {
                currentUrl = hdUrl;
                currentQuality = defaultQuality;
                bufferSize = HD_BUFFER_SIZE;
            } else if (defaultQuality.equals("shd") && shdUrl != null && !"".equals(shdUrl)) {
                currentUrl = shdUrl;
                currentQuality = defaultQuality;
                bufferSize = SHD_BUFFER_SIZE;
            } else if (defaultQuality.equals("shd") && TextUtils.isEmpty(shdUrl)) {
                if (!TextUtils.isEmpty(hdUrl)) {
                    currentUrl = hdUrl;
                    currentQuality = "hd";
                }
                bufferSize = HD_BUFFER_SIZE;
            }
        }


        // 标记有播放地址的清晰度
        if (url != null && !"".equals(url)) {
            availableQualities[0] = true;
        }

        if (hdUrl != null && !"".equals(hdUrl)) {
            availableQualities[1] = true;
        }

        if (shdUrl != null && !"".equals(shdUrl)) {
            availableQualities[2] = true;
        }
    }


    /**
     * 设置控制面板
     */
    private void setupControllers() {
        QualitySelector qualitySelector = new QualitySelector(this, availableQualities);
        qualitySelector.setOnQualityChangeListener(new QualitySelector.OnQualityChangeListener() {
            @Override
            public void onQualityChanged(String quality, String defaultQuality, int defaultUseCache) {
                // Only one switch is allowed at a time. The flag is cleared by buffering events,
                // the download rate info or onBufferingUpdate while playing.
                if (switchingQuality) {
                    Toast.makeText(VideoPlayerSmall.this, "当前正在切换清晰度，请稍候在操作", Toast.LENGTH_LONG).show();
                    return;
                }
                // A null quality means the current quality is unchanged; only the default may be
                // updated.
                if (quality != null) {
                    if (!quality.equals(currentQuality)) {
                        currentQuality = quality;
                        // getUrlForQuality can fall back to a lower source and rewrite
                        // currentQuality, so the title on the next line uses the quality actually
                        // chosen.
                        currentUrl = getUrlForQuality(currentQuality);
                        controller.setTitle(videoTitle + getQualitySuffix(currentQuality));
                        // The current position is captured so that the reload of the new source
                        // resumes at the same point.
                        lastPosition = videoView.getCurrentPosition();
                        switchingQuality = true;
                        scheduleUpdate();
                    }
                }
                // The preference is written only when the new default differs from the one held.
                if (defaultQuality != null) {
                    if (!defaultQuality.equals(VideoPlayerSmall.this.defaultQuality)) {
                        VideoPlayerSmall.this.defaultQuality = defaultQuality;
                        SharedPreferences sp = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("DEFAULT_TYPE", VideoPlayerSmall.this.defaultQuality);
                        editor.commit();
                    }
                }
            }
        });

        ErrorFeedbackPanel errorPanel = new ErrorFeedbackPanel(this);
        errorPanel.setErrorFeedbackListener(new ErrorFeedbackPanel.ErrorFeedbackListener() {
            @Override
            public void onFeedback(Integer errorCode, String message) {
            }
        });

        controller = new MediaController2(this, (FrameLayout) findViewById(ResourceIds.Id.video_layout));
        controller.setErrorFeedbackPanel(errorPanel);
        controller.setQualitySelector(qualitySelector);

        // Leaving full screen closes the player, after storing the position unless that is
        // disabled.
        controller.setOrientationListener(new MediaController2.OrientationListener() {
            @Override
            public void onExitFullScreen() {
                if (!skipSavePosition) {
                    saveLastPosition(itemId);
                }
                finish();
            }
        });

        videoView.setMediaController(controller);
        controller.setTitle(videoTitle + getQualitySuffix(currentQuality));
        videoView.setGestureListener(new GestureListener(this));
    }

    /**
     * Offline videos get no suffix, "shd" and "hd" get their labels, and anything else, including
     * null, gets the standard label. For example, videoType "offline" with quality "hd" returns
     * "".
     */
    protected String getQualitySuffix(String currentQuality) {
        String suffix;
        if (videoType != null && videoType.equals("offline")) {
            suffix = "";
        } else if (currentQuality != null && currentQuality.equals("shd")) {
            suffix = " 【超清】";
        } else if (currentQuality != null && currentQuality.equals("hd")) {
            suffix = " 【高清】";
        } else {
            suffix = " 【标清】";
        }
        return suffix;
    }


    /**
     * Queues message 100 for one second later; each call queues its own message, so each call
     * leads to one load.
     */
    private void scheduleUpdate() {
        messageHandler.sendEmptyMessageDelayed(100, 1000);
    }

    public String getDefaultQuality() {
        return defaultQuality;
    }

    public String getCurrentQuality() {
        return currentQuality;
    }

    /**
     * Falls back to sd when the requested quality's URL is null, or for hd empty. It also sets
     * currentQuality and the title as side effects.
     */
    private String getUrlForQuality(String quality) {
        String currentQualityUrl;
        if (!TextUtils.isEmpty(hdUrl) && "hd".equals(quality)) {
            controller.setTitle(videoTitle + getQualitySuffix("hd"));
            currentQualityUrl = hdUrl;
            currentQuality = "hd";
        } else if (shdUrl != null && "shd".equals(quality)) {
            controller.setTitle(videoTitle + getQualitySuffix("shd"));
            currentQualityUrl = shdUrl;
            currentQuality = "shd";
        } else {
            controller.setTitle(videoTitle + getQualitySuffix("sd"));
            currentQualityUrl = url;
            currentQuality = "sd";
        }
        return currentQualityUrl;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending load messages so the handler does not touch the player after the activity
        // is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void finish() {
        // Playback is stopped on every path that finishes the activity, including exit from full
        // screen and double back.
        super.finish();
        finishing = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        setResult(resultCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back must be pressed twice within 2000 ms to exit. For example, a first press at t=0
        // shows the toast, and a second at t=1500 saves and exits. A second press at t=2500 only
        // shows the toast again and restarts the window. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastBackPressTime != 0
                    && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                if (!skipSavePosition) {
                    saveLastPosition(itemId);
                }
                finish();
            } else {
                Toast.makeText(this, "再次点击返回键退出播放", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // For this code the position is stored and a toast shown; playback is left as it is.
            case -110:
                saveLastPosition(itemId);
                Toast.makeText(this, "您的网络设置有问题，请稍后重试！", Toast.LENGTH_LONG).show();
                break;
            // A stall is handled only while the player is playing: playback pauses and the switch
            // lock is released.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    switchingQuality = false;
                    if (!bufferGaveUp) {
                        if (seekCompleted) {
                            seekCompleted = false;
                        } else {
                            errorCount++;
                        }
                        // For example, three stalls with no seeks make errorCount 3, and
                        // bufferGaveUp is then set whatever the quality, which stops further
                        // counting.
                        if (errorCount >= 3 && !currentQuality.equals("sd")) {
                            bufferGaveUp = true;
                        } else if (errorCount >= 3 && currentQuality.equals("sd")) {
                            bufferGaveUp = true;
                        }
                    }
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoView.setVisibility(View.VISIBLE);
                // Buffering has ended, so the view is shown, playback resumes and the loading
                // indicator is hidden.
                videoView.start();
                switchingQuality = false;
                controller.hideLoading();
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                switchingQuality = false;
                break;
        }
        // Every info code is reported as handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffering progress while playing means the new source is running, so another quality
        // change is allowed.
        if (mp.isPlaying()) {
            switchingQuality = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(this, "播放结束", Toast.LENGTH_LONG).show();
        controller.onPlaybackComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Steps down one level per error: super to high, high to standard. If hdUrl is empty,
        // getUrlForQuality("hd") returns url and sets "sd", so the standard-source message is
        // shown. The load reuses the current lastPosition.
        if (currentQuality.equals("shd")) {
            currentUrl = getUrlForQuality("hd");
            scheduleUpdate();
            if (currentUrl.equals(url)) {
                Toast.makeText(this, "该视频的超清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "该视频的超清源失效，正在为您切换高清源", Toast.LENGTH_LONG).show();
            }
        } else if (currentQuality.equals("hd")) {
            currentUrl = getUrlForQuality("sd");
            scheduleUpdate();
            Toast.makeText(this, "该视频的高清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
        } else if (!errorDialogConfirmed) {
            // At standard quality there is no lower source, so a dialog is shown that cannot be
            // cancelled. Its confirm button keeps the controller on screen for 60000 ms.
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("该视频源地址已失效，我们会尽快处理，请您稍后再尝试播放")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorDialogConfirmed = true;
                            controller.show(60000);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // The flag is consumed by the next buffering start in onInfo.
        seekCompleted = true;
    }

    private long getLastPosition(String itemId) {
        SharedPreferences preferences = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
        return preferences.getLong(itemId, 0);
    }

    /**
     * When the position equals the duration, nothing is written and any earlier stored value for
     * the item is kept; otherwise the key is the itemId.
     */
    private void saveLastPosition(String itemId) {
        Log.e("setVideoLastPosition", String.valueOf(videoView.getCurrentPosition()));
        if (videoView != null && videoView.getCurrentPosition() != videoView.getDuration()) {
            SharedPreferences sp = getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(itemId, videoView.getCurrentPosition());
            editor.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A position of 0 means playback has not started, so nothing is paused or recorded.
        if (videoView != null && videoView.getCurrentPosition() != 0) {
            videoView.pause();
            lastPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is registered on each start and unregistered in onStop, so each register
        // has a matching unregister.
        dialogReceiver = new SystemDialogReceiver();
        registerReceiver(dialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs after onStop or after the receiver released the player: the player is
        // reinitialized and currentUrl is reloaded at lastPosition.
        if (!visible && videoView != null) {
            videoView.pause();
            videoView.reinitialize(this);
            scheduleUpdate();
            visible = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(dialogReceiver);
        visible = false;
    }

    /**
     * Reacts to the system closing its dialogs. For the home key it records the position and
     * releases the player. For recent apps it does the same unless the device model string
     * contains "MI". Both branches clear visible so onResume reloads.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        final static String REASON_EXTRA = "reason";
        final static String HOMEKEY_REASON = "homekey";
        final static String RECENTAPPS_REASON = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            new Intent();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_EXTRA);
                if (reason != null) {
                    // The position is read before release so that onResume resumes from here.
                    lastPosition = videoView.getCurrentPosition();
                    if (reason.equals(HOMEKEY_REASON)) {
                        if (videoView != null) {
                            videoView.release();
                        }
                        visible = false;
                    } else if (reason.equals(RECENTAPPS_REASON)) {
                        String model = Build.MODEL;
                        if (model == null || "".equals(model) || !model.contains("MI")) {
                            if (videoView != null) {
                                videoView.release();
                            }
                            visible = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the suffix for qualityIndex to the given string, for example "a" with index 1 gives
     * "a_hd".
     */
    private String appendQualitySuffix(String url) {
        switch (qualityIndex) {
            case 0:
                url += "_sd";
                break;
            case 1:
                url += "_hd";
                break;
            case 2:
                url += "_shd";
                break;
            default:
                url += "_sd";
                break;
        }
        return url;
    }


    @Override
    public void onCachingUpdate(MediaPlayer mp, long[] segmentsBytes) {
        Log.d("TAG", "onCachingUpdate()");
        Log.d("TAG", "segments size: " + segmentsBytes[segmentsBytes.length - 1]);
        videoView.updateCacheProgress(segmentsBytes[segmentsBytes.length - 1] );
    }

    /**
     * This and the remaining caching callbacks only write debug logs.
     */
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
    public void onCachingNotAvailable(MediaPlayer mp, int what) {
        Log.d("TAG", "onCachingNotAvailable()");
        Log.d("TAG", "info: " + what);
    }

    /**
     * In landscape, the screen is kept on, the window goes full screen and the video fills the
     * layout. In portrait, full screen is cleared but keep-screen-on stays, and the video is 200
     * dp high. Any exception is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                VideoPlayerSmall.this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                VideoPlayerSmall.this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView
                        .setLayoutParams((new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT)));
                initLayout
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                VideoPlayerSmall.this.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dipToPx(VideoPlayerSmall.this, 200.0F)));
                initLayout
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (VITAMIO_REQUEST_CODE == requestCode) {
            startPlayback();
        }
    }
}
