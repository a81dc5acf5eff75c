package com.evvenix.anzoplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvenix.anzoplayer.R;
import com.evvenix.support.component.util.TimeFormatUtil;

/**
 * The player's controls over the video: back and title on top; play/pause, seek bar, time, quality,
 * error report and full screen below. Shown for a while on a tap, hidden by a tap on its empty area.
 */
public class MediaController {

    public interface OnBackListener {
        void onBack();
    }

    public interface LoadStateListener {
        /** Play was pressed with no video loaded. */
        void onRequestPlay();

        void onLoadEnd();
    }

    public interface DownloadRateListener {
        void onShowRate();

        void onHideRate();
    }

    /**
     * How long show() keeps the controls visible, in ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private final Context mContext;
    private final View mRoot;
    protected final TextView mBackView;
    private final TextView mTitleView;
    private final TextView mPlayView;
    private final SeekBar mSeekBar;
    private final TextView mTimeView;
    protected final TextView mQualityView;
    private final TextView mFeedbackView;
    protected final TextView mFullScreenView;
    private final View mLoadingView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Repeats every second while the controls are shown. show() starts it and hide() stops it.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            updatePausePlay();
            refreshProgress();
            mHandler.postDelayed(this, 1000);
        }
    };
    private VideoView mVideoView;
    private QualitySelector mQualitySelector;
    private ErrorFeedbackPanel mFeedbackPanel;
    private OnBackListener mOnBackListener;
    private LoadStateListener mLoadStateListener;
    private DownloadRateListener mDownloadRateListener;

    /**
     * Inflated with the anchor's layout params but not attached, then added as the anchor's last
     * child, so it is drawn over the video.
     */
    public MediaController(Context context, ViewGroup anchor) {
        mContext = context;
        mRoot = LayoutInflater.from(context).inflate(R.layout.media_controller, anchor, false);
        anchor.addView(mRoot);
        mBackView = (TextView) mRoot.findViewById(R.id.controller_back);
        mTitleView = (TextView) mRoot.findViewById(R.id.controller_title);
        mPlayView = (TextView) mRoot.findViewById(R.id.controller_play);
        mSeekBar = (SeekBar) mRoot.findViewById(R.id.controller_seek);
        mTimeView = (TextView) mRoot.findViewById(R.id.controller_time);
        mQualityView = (TextView) mRoot.findViewById(R.id.controller_quality);
        mFeedbackView = (TextView) mRoot.findViewById(R.id.controller_feedback);
        mFullScreenView = (TextView) mRoot.findViewById(R.id.controller_fullscreen);
        mLoadingView = mRoot.findViewById(R.id.controller_loading);
        // A tap on the controls' own empty area hides them. Buttons consume their own taps first.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        mQualityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setQualitySelector to have run; that setter also makes this button
                // visible.
                mQualitySelector.show(currentQuality());
            }
        });
        mFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setErrorFeedbackPanel to have run; that setter also makes this button
                // visible.
                mFeedbackPanel.show();
            }
        });
        mFullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. setProgress from refreshProgress also arrives here
                // with fromUser false and is ignored.
                if (fromUser && mVideoView != null) {
                    mVideoView.seekTo(progress);
                    refreshProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    public void setErrorFeedbackPanel(ErrorFeedbackPanel panel) {
        mFeedbackPanel = panel;
        mFeedbackView.setVisibility(View.VISIBLE);
    }

    public void setQualitySelector(QualitySelector selector) {
        mQualitySelector = selector;
        mQualityView.setVisibility(View.VISIBLE);
    }

    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }

    public void setLoadStateListener(LoadStateListener listener) {
        mLoadStateListener = listener;
    }

    public void setDownloadRateListener(DownloadRateListener listener) {
        mDownloadRateListener = listener;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void initControllerView() {
        updatePausePlay();
        refreshProgress();
        updateFullScreen();
    }

    public void updatePausePlay() {
        boolean playing = mVideoView != null && mVideoView.isPlaying();
        mPlayView.setText(playing ? R.string.media_controller_pause : R.string.media_controller_play);
    }

    public void refreshProgress() {
        // A negative duration, meaning the length is unknown, counts as 0. The bar works in ms and
        // the text in whole seconds, e.g. 75500 ms passes 75 to formatDuration.
        long duration = mVideoView == null ? 0 : Math.max(0, mVideoView.getDuration());
        long position = mVideoView == null ? 0 : mVideoView.getCurrentPosition();
        // The max is set before the progress, so the progress isn't clamped to the old max.
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) position);
        mTimeView.setText(TimeFormatUtil.formatDuration((int) (position / 1000)) + "/"
                + TimeFormatUtil.formatDuration((int) (duration / 1000)));
    }

    /** Full screen is offered in portrait only. */
    public void updateFullScreen() {
        boolean portrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mFullScreenView.setVisibility(portrait ? View.VISIBLE : View.GONE);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shown for timeout ms; 0 keeps it until hide(). */
    public void show(int timeout) {
        mRoot.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mRefresh);
        mHandler.post(mRefresh);
        mHandler.removeCallbacks(mHide);
        if (timeout > 0) {
            mHandler.postDelayed(mHide, timeout);
        }
        if (mDownloadRateListener != null) {
            mDownloadRateListener.onShowRate();
        }
    }

    public void hide() {
        // Both callbacks are removed, so nothing refreshes or hides the controls while they are
        // gone.
        mHandler.removeCallbacks(mHide);
        mHandler.removeCallbacks(mRefresh);
        mRoot.setVisibility(View.GONE);
        if (mDownloadRateListener != null) {
            mDownloadRateListener.onHideRate();
        }
    }

    public boolean isControllerVisible() {
        return mRoot.getVisibility() == View.VISIBLE;
    }

    protected void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Notifies the load listener even when the indicator was already hidden.
     */
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        if (mLoadStateListener != null) {
            mLoadStateListener.onLoadEnd();
        }
    }

    protected void onBackClick() {
        if (mOnBackListener != null) {
            mOnBackListener.onBack();
        }
    }

    /** The quality the selector opens with; null: its last choice. */
    protected String currentQuality() {
        return null;
    }

    /**
     * With no video or no source, play asks the listener to load one instead. The label is
     * refreshed in every case.
     */
    private void togglePlay() {
        if (mVideoView == null || !mVideoView.hasSource()) {
            if (mLoadStateListener != null) {
                mLoadStateListener.onRequestPlay();
            }
        } else if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
        updatePausePlay();
    }
}
