/*
 * Exercises VideoOldPlayer through its intent extras and its controller views. The player is
 * checked when falling back between qualities, when keeping its position across a source change or
 * an activity result, when loading m3u8 playlists over HTTP, and when setting its result after an
 * error report. Local cases point the url extras at files under stubs/server/videos. HTTP cases
 * start ApiServer and stop it in finally. Positions move only through advance on the main looper
 * and are compared within 100 ms.
 */
package com.evvenix.anzoplayer;

import android.app.Activity;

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
import static com.evvenix.anzoplayer.PlayerTestSupport.chooseHd;
import static com.evvenix.anzoplayer.PlayerTestSupport.playSettings;
import static com.evvenix.anzoplayer.PlayerTestSupport.start;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.video;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoFile;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoOldPlayerTest {

    /**
     * Launches item v21 with sd and hd files; shd_url is a file path only when a name is given,
     * and otherwise the extra is put as null.
     */
    private static VideoOldPlayer startOld(String shdFile) {
        return start(VideoOldPlayer.class, "itemid", "v21", "title", "技能演示", "url", videoFile("v21_sd.m3u8"),
                "hd_url", videoFile("v21_hd.m3u8"), "shd_url", shdFile == null ? null : videoFile(shdFile));
    }

    @Test
    public void aMissingShdSourceFallsBackToHd() {
        // Saved before start so the player opens on super-HD. "deleted.m3u8" is expected to be
        // missing, so the player must switch to hd, say so in a toast and mark the title 【高清】.
        playSettings().edit().putString("DEFAULT_TYPE", "shd").commit();
        VideoOldPlayer player = startOld("deleted.m3u8");
        final VideoView video = video(player);
        await(video::isPlaying);
        assertEquals("该视频的超清源失效，正在为您切换高清源", ShadowToast.getTextOfLatestToast());
        assertEquals("技能演示 【高清】", text(player, R.id.controller_title));
    }

    @Test
    public void switchingQualityKeepsThePosition() {
        VideoOldPlayer player = startOld(null);
        final VideoView video = video(player);
        await(video::isPlaying);
        // Three seconds of looper time are played, so the position to keep is about 3000 ms.
        advance(3000);

        chooseHd(player);
        assertEquals("技能演示 【高清】", text(player, R.id.controller_title));
        await(video::isPlaying);
        // The hd source must resume near 3000 ms rather than at 0.
        assertEquals(3000, video.getCurrentPosition(), 100);
    }

    @Test
    public void theLibraryCheckResultAfterSetUpKeepsPlaying() {
        VideoOldPlayer player = startOld(null);
        final VideoView video = video(player);
        await(video::isPlaying);
        advance(3000);
        // Request code 103 with RESULT_OK arrives after playback is set up; the position check
        // shows playback was not restarted.
        player.onActivityResult(103, Activity.RESULT_OK, null);
        assertEquals(3000, video.getCurrentPosition(), 100);
    }

    @Test
    public void aPlaylistUrlIsLoadedAndPlayed() throws Exception {
        ApiServer server = ApiServer.startWithProjectData(new File("."));
        try {
            VideoOldPlayer player = start(VideoOldPlayer.class, "itemid", "v21", "title", "技能演示",
                    "url", videoUrl("v21_sd.m3u8"), "play_switch", "1");
            final VideoView video = video(player);
            await(video::isPlaying);
            // 10000 ms is the length of the v21_sd playlist served over HTTP, so it was fetched
            // and parsed.
            assertEquals(10000, video.getDuration());
        } finally {
            server.stop();
        }
    }

    @Test
    public void switchingQualityLoadsTheNewPlaylistToo() throws Exception {
        ApiServer server = ApiServer.startWithProjectData(new File("."));
        try {
            VideoOldPlayer player = start(VideoOldPlayer.class, "itemid", "v21", "title", "技能演示", "url",
                    videoUrl("v21_sd.m3u8"), "hd_url", videoUrl("v21_hd.m3u8"), "play_switch", "1");
            await(video(player)::isPlaying);
            chooseHd(player);
            // Two .m3u8 files in the cache directory mean the hd playlist was fetched as well as
            // the sd one. If list returns null, the condition throws, and await tries it again
            // until the time limit.
            await(() -> player.getCacheDir().list((folder, name) -> name.endsWith(".m3u8")).length == 2);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aReportedErrorIsTheResultOnExit() {
        VideoOldPlayer player = startOld(null);
        player.findViewById(R.id.controller_feedback).performClick();
        // Item 1 is the second entry of the feedback dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("已收到您的视频报错反馈，我们会进行核实处理，谢谢", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.controller_back).performClick();
        assertTrue(player.isFinishing());
        // Leaving after that report sets result code 2.
        assertEquals(2, shadowOf(player).getResultCode());
    }
}
