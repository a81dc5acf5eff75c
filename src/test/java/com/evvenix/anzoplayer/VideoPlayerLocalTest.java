/*
 * Plays offline copies in VideoPlayerLocal, opened with video_type "offline" and a local path
 * under stubs/server/videos. The tests drive the controller's play button, seek bar, quality
 * dialog and back button. They also check the saved position, which lives in the PLAY_SETTING
 * preferences under the item id "v21". Time passes only through advance on the main looper, so
 * positions hold to within 100 ms.
 */
package com.evvenix.anzoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.evvenix.anzoplayer.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.playSettings;
import static com.evvenix.anzoplayer.PlayerTestSupport.start;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.video;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerLocalTest {

    private VideoPlayerLocal startDownload(String file) {
        return start(VideoPlayerLocal.class, "url", videoFile(file), "video_type", "offline", "itemid", "v21", "title", "技能演示");
    }

    @Test
    public void playsADownloadedPlaylistWithItsController() {
        VideoPlayerLocal player = startDownload("v21_sd.m3u8");
        final VideoView video = video(player);
        await(video::isPlaying);
        // No load rate is shown for a local file.
        assertEquals(View.GONE, player.findViewById(R.id.load_rate).getVisibility());
        assertEquals("技能演示", text(player, R.id.controller_title));

        advance(2000);
        player.findViewById(R.id.controller_play).performClick();
        // The position is frozen at the pause; advancing 1000 ms more must leave it unchanged.
        long paused = video.getCurrentPosition();
        advance(1000);
        assertFalse(video.isPlaying());
        assertEquals(paused, video.getCurrentPosition());
        player.findViewById(R.id.controller_play).performClick();
        assertTrue(video.isPlaying());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.controller_seek);
        // The listener is called directly, as if the user dragged the bar to 6000 with fromUser
        // true; the video then sits near 6000 ms, so progress counts milliseconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6000, true);
        assertEquals(6000, video.getCurrentPosition(), 100);

        player.findViewById(R.id.controller_quality).performClick();
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        // The offline copy offers no hd choice, and OK leaves playback running.
        assertFalse(quality.findViewById(R.id.quality_hd).isEnabled());
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(video.isPlaying());

        player.findViewById(R.id.controller_back).performClick();
        assertTrue(player.isFinishing());
        // Leaving by back saves the current position, about 6000 ms, under the item id.
        assertEquals(6000, playSettings().getLong("v21", 0), 100);
    }

    @Test
    public void theLibraryCheckResultAfterTheViewsAreBuiltKeepsThem() {
        VideoPlayerLocal player = startDownload("v21_sd.m3u8");
        final VideoView video = video(player);
        await(video::isPlaying);
        // Arrives after the views are built; assertSame shows the VideoView was not rebuilt.
        player.onActivityResult(103, Activity.RESULT_OK, null);
        assertSame(video, video(player));
    }

    @Test
    public void resumesTheSavedPositionAndForgetsItAtTheEnd() {
        // 4000 ms is saved before start, so playback must begin there.
        playSettings().edit().putLong("v21", 4000).commit();
        VideoPlayerLocal player = startDownload("v21_sd.m3u8");
        final VideoView video = video(player);
        await(video::isPlaying);
        assertEquals(4000, video.getCurrentPosition(), 100);

        // 4000 + 6000 reaches the 10000 ms end: the player finishes itself and resets the saved
        // position to 0, with a default of -1 so that a removed key would fail.
        advance(6000);
        assertTrue(player.isFinishing());
        assertEquals(0, playSettings().getLong("v21", -1));
    }

    @Test
    public void aFileThatCannotBeOpenedShowsTheExpiredDialog() {
        // No such file exists, so the player shows the expired dialog instead of playing, and
        // await waits for it.
        startDownload("deleted.m3u8");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该视频源地址已失效，我们会尽快处理，请您稍后再尝试播放",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
