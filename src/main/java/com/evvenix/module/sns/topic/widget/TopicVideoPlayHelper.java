/*
 * Plays one topic video inline inside a list item: it inflates a frame of views, builds a
 * VideoView and MediaController2 on demand, chooses a quality url, plays it and tears it all down
 * again. A tap goes through onPlayClick, which may open a web page, ask for data-use confirmation,
 * or scroll the list and wait. Each path that plays runs initVideoView, init, the listener's
 * addVideoView and startPlay, in that order. startPlay and playHandler share url, BUFFER_SIZE and
 * mCurrentPosition, so a quality switch or an error fallback only changes those fields and calls
 * startPlay again. Player callbacks drive the loading views, the quality-switch lock and
 * full-screen state, and releaseVideo undoes the setup.
 */
package com.evvenix.module.sns.topic.widget;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.anzoplayer.widget.ErrorFeedbackPanel;
import com.evvenix.anzoplayer.widget.GestureListener;
import com.evvenix.anzoplayer.widget.MediaController;
import com.evvenix.anzoplayer.widget.MediaController2;
import com.evvenix.anzoplayer.widget.QualitySelector;
import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.account.AccountManager;
import com.evvenix.bean.Params;
import com.evvenix.bean.VideoBean;
import com.evvenix.module.sns.AppResources;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.chatwidget.StatusBarUtils;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.Arrays;

/**
 * Serves as its own quality provider for the controller, its own button listener for both dialogs
 * it shows, and its own listener for the player events registered in initVideoView; the caching
 * and buffering-update callbacks do nothing.
 */
