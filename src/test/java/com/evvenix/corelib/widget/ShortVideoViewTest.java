/*
 * Checks ShortVideoView's inline playback under Robolectric: a cover and a play button over a
 * VideoView, a loading view while it prepares, and the return to the cover when playback pauses or
 * ends. The tests find the child views by id and drive them by clicks, by the view's own pause and
 * resume, by its onInfo buffering callbacks and by the test clock.
 */
package com.evvenix.corelib.widget;

import android.app.Activity;
import android.view.View;

import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.corelib.R;

import io.vov.vitamio.MediaPlayer;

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

    /** A ShortVideoView on a screen, set to the MP4 file of the server stand-in. */
    private static ShortVideoView onScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShortVideoView view = new ShortVideoView(activity);
        activity.setContentView(view);
        // videoFile gives the clip's local path, so no server is needed.
        view.setVideoUrl(videoFile("clip.mp4"));
        return view;
    }

    @Test
    public void playsInlineFromItsCoverAndReturnsToItAtTheEnd() {
        ShortVideoView view = onScreen();
        final VideoView video = (VideoView) view.findViewById(R.id.buffer);
        View cover = view.findViewById(R.id.cover);
        View playButton = view.findViewById(R.id.playBtn);
        View loading = view.findViewById(R.id.loading);

        view.startPlayback();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, playButton.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(video::isPlaying);
        assertEquals(View.GONE, loading.getVisibility());

        // A tap on the playing video pauses it and shows the play button, and a tap on that button
        // resumes playback.
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        assertTrue(video.isPlaying());

        // Unlike the tap, view.pause also brings back the cover, and the play button hides it
        // again.
        view.pause();
        assertEquals(View.VISIBLE, cover.getVisibility());
        playButton.performClick();
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(video.isPlaying());

        // 8.2 seconds of test clock take playback past the clip's end, which restores the cover
        // and the play button.
        advance(8200);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, playButton.getVisibility());
    }

    @Test
    public void aPauseWhileBufferingHoldsUntilResumed() {
        ShortVideoView view = onScreen();
        final VideoView video = (VideoView) view.findViewById(R.id.buffer);
        view.startPlayback();
        await(video::isPlaying);

        // A pause that comes while buffering has to hold when buffering ends, until resume is
        // called.
        view.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        view.pause();
        view.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(video.isPlaying());
        view.resume();
        await(video::isPlaying);
    }
}
