package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

/**
 * The video surface: one MediaPlayer per source, started once it is prepared, with the listeners
 * handed on to it. The player decodes no frames, so the view stays plain black.
 */
public class VideoView extends View implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

    /**
     * Every request below is valid only while mPlayer is not null, and mPrepared is never true
     * without a player.
     */
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mBuffering;
    /**
     * Play and seek requests made before preparing wait here and are applied in onPrepared.
     */
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;
    private int mBufferSize;
    private int mDefaultHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean mGestureEnabled = true;
    private GestureDetector mGestureDetector;
    private MediaController mController;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Drops the current source and opens uri (http(s), file: or a path); it plays once prepared. */
    public void setVideoURI(Uri uri, boolean useCache) {
        // Also clears mPrepared, so no call reaches the old player before the new one is prepared.
        releasePlayer();
        mBuffering = true;
        // A new source plays once prepared unless pause() comes first.
        mStartWhenPrepared = true;
        // Drops any seek left pending for the previous source.
        mSeekWhenPrepared = 0;
        mPlayer = new MediaPlayer(getContext());
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnInfoListener(this);
        // The listeners are handed over only here. A listener set later reaches only the next
        // player.
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mPlayer.setBufferSize(mBufferSize);
        mPlayer.setDataSource(uri.toString());
        mPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // The owner's listener runs before the pending seek and start, so it sees the player
        // unstarted.
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
        // Zero means no pending seek, so a seek to 0 before preparing is not replayed.
        if (mSeekWhenPrepared > 0) {
            mp.seekTo(mSeekWhenPrepared);
        }
        if (mStartWhenPrepared) {
            mp.start();
        }
        if (mController != null) {
            mController.refreshProgress();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mBuffering = false;
        }
        // The player gets true only when the owner's listener handled the event.
        return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
    }

    public void start() {
        // Before preparing, start and pause only set whether playback begins once prepared.
        if (mPrepared) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (mPrepared) {
            mPlayer.pause();
        } else {
            mStartWhenPrepared = false;
        }
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            // A later seek before preparing replaces an earlier one.
            mSeekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        releasePlayer();
    }

    public void release() {
        releasePlayer();
    }

    /** Ready for the next setVideoURI after a stop or a release. */
    public void reinitialize(Context context) {
        releasePlayer();
        // isBuffering stays false until the next setVideoURI.
        mBuffering = false;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /** Whether a source is loaded (not released or never set). */
    boolean hasSource() {
        return mPlayer != null;
    }

    public boolean isPlaying() {
        // False before preparing and after a release, without touching the player.
        return mPrepared && mPlayer.isPlaying();
    }

    /** From setVideoURI until the player reports the end of buffering. */
    public boolean isBuffering() {
        return mBuffering;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // -1 while not prepared, so callers can tell an unknown length from a zero position.
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
        // Applies to the current player and to every later one.
        if (mPlayer != null) {
            mPlayer.setBufferSize(bufferSize);
        }
    }

    /** The plain player keeps no cache, so whether to use one changes nothing. */
    public void setUseCache(boolean useCache) {
    }

    /** The plain player keeps no cache, so nothing reads the amount back. */
    public void updateCacheProgress(long cachedBytes) {
    }

    /** No frames are drawn, so there is nothing to scale. */
    public void setAutoScale(boolean autoScale) {
    }

    /** No frames are drawn, so the orientation of the picture changes nothing. */
    public void setPortraitMode(boolean portrait) {
    }

    /** The height used when not full screen. */
    public void setDefaultHeight(int height) {
        mDefaultHeight = height;
    }

    public void setLayoutHeight(int height) {
        // Does nothing until the view has layout params, that is before it is added to a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        // The default height is MATCH_PARENT until setDefaultHeight is called, and full screen
        // then changes nothing.
        setLayoutHeight(fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : mDefaultHeight);
    }

    public void setMediaController(MediaController controller) {
        mController = controller;
        // controller must not be null. It is linked back to this view.
        controller.setVideoView(this);
    }

    /** A single tap shows or hides the controller. */
    public void setGestureListener(GestureListener listener) {
        listener.setVideoView(this);
        // The listener already knows the view when the detector starts feeding it events.
        mGestureDetector = new GestureDetector(getContext(), listener);
    }

    /** Off: the view's own click handling runs instead of the gestures. */
    public void setGestureEnabled(boolean enabled) {
        mGestureEnabled = enabled;
    }

    void toggleController() {
        // Does nothing until a controller is set.
        if (mController != null) {
            if (mController.isControllerVisible()) {
                mController.hide();
            } else {
                mController.show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While gestures are on, every touch is consumed, so the view's own click listeners never
        // fire.
        if (mGestureEnabled && mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /** Kept for the caller; the plain player caches nothing, so it is never called. */
    public void setOnCachingUpdateListener(MediaPlayer.OnCachingUpdateListener listener) {
    }
}
