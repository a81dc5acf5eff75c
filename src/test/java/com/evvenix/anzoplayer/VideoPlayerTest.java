/*
 * Runs the VideoPlayer activity under Robolectric against a local ApiServer built from the
 * project's data. A new server is made for each test because one test stops it and starts another.
 * Each test sets or skips the preferred quality, starts the player for one item, and waits through
 * the PlayerTestSupport helpers until the VideoView plays. It then checks the status text, the
 * title with its quality tag, or the result the player hands back when it leaves.
 */
package com.evvenix.anzoplayer;

import android.app.Activity;

import com.evvenix.anzoplayer.widget.VideoView;
import com.evvenix.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.playSettings;
import static com.evvenix.anzoplayer.PlayerTestSupport.start;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Not final, because the failed-request test swaps in a fresh server and stopServer must stop
     * whichever instance is current.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.startWithProjectData(new File("."));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks that the player is closing with result code 102 and a video_error extra of 101; the
     * default of 0 makes a missing extra fail too.
     */
    private static void assertResult(Activity player) {
        ShadowActivity shadow = shadowOf(player);
        assertTrue(player.isFinishing());
        assertEquals(102, shadow.getResultCode());
        assertEquals(101, shadow.getResultIntent().getIntExtra("video_error", 0));
    }

    @Test
    public void playsTheDefaultQualityThatTheServerGivesAndReturnsOnBack() {
        // commit() writes the preference synchronously, so the player already sees hd when it
        // starts.
        playSettings().edit().putString("DEFAULT_TYPE", "hd").commit();
        VideoPlayer player = start(VideoPlayer.class, "itemid", "v21", "title", "技能演示");
        final VideoView video = video(player);
        await(video::isPlaying);
        assertTrue(text(player, R.id.player_init).contains("【完成】\n清晰度检测：高清"));
        assertEquals("技能演示 【高清】", text(player, R.id.controller_title));

        player.findViewById(R.id.controller_back).performClick();
        assertResult(player);
    }

    @Test
    public void aBrokenSourceStepsDownAndTheEndReturnsTheResult() {
        playSettings().edit().putString("DEFAULT_TYPE", "shd").commit();
        VideoPlayer player = start(VideoPlayer.class, "itemid", "v23", "title", "通关");
        final VideoView video = video(player);
        await(video::isPlaying);
        // v23 has no working shd source, so the player warns in a toast and falls back to hd,
        // which the title then shows.
        assertEquals("该视频的超清源失效，正在为您切换高清源", ShadowToast.getTextOfLatestToast());
        assertEquals("通关 【高清】", text(player, R.id.controller_title));

        // Moves the test clock 10 seconds on, past the end of the clip, so reaching the end
        // returns the same result that Back does.
        advance(10000);
        assertResult(player);
    }

    @Test
    public void aFailedRequestShowsTheErrorAndTheRetryIconAsksAgain() throws Exception {
        // With no server the address request fails, and the init text reports the failure.
        server.stop();
        VideoPlayer player = start(VideoPlayer.class, "itemid", "v22", "title", "实战");
        await(() -> text(player, R.id.player_init).contains("获取视频地址失败"));

        // A new server on the same data lets the retry click fetch the address again and start
        // playing.
        server = ApiServer.startWithProjectData(new File("."));
        player.findViewById(R.id.retry_icon).performClick();
        final VideoView video = video(player);
        await(video::isPlaying);
    }
}
