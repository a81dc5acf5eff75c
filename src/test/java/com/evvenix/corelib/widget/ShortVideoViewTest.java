package com.evvenix.corelib.widget;

import android.app.Activity;
import android.view.View;

import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.corelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoViewTest {

    @Test
    public void playsInlineFromItsCoverAndReturnsToItAtTheEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShortVideoView view = new ShortVideoView(activity);
        activity.setContentView(view);
        final VideoView video = (VideoView) view.findViewById(R.id.buffer);
        View cover = view.findViewById(R.id.cover);
        View playButton = view.findViewById(R.id.playBtn);
        View loading = view.findViewById(R.id.loading);

        view.setVideoUrl(videoFile("clip.mp4"));
        view.startPlayback();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, playButton.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(video::isPlaying);
        assertEquals(View.GONE, loading.getVisibility());

        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        assertTrue(video.isPlaying());

        view.pause();
        assertEquals(View.VISIBLE, cover.getVisibility());
        playButton.performClick();
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(video.isPlaying());

        advance(8200);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, playButton.getVisibility());
    }
}
