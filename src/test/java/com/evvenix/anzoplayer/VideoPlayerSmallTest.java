/*
 * Runs VideoPlayerSmall against ApiServer: the clip.mp4 url, the init layout shown until playback
 * begins, the quality dialog with its default checkbox, and the state left when a clip ends. Each
 * test starts the server first and stops it in finally. Loading waits a second of looper time, so
 * each test advances 1000 ms before awaiting playback.
 */
package com.evvenix.anzoplayer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.anzoplayer.PlayerTestSupport.playSettings;
import static com.evvenix.anzoplayer.PlayerTestSupport.start;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.video;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerSmallTest {

    @Test
    public void playsItsUrlASecondAfterStartAndStoresTheChosenDefault() throws Exception {
        ApiServer server = ApiServer.startWithProjectData(new File("."));
        try {
            VideoPlayerSmall player = start(VideoPlayerSmall.class, "itemid", "v22", "title", "实战",
                    "url", videoUrl("clip.mp4"), "hd_url", videoUrl("v21_hd.m3u8"));
            final VideoView video = video(player);
            idle();
            // Before that second passes, the init layout is still showing.
            assertEquals(View.VISIBLE, player.findViewById(R.id.init_layout).getVisibility());
            advance(1000);
            await(video::isPlaying);
            assertEquals(View.GONE, player.findViewById(R.id.init_layout).getVisibility());
            // clip.mp4 lasts 8000 ms and the hd playlist 10000 ms, so the duration shows which
            // source is playing.
            assertEquals(8000, video.getDuration());

            player.findViewById(R.id.controller_quality).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((RadioGroup) dialog.findViewById(R.id.quality_group)).check(R.id.quality_hd);
            ((CheckBox) dialog.findViewById(R.id.quality_default)).setChecked(true);
            // With quality_default checked, OK also stores "hd" as DEFAULT_TYPE in PLAY_SETTING.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("hd", playSettings().getString("DEFAULT_TYPE", ""));
            // The new source again loads after a second of looper time.
            advance(1000);
            await(video::isPlaying);
            assertEquals("实战 【高清】", text(player, R.id.controller_title));
            assertEquals(10000, video.getDuration());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theEndLeavesTheControllerReadyToPlayAgain() throws Exception {
        ApiServer server = ApiServer.startWithProjectData(new File("."));
        try {
            VideoPlayerSmall player = start(VideoPlayerSmall.class, "itemid", "v22", "title", "实战", "url", videoUrl("clip.mp4"));
            final VideoView video = video(player);
            advance(1000);
            await(video::isPlaying);
            // 8000 ms of looper time reaches the end of clip.mp4.
            advance(8000);
            assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
            // The end keeps the activity open, shows "播放结束" and sets the play button to "播放".
            assertFalse(player.isFinishing());
            assertTrue(player.findViewById(R.id.controller_play).isShown());
            assertEquals("播放", text(player, R.id.controller_play));

            player.findViewById(R.id.controller_play).performClick();
            assertTrue(video.isPlaying());
            // Playing again restarts from the beginning, within 100 ms.
            assertEquals(0, video.getCurrentPosition(), 100);
        } finally {
            server.stop();
        }
    }
}
