/*
 * A short video player that inflates a layout holding the video view, a loading indicator, a cover
 * image and a play button, and switches their visibility as playback changes. setVideoUrl must
 * precede startPlayback, which loads and starts the source and shows the loading indicator until
 * buffering ends. pause stores the position and whether to restart. resume reloads the source, and
 * a delayed handler message seeks back to the stored position. Completion calls reset, which
 * clears the position and the playing flag.
 */
package com.evvenix.corelib.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.anzoplayer.widget.GestureListener;
import com.evvenix.ImageDisplayOptions;
import com.evvenix.corelib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.MediaPlayer;

public class ShortVideoView extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    private static final int MSG_UPDATE_PROGRESS = 100;
    /**
     * 256 * 1024 = 262144, applied to the view before loading and to the player again once
     * prepared.
     */
    private static final int BUFFER_SIZE = 256 * 1024;

    private VideoView videoView;
    private LinearLayout loadingView;
    private ImageView coverView;
    private ImageView playButton;

    private PlayRequestListener playRequestListener = null;

    private String videoUrl = null;
    private long resumePosition = 0;
    /**
     * True from startPlayback until reset; it makes the play button continue the loaded source in
     * place rather than asking the host to play.
     */
    private boolean isPlaying = false;
    /**
     * Set by pause() only when the video was playing or loading, so resume() restarts playback only
     * in that case.
     */
    private boolean resumeOnReturn = false;

    public interface PlayRequestListener {
        public void onPlayRequest();
    }

    public void setOnPlayRequestListener(PlayRequestListener listener) {
        this.playRequestListener = listener;
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public ShortVideoView(Context context) {
        super(context);
        initView();
    }

    public ShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_short_video, this);

        videoView = (VideoView) this.findViewById(R.id.buffer);
        loadingView = (LinearLayout) this.findViewById(R.id.loading);
        coverView = (ImageView) this.findViewById(R.id.cover);
        playButton = (ImageView) this.findViewById(R.id.playBtn);

        videoView.setGestureEnabled(false);
        videoView.setAutoScale(true);
        videoView.setGestureListener(new GestureListener(getContext()));
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mediaPlayer.setBufferSize(BUFFER_SIZE);
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video only pauses; the now visible play button also stops
                // BUFFERING_END from restarting playback.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(VISIBLE);
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no loaded source the request goes to the host listener, and with no
                // listener set the tap does nothing.
                if (isPlaying) {
                    videoView.start();
                    playButton.setVisibility(GONE);
                    coverView.setVisibility(GONE);
                } else {
                    if (playRequestListener != null) {
                        playRequestListener.onPlayRequest();
                    }
                }
            }
        });
    }

    public void showCover(String coverUrl) {
        coverView.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(coverUrl, coverView, ImageDisplayOptions.displayOptions);
    }

    public void startPlayback() {
        // A null or empty URL leaves every view and flag untouched.
        if(TextUtils.isEmpty(videoUrl)) {
            return ;
        }
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        isPlaying = true;
        videoView.setBufferSize(BUFFER_SIZE);
        videoView.setVideoURI(Uri.parse(videoUrl), false);
        videoView.requestFocus();
        videoView.start();

        // The seek runs 100 ms later so it lands after start(); resumePosition is 0 after reset,
        // so a fresh start skips the seek.
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);

        coverView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        // The loading view stays shown until onInfo gets BUFFERING_END, and pause treats it as
        // still playing.
        loadingView.setVisibility(VISIBLE);
    }

    public void reset() {
        videoView.stopPlayback();

        coverView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);

        resumePosition = 0;
        isPlaying = false;
    }

    public void release() {
        videoView.release();
    }

    public void pause() {
        resumePosition = videoView.getCurrentPosition();

        coverView.setVisibility(VISIBLE);
        // A visible loading view means playback was requested but is still buffering, which also
        // counts as worth resuming.
        if (videoView.isPlaying() || loadingView.getVisibility() == VISIBLE) {
            resumeOnReturn = true;
            videoView.pause();
            playButton.setVisibility(VISIBLE);
        } else {
            resumeOnReturn = false;
        }
    }

    public void resume() {
        // Acts only if playback was started and not reset since; the flag is cleared first and
        // startPlayback sets it again. Example: pause at position 42000 while playing, then
        // resume: the URL reloads and seekTo(42000) follows 100 ms later. If pause found nothing
        // playing, isPlaying stays false and the play button then goes to the listener.
        if (isPlaying) {
            isPlaying = false;
            if (resumeOnReturn) {
                startPlayback();
            }
        }
    }

    /**
     * Handler bound to the looper of the thread that constructs the view.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // seek back to the position saved when playback was paused
                    if (resumePosition > 0) {
                        // Exceptions from the seek are printed and swallowed so the message
                        // handling returns normally.
                        try {
                            videoView.seekTo(resumePosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses only while playing; BUFFERING_END starts again unless the user or host
                // paused meanwhile, which shows the play button.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    loadingView.setVisibility(VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (playButton.getVisibility() != VISIBLE)
                    videoView.start();
                loadingView.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                break;
            // For info code -110 a long toast with a fixed message is shown; playback state is
            // left unchanged.
            case -110:
                Toast.makeText(getContext(), "您的网络设置有问题，请稍后重试！", Toast.LENGTH_LONG).show();
                break;
        }
        // Every info code is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        reset();
    }

}
