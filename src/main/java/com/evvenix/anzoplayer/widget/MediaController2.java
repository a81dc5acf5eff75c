package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evvenix.anzoplayer.R;

/**
 * The controls of the small and inline players: back leaves full screen, and the quality button
 * shows the quality that its provider plays.
 */
public class MediaController2 extends MediaController {

    public interface OrientationListener {
        void onExitFullScreen();
    }

    public interface QualityProvider {
        String getDefaultQuality();

        String getCurrentQuality();
    }

    private OrientationListener mOrientationListener;
    private QualityProvider mQualityProvider;

    public MediaController2(Context context, FrameLayout anchor) {
        super(context, anchor);
    }

    public void setOrientationListener(OrientationListener listener) {
        mOrientationListener = listener;
    }

    public void setQualityProvider(QualityProvider provider) {
        mQualityProvider = provider;
    }

    /** Shown with its loading indicator until hideLoading(). */
    public void onVideoLoad() {
        showLoading();
        show();
    }

    /** Stays shown at the end; play starts again from the beginning. */
    public void onPlaybackComplete() {
        // A timeout of 0 keeps the controls until hide(). Progress is refreshed so the bar shows
        // the end.
        show(0);
        refreshProgress();
    }

    public void exitFullScreen() {
        if (mOrientationListener != null) {
            mOrientationListener.onExitFullScreen();
        }
    }

    public void setPortraitLayout() {
        // Back only leaves full screen, so it is hidden in portrait.
        mBackView.setVisibility(View.GONE);
        mFullScreenView.setVisibility(View.VISIBLE);
    }

    public void setLandscapeLayout() {
        // Full screen is already on in landscape, so only back is offered.
        mBackView.setVisibility(View.VISIBLE);
        mFullScreenView.setVisibility(View.GONE);
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        // Set after super.show. A null quality keeps the current label, and any unknown value
        // shows as sd.
        String quality = currentQuality();
        if (quality != null) {
            mQualityView.setText("shd".equals(quality) ? R.string.quality_shd
                    : "hd".equals(quality) ? R.string.quality_hd : R.string.quality_sd);
        }
    }

    @Override
    protected void onBackClick() {
        exitFullScreen();
    }

    @Override
    protected String currentQuality() {
        // With no provider the result is null, and the quality label keeps its text.
        return mQualityProvider == null ? null : mQualityProvider.getCurrentQuality();
    }
}
