package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The video's touch gestures: a single tap shows or hides its controller.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Must be set before the first tap, because onSingleTapUp uses it without a check.
     */
    private VideoView mVideoView;

    public GestureListener(Context context) {
    }

    void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true keeps the gesture. If onDown returns false, the detector ignores the rest
        // of it and no tap is seen.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mVideoView.toggleController();
        return true;
    }
}