public class TopicVideoPlayHelper implements MediaController2.QualityProvider, DialogButtonListener2,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCachingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Every call through this listener is null-checked, so the helper runs without one, but then
     * nothing adds, removes or scrolls the host list.
     */
    private TopicVideoListener mTopicVideoListener = null;
    /**
     * Request code of the non-wifi confirmation dialog; onPositiveButtonClicked matches it to
     * start playback.
     */
    public static final int DIALOG_PLAYT_REQ = 10;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;

    /** 视频播放地址 **/
    protected String url = "";
    /**
     * Per-quality urls copied from the VideoBean in onVideoInit; any of them may be null or empty,
     * and init and getVideoUrl treat such a url as unavailable.
     */
    protected String sd_url, hd_url, shd_url;

    /**
     * Set by the error feedback panel and sent, with mCode, in setOrientaionPortrait.
     */
    protected String mReason;
    /** 当前画面质量 **/
    protected String mCurrentQuality = "sd";
    /** 默认画面质量 **/
    protected String mDefaultQuality = "sd";

    /**
     * Stays null until onVideoInit, and onPlayClick returns early while it is null.
     */
    protected VideoBean mVideoBean = null;

    /**
     * One preferences file holds the default quality under "DEFAULT_TYPE" and the cache flag under
     * DEFAULT_USE_CACHE.
     */
    protected final static String PLAY_SETTING = "PLAY_SETTING";
    protected final static String DEFAULT_USE_CACHE = "DEFAULT_USE_CACHE";

    protected String title;

    /**
     * Sizes are in bytes: low and middle are both 524288, and high is 1048576.
     */
    protected static int LOW_BUFFER_SIZE = 512 * 1024;
    protected static int MIDDLE_BUFFER_SIZE = 512 * 1024;
    protected static int HEIGHT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Chosen by init and by a quality change, then applied in startPlay and again in onPrepared.
     */
    protected int BUFFER_SIZE = LOW_BUFFER_SIZE;

    /**
     * Availability flags indexed 0 for sd, 1 for hd and 2 for shd; this array is handed to the
     * QualitySelector.
     */
    protected boolean[] isValids = { false, false, false };

    /**
     * Starts true, so a quality change is refused with a toast until onInfo clears it on buffering
     * start while playing, buffering end or a download-rate update; each accepted switch sets it
     * back to true.
     */
    protected boolean isChangeingVideoQulity = true;
    /**
     * Set only by the two orientation methods; it picks the video height and whether the download
     * rate may show.
     */
    protected boolean mIsFullIsScreen = false;
    /**
     * Read from preferences in initVideoView, so a value saved by setUseCache applies only when
     * the player is next built.
     */
    protected boolean isUseCache;
    protected boolean isComplete = false;

    /**
     * Null until initVideoView and null again after releaseVideo; several callbacks treat null as
     * having no player.
     */
    protected VideoView mVideoView;
    protected MediaController2 mediaController;
    private BaseActivity mActivity;
    private View mRootView;
    protected RelativeLayout mQualitySettingRelativeLayout;
    private ProgressBar mProgressBarView;
    protected TextView loadRateView;
    protected LinearLayout loadRateLayout;
    protected TextView downloadRateView;
    protected FrameLayout videoLayout;
    protected FrameLayout videoContainerLayout;
    protected ImageView closeView;
    /**
     * Playback position saved on a quality switch and sought to by MSG_PALY_VIDEO when non-zero;
     * completion and release reset it to 0.
     */
    protected long mCurrentPosition;
    protected int mVideoHeight;

    private int mVideoType = 0;
    /**
     * Starts at 101 until the feedback panel reports a code.
     */
    protected Integer mCode = 101;

    protected boolean isSeekBuffer = false;

    /**
     * MSG_PALY_VIDEO starts playback 100 ms after startPlay sets the URI; MSG_INIT_VIDEO builds
     * the player after a scroll.
     */
    protected final int MSG_PALY_VIDEO = 100;
    protected final int MSG_INIT_VIDEO = 101;
    /**
     * Delay in milliseconds between asking the list to scroll and building the player.
     */
    protected final int MSG_TIME_DELAY_TIME = 600;

    public TopicVideoPlayHelper(BaseActivity activity, ViewGroup container) {
        this.mActivity = activity;

        // The Vitamio native setup runs on a background thread and its result is ignored, so
        // inflating the views below does not wait for it.
        if (!Vitamio.isInitialized(mActivity)) {
            new AsyncTask<Object, Object, Boolean>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    return initVitamio(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onInitResult(result);
                }

                protected Boolean initVitamio(Object... params) {
                    // getIdentifier returns 0 when the app has no raw resource named "libarm".
                    return Vitamio.initialize(mActivity, mActivity.getResources().getIdentifier("libarm", "raw",
                            mActivity.getPackageName()));
                }

                protected void onInitResult(Boolean result) {

                }
            }.execute();
        }

        // Inflated without attaching to container, so the host adds getContentView itself; these
        // views live as long as the helper, while the VideoView is only looked up when a play
        // starts.
        mRootView = LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.topic_video_frame, container, false);
        mQualitySettingRelativeLayout = (RelativeLayout) mRootView.findViewById(AppResources.IdRes.quality_seting_layout);
        mProgressBarView = (ProgressBar) mRootView.findViewById(AppResources.IdRes.probar);
        loadRateView = (TextView) mRootView.findViewById(AppResources.IdRes.load_rate);
        loadRateLayout = (LinearLayout) mRootView.findViewById(AppResources.IdRes.rate_layout);
        downloadRateView = (TextView) mRootView.findViewById(AppResources.IdRes.download_rate);
        videoLayout = (FrameLayout) mRootView.findViewById(AppResources.IdRes.video_layout);
        videoContainerLayout = (FrameLayout) mRootView.findViewById(AppResources.IdRes.video_frame_layout);
        closeView = (ImageView) mRootView.findViewById(AppResources.IdRes.close_video);
    }

    public void setTopicVideoListener(TopicVideoListener mTopicVideoListener) {
        this.mTopicVideoListener = mTopicVideoListener;
    }

    public View getContentView() {
        return mRootView;
    }

    protected void startPlay() {
        // With no network the user sees a toast and nothing is posted.
        if (showNetworkErrorDialog()) {
            return;
        }
        // The URI is set later on the handler's thread, and the runnable does nothing if url is
        // empty or the player was released in the meantime.
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url != null && !"".equals(url) && mVideoView != null) {
                    isComplete = false;
                    mVideoView.setBufferSize(BUFFER_SIZE);
                    mVideoView.setVideoURI(Uri.parse(url), false);
                    // Starting is left to MSG_PALY_VIDEO, which also seeks back to
                    // mCurrentPosition, for example after a quality switch.
                    playHandler.sendEmptyMessageDelayed(MSG_PALY_VIDEO, 100);
                }
            }
        });
    }

    private boolean showNetworkErrorDialog() {
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络连接异常，请检查您的网络连接", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Stores the bean, title and urls and starts from the sd url; it must run before onPlayClick
     * can do anything, and it also wires the tap-to-toggle and close handlers.
     */
    public void onVideoInit(VideoBean videoBean, String title) {
        if (videoBean == null) {
            return;
        }
        mVideoBean = videoBean;
        this.title = title;
        if (mVideoBean != null && mVideoBean.getVideo_urls() != null) {
            sd_url = mVideoBean.getVideo_urls().getSd();
            hd_url = mVideoBean.getVideo_urls().getHd();
            shd_url = mVideoBean.getVideo_urls().getShd();
        }
        url = sd_url;

        // A tap shows or hides the controller, and it has no effect until initMediaController has
        // created one.
        videoContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    if (mediaController.isControllerVisible()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseVideo();
            }
        });
    }

    /**
     * Entry point for a tap on play. The locationY argument is a vertical screen position: link
     * videos open a web page, non-wifi asks for confirmation first, and on wifi the list may
     * scroll before the player is built.
     */
    public void onPlayClick(int locationY) {
        if (mVideoBean == null) {
            return;
        }
        // A toast instead of a play when there is no network.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.showToast(mActivity, mActivity.getString(AppResources.StringRes.NETWORK_NOT_CONNECTED));
            return;
        }

        // Link videos open the source page through starWebPlay and never build a player.
        if ("link".equals(mVideoBean.getVideo_type())) {
            starWebPlay(mVideoBean);
            return;
        }
        // On any network type other than wifi, playback continues only from
        // onPositiveButtonClicked with DIALOG_PLAYT_REQ.
        if (NetworkUtil.getNetworkType(mActivity).compareTo("wifi") != 0) {
            SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager()).setTitle(AppResources.StringRes.dialog_tip_title)
                    .setMessage("在非wifi环境下观看视频，可能会耗费您一定流量，是否继续？").setPositiveButtonText(AppResources.StringRes.positive_button).setNegativeButtonText(AppResources.StringRes.negative_button)
                    .setRequestCode(DIALOG_PLAYT_REQ);
            SimpleDialogFragment dialog = builder.create();
            dialog.setButtonListener(this);
            builder.show(dialog);
            return;
        }

        if (NetworkUtil.getNetworkType(mActivity).compareTo("wifi") == 0) {
            Rect visibleFrame = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            // Offset to scroll so the video sits at the top of the visible frame. For example,
            // locationY 900, frame top 0 and status bar 60 give top 840, so the list scrolls 840 before
            // init.
            int top = locationY - visibleFrame.top - StatusBarUtils.getStatusBarHeight(mActivity);
            // Height that keeps the video's aspect ratio at screen width: a screen 1080 wide and a
            // video of 1280 by 720 give 1080 * 720 / 1280 = 607. A non-numeric size or a zero
            // width throws, is caught, and mVideoHeight keeps its previous value.
            try {
                int width = Integer.parseInt(mVideoBean.getVideo_width());
                int height = Integer.parseInt(mVideoBean.getVideo_height());
                mVideoHeight = DensityUtil.getScreenWidth(mActivity) * height / width;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (top > 0) {
                // A tap while the player waits for the scroll to settle is the same play.
                if (playHandler.hasMessages(MSG_INIT_VIDEO)) {
                    return;
                }
                if (mTopicVideoListener != null) {
                    mTopicVideoListener.smoothScroll(top);
                }
                // MSG_INIT_VIDEO runs the same build-and-play sequence as the else branch, 600 ms
                // later.
                playHandler.sendEmptyMessageDelayed(MSG_INIT_VIDEO, MSG_TIME_DELAY_TIME);
            } else {
                // initVideoView must come before init, because init can only set the controller
                // title once initMediaController has created the controller.
                initVideoView();
                init();
                if (mTopicVideoListener != null) {
                    mTopicVideoListener.addVideoView();
                }
                startPlay();
            }
        }
    }

    /**
     * Reports whether a player currently exists, meaning it has been built and not yet released.
     */
    public boolean checkVideoView() {
        return mVideoView != null;
    }

    /**
     * Opens a page through the account page router, passing the video's source url under the key
     * "url".
     */
    protected void starWebPlay(VideoBean video) {
        if (video != null) {
            Bundle paramsBundle = new Bundle();
            paramsBundle.putString("url", video.getSource_url());
            AccountManager.getInstance().getPageRouter().openPage(mActivity, 2, paramsBundle);
        }
    }

    @Override
    public String getDefaultQuality() {
        return mDefaultQuality;
    }

    @Override
    public String getCurrentQuality() {
        return mCurrentQuality;
    }

    /**
     * Maps a requested quality to its url and, as a side effect, updates mCurrentQuality and the
     * controller title. An unknown quality, or a quality whose url is null or empty, falls back to
     * sd. This needs mediaController to be non-null.
     */
    protected String getVideoUrl(String quality) {
        String urlStr = "";
        // Availability is tested before the requested quality, so asking for hd with an empty
        // hd_url falls to sd; onError relies on this when shd fails and the video has no hd url.
        if (!TextUtils.isEmpty(hd_url) && "hd".equals(quality)) {
            mediaController.setTitle(title + getCurrentQualityText("hd"));
            mCurrentQuality = "hd";
            urlStr = hd_url;
        } else if (!TextUtils.isEmpty(shd_url) && "shd".equals(quality)) {
            mediaController.setTitle(title + getCurrentQualityText("shd"));
            mCurrentQuality = "shd";
            urlStr = shd_url;
        } else {
            mediaController.setTitle(title + getCurrentQualityText("sd"));
            mCurrentQuality = "sd";
            urlStr = sd_url;
        }
        return urlStr;
    }

    /**
     * Picks the starting quality from the saved default, falling back to sd, then rebuilds
     * isValids and the title. For example, a saved "shd" with an empty shd_url and a valid hd_url
     * gives url hd_url, quality hd and the middle buffer. A saved "hd" without an hd url keeps sd
     * and leaves BUFFER_SIZE as it was.
     */
    protected void init() {

        SharedPreferences setting = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        String defaultType = setting.getString("DEFAULT_TYPE", "");
        url = sd_url;
        mCurrentQuality = "sd";
        if (!"".equals(defaultType)) {
            mDefaultQuality = defaultType;
            // Unlike getVideoUrl, this check also counts the literal text "null" as a missing url.
            if (mDefaultQuality.equals("hd") && hd_url != null && !"".equals(hd_url) && !"null".equals(hd_url)) {
                url = hd_url;
                mCurrentQuality = mDefaultQuality;
                BUFFER_SIZE = MIDDLE_BUFFER_SIZE;
            } else if (mDefaultQuality.equals("shd") && shd_url != null && !"".equals(shd_url) && !"null".equals(shd_url)) {
                url = shd_url;
                mCurrentQuality = mDefaultQuality;
                BUFFER_SIZE = HEIGHT_BUFFER_SIZE;
            } else if (mDefaultQuality.equals("shd") && TextUtils.isEmpty(shd_url)) {
                if (!TextUtils.isEmpty(hd_url)) {
                    url = hd_url;
                    mCurrentQuality = "hd";
                }
                BUFFER_SIZE = MIDDLE_BUFFER_SIZE;
            }
        }

        // isValids is cleared and set again here, so the selector offers only this video's qualities.
        Arrays.fill(isValids, false);
        if (sd_url != null && !"".equals(sd_url) && !"null".equals(sd_url)) {
            isValids[0] = true;
        }
        if (hd_url != null && !"".equals(hd_url) && !"null".equals(hd_url)) {
            isValids[1] = true;
        }
        if (shd_url != null && !"".equals(shd_url) && !"null".equals(shd_url)) {
            isValids[2] = true;
        }
        // The title is set only when the controller exists, which holds when init runs after
        // initVideoView.
        if (mediaController != null) {
            mediaController.setTitle(title + getCurrentQualityText(mCurrentQuality));
        }
    }

    /**
     * Any quality other than "shd" or "hd", including null, gets the sd label.
     */
    protected String getCurrentQualityText(String quality) {
        if (quality != null && quality.equals("shd")) {
            return " 【超清】";
        } else if (quality != null && quality.equals("hd")) {
            return " 【高清】";
        } else {
            return " 【标清】";
        }
    }

    /**
     * commit writes the flag synchronously; initVideoView reads it when the player is next built.
     */
    protected void setUseCache(boolean isuse) {
        SharedPreferences setting = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(DEFAULT_USE_CACHE, isuse);
        editor.commit();
    }

    /**
     * Looks the VideoView up in the inflated frame each time, sets it to a 200 dp portrait window,
     * builds the controller, applies the saved cache flag and registers this helper for player
     * events.
     */
    protected void initVideoView() {
        mVideoView = (VideoView) mRootView.findViewById(AppResources.IdRes.buffer);
        mVideoView.setDefaultHeight(DensityUtil.dipToPx(mActivity, 200.0F));
        mVideoView.setFullScreen(false);
        mVideoView.setPortraitMode(true);
        initMediaController();

        SharedPreferences setting = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        isUseCache = setting.getBoolean("DEFAULT_USE_CACHE", false);
        mVideoView.setUseCache(isUseCache);

        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnCachingUpdateListener(this);
        // Once prepared, speed is reset to 1.0 and BUFFER_SIZE is applied to the MediaPlayer as
        // well as to the view.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setPlaybackSpeed(1.0f);
                mp.setBufferSize(BUFFER_SIZE);
            }
        });
    }

    /**
     * Builds the quality selector, feedback panel and controller and ends by attaching the
     * controller to mVideoView, so mVideoView must already be assigned.
     */
    private void initMediaController() {

        QualitySelector qualitySelector = new QualitySelector(mActivity, isValids);
        qualitySelector.setOnQualityChangeListener(new QualitySelector.OnQualityChangeListener() {
            @Override
            public void onQualityChanged(String quality, String default_quality, int use_cache) {
                if (isChangeingVideoQulity) {
                    Toast.makeText(mActivity, "当前正在切换清晰度，请稍候在操作", Toast.LENGTH_LONG).show();
                } else {
                    // A real change saves the position, switches url and buffer size, shows the
                    // loading text and restarts through startPlay, which seeks back to the saved
                    // position. For example, switching from sd to shd at 30000 ms reloads shd_url
                    // with a 1048576 byte buffer and resumes at 30000.
                    if (quality != null && !quality.equals(mCurrentQuality)) {
                        mCurrentQuality = quality;
                        url = getVideoUrl(mCurrentQuality);

                        loadRateView.setVisibility(View.VISIBLE);
                        loadRateLayout.setVisibility(View.VISIBLE);

                        loadRateView.setText("正在加载，请稍候");
                        mediaController.setTitle(title + getCurrentQualityText(mCurrentQuality));
                        mCurrentPosition = mVideoView.getCurrentPosition();
                        isChangeingVideoQulity = true;

                        if ("hd".equals(quality)) {
                            BUFFER_SIZE = MIDDLE_BUFFER_SIZE;
                        } else if ("shd".equals(quality)) {
                            BUFFER_SIZE = HEIGHT_BUFFER_SIZE;
                        } else {
                            BUFFER_SIZE = LOW_BUFFER_SIZE;
                        }
                        startPlay();
                    }
                    // The default quality is stored apart from the current one and only affects
                    // later calls to init.
                    if (default_quality != null && !default_quality.equals(mDefaultQuality)) {
                        mDefaultQuality = default_quality;
                        SharedPreferences setting = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("DEFAULT_TYPE", mDefaultQuality);
                        editor.commit();
                    }
                    // 0 leaves the cache setting unchanged, 1 turns it on, anything else turns it off
                    if (use_cache != 0) {
                        boolean isuse = use_cache == 1;
                        if (isUseCache != isuse) {
                            Toast.makeText(mActivity, "缓冲设置成功,重启播放器生效", Toast.LENGTH_SHORT).show();
                            setUseCache(isuse);
                        }
                    }
                }
            }
        });

        // The panel only records the code and reason here; they are sent in setOrientaionPortrait.
        ErrorFeedbackPanel errorFeedbackPanel = new ErrorFeedbackPanel(mActivity);
        errorFeedbackPanel.setErrorFeedbackListener(new ErrorFeedbackPanel.ErrorFeedbackListener() {
            @Override
            public void onFeedback(Integer code, String reason) {
                mReason = reason;
                mCode = code;
                ToastUtil.showToast(mActivity, mActivity.getString(AppResources.StringRes.global_commit_ok));
            }
        });

        // The controller is laid out inside videoContainerLayout, the same view whose taps toggle
        // it.
        mediaController = new MediaController2(mActivity, videoContainerLayout);
        mediaController.setQualityProvider(this);
        mediaController.setErrorFeedbackPanel(errorFeedbackPanel);
        mediaController.setQualitySelector(qualitySelector);
        mediaController.setOrientationListener(new MediaController2.OrientationListener() {
            @Override
            public void onExitFullScreen() {
                // Only asks for portrait orientation, and only when in full screen.
                if (mIsFullIsScreen) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        mediaController.setLoadStateListener(new MediaController.LoadStateListener() {
            @Override
            public void onRequestPlay() {
                if (mVideoView == null) {
                    startPlay();
                }
            }

            @Override
            public void onLoadEnd() {
                downloadRateView.setText("");
            }
        });
        mediaController.setDownloadRateListener(new MediaController.DownloadRateListener() {
            @Override
            public void onShowRate() {
                // The download rate is shown only while playing in full screen.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    if (mIsFullIsScreen)
                        downloadRateView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideRate() {
                // Hidden only when not buffering, so the rate stays visible during a stall.
                if (mVideoView != null && !mVideoView.isBuffering()) {
                    downloadRateView.setVisibility(View.GONE);
                }
            }
        });

        mVideoView.setMediaController(mediaController);
        mVideoView.setGestureListener(new GestureListener(mActivity));
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the helper;
     * removeVideoView cancels both message kinds.
     */
    @SuppressLint("HandlerLeak")
    protected Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PALY_VIDEO:

                    // A failed seek is ignored, so playback continues from where it started.
                    mVideoView.requestFocus();
                    mVideoView.start();

                    if (mCurrentPosition != 0) {
                        try {
                            mVideoView.seekTo(mCurrentPosition);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (mediaController != null) {
                        mediaController.show();
                    }
                    break;
                // Runs after the scroll delay, with the same steps and order as the immediate path
                // in onPlayClick.
                case MSG_INIT_VIDEO:
                    initVideoView();
                    init();
                    if (mTopicVideoListener != null) {
                        mTopicVideoListener.addVideoView();
                    }
                    startPlay();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        isSeekBuffer = true;
    }

    /**
     * Falls back from shd to hd and from hd to sd, and shows an error dialog only when sd fails;
     * it returns true to mark each error as handled. If shd fails and hd_url is empty, getVideoUrl
     * returns sd_url and the toast names sd.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mCurrentQuality.equals("shd")) {
            url = getVideoUrl("hd");
            startPlay();
            if (url.equals(sd_url)) {
                Toast.makeText(mActivity, "该视频的超清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, "该视频的超清源失效，正在为您切换高清源", Toast.LENGTH_LONG).show();
            }
        } else if (mCurrentQuality.equals("hd")) {
            url = getVideoUrl("sd");
            startPlay();
            Toast.makeText(mActivity, "该视频的高清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
        } else {
            // With no lower quality left, the load text becomes a retry button, the listener gets
            // a parse report and the error dialog with request code 1004 is shown.
            loadRateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the load text retries with locationY 0, which makes top negative, so the
                    // player is rebuilt at once without scrolling.
                    onPlayClick(0);
                }
            });

            if (mTopicVideoListener != null) {
                mTopicVideoListener.sendVideoParseReport();
            }
            showVideoErrorDilaog();
        }
        return true;
    }

    /**
     * Resets position and state, releases the player and leaves full screen; releaseVideo nulls
     * only mVideoView, so mediaController is still there for exitFullScreen.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaController != null) {
            mediaController.onPlaybackComplete();
        }
        clearVideoLastPosition("");
        downloadRateView.setVisibility(View.GONE);
        mCurrentPosition = 0;
        isComplete = true;
        releaseVideo();

        if (mIsFullIsScreen) {
            mediaController.exitFullScreen();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCachingUpdate(MediaPlayer mp, long[] percents) {
    }

    @Override
    public void onCachingSpeed(MediaPlayer mp, int kbPerSecond) {
    }

    @Override
    public void onCachingStart(MediaPlayer mp) {
    }

    @Override
    public void onCachingComplete(MediaPlayer mp) {
    }

    @Override
    public void onCachingNotAvailable(MediaPlayer mp, int status) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Returns true for every info code, including those not handled here; the -110 code only shows
     * a toast.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case -110:
                ToastUtil.showToast(mActivity, "您的网络设置有问题，请稍后重试！");
                break;
            // A stall pauses a playing video, clears the switch lock and shows the spinner and
            // loading text.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                    downloadRateView.setText("");
                    isChangeingVideoQulity = false;
                }

                mProgressBarView.setVisibility(ProgressBar.VISIBLE);
                loadRateView.setVisibility(View.VISIBLE);
                loadRateLayout.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // The height is the screen width in full screen and 200 dp otherwise; the quality
                // setting overlay hidden here is shown again by releaseVideo.
                mVideoView.setLayoutHeight(mIsFullIsScreen ? DensityUtil.getScreenWidth(mActivity) : DensityUtil.dipToPx(mActivity, 200.0F));
                mVideoView.start();

                mProgressBarView.setVisibility(ProgressBar.GONE);
                loadRateView.setVisibility(View.GONE);
                loadRateLayout.setVisibility(View.GONE);

                isChangeingVideoQulity = false;
                downloadRateView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);

                if (mediaController != null) {
                    mediaController.hideLoading();
                }
                if (mQualitySettingRelativeLayout != null) {
                    mQualitySettingRelativeLayout.setVisibility(View.GONE);
                }
                break;

            // extra carries the rate in kb/s, and it is displayed only in full screen, either with
            // cache off while playing with the controller visible, or during buffering.
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                if (!isUseCache && mVideoView.isPlaying() && mediaController.isControllerVisible()) {
                    if (mIsFullIsScreen) {
                        downloadRateView.setVisibility(View.VISIBLE);
                        downloadRateView.setText(extra + "kb/s" + "  ");
                    }
                } else if (mVideoView.isBuffering()) {
                    if (mIsFullIsScreen) {
                        downloadRateView.setVisibility(View.VISIBLE);
                        downloadRateView.setText(extra + "kb/s" + "  ");
                    }
                } else {
                    downloadRateView.setText("");
                }
                isChangeingVideoQulity = false;
                break;
        }
        return true;
    }

    /**
     * Removes the view through the listener, cancels pending init and play messages, frees the
     * player and drops the position kept for a quality switch, so the next play starts at 0. It is
     * safe to call again, because mVideoView is null after the first call.
     */
    public void releaseVideo() {
        removeVideoView();
        mCurrentPosition = 0;
        // The player is freed after removeVideoView, because removeVideoView only notifies the
        // listener while mVideoView is still non-null.
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
        if (mQualitySettingRelativeLayout != null) {
            mQualitySettingRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void removeVideoView() {
        if (mTopicVideoListener != null) {
            if (mVideoView != null) {
                mTopicVideoListener.removeVideoView();
            }
        }
        if (playHandler != null) {
            // Cancelling both messages stops a pending scroll-delayed init or a delayed start from
            // rebuilding or starting a released player.
            playHandler.removeMessages(MSG_INIT_VIDEO);
            playHandler.removeMessages(MSG_PALY_VIDEO);
        }
    }

    private void clearVideoLastPosition(String url) {
        SharedPreferences setting = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putLong(url, 0);
        editor.commit();
    }

    private void setVideoLastPosition(String url) {
        if (mVideoView != null && mVideoView.getCurrentPosition() != mVideoView.getDuration()) {
            SharedPreferences setting = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putLong(url, mVideoView.getCurrentPosition());
            editor.commit();
        }
    }

    /**
     * Restores the 200 dp portrait layout and shows the close button; each call also sends an
     * error report with the current url, mCode and mReason, and any exception is only printed.
     */
    public void setOrientaionPortrait() {
        try {
            mIsFullIsScreen = false;
            if (mVideoView != null) {
                mVideoView.setPortraitMode(true);
                mVideoView.setLayoutHeight(DensityUtil.dipToPx(mActivity, 200.0F));
                mVideoView.setFullScreen(false);
            }
            if (mediaController != null) {
                mediaController.setPortraitLayout();
                mediaController.hide();
            }
            if (closeView != null) {
                closeView.setVisibility(View.VISIBLE);
            }
            if (mTopicVideoListener != null) {
                mTopicVideoListener.sendVideoErrorReport(url, mCode, mReason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to full screen with a height equal to the screen width and hides the close button;
     * the two container layouts are set to match their parents.
     */
    public void setOrientationLandspace() {
        try {
            mIsFullIsScreen = true;
            if (mVideoView != null) {
                mVideoView.setPortraitMode(false);
                mVideoView.setLayoutHeight(DensityUtil.getScreenWidth(mActivity));
            }
            videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            videoContainerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (mediaController != null) {
                mediaController.setLandscapeLayout();
                mediaController.hide();
            }
            if (mVideoView != null) {
                mVideoView.setFullScreen(true);
            }
            if (closeView != null) {
                closeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1004 ties this dialog to the button handlers: positive opens the source page
     * and negative releases the player.
     */
    private void showVideoErrorDilaog() {
        int requestCode = 1004;
        SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager()).setTitle(AppResources.StringRes.video_play_url_error)
                .setMessage(AppResources.StringRes.video_source_play).setPositiveButtonText(AppResources.StringRes.positive_button).setNegativeButtonText(AppResources.StringRes.negative_button).setRequestCode(requestCode).setTag("");
        SimpleDialogFragment dialog = builder.create();
        dialog.setButtonListener(this);
        builder.show(dialog);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            case DIALOG_PLAYT_REQ:
                // The user accepted playing off wifi, so the player is built and started at once
                // without the scroll step.
                initVideoView();
                init();
                if (mTopicVideoListener != null) {
                    mTopicVideoListener.addVideoView();
                }
                startPlay();
                break;
            case 1004:
                starWebPlay(mVideoBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            case 1004:
                releaseVideo();
                break;
            default:
                break;
        }

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {
    }

    /**
     * Callbacks the host list implements: adding and removing the player view, two reports, and a
     * scroll whose offset is the top value computed in onPlayClick.
     */
    public interface TopicVideoListener {
        public void removeVideoView();

        public void addVideoView();

        public void sendVideoErrorReport(String videoUrl, Integer code, String reason);

        public void sendVideoParseReport();

        public void smoothScroll(int offsetY);
    }
}
