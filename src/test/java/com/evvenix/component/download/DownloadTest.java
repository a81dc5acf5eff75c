/*
 * Drives the downloader end to end under Robolectric. DownloadManager.INSTANCE queues and runs
 * tasks, DownloadTaskDatabase stores them, and the offline list, the manager screen and the local
 * player all read that shared state. One ApiServer serves the media for the whole class. A small
 * JDK HttpServer proxy can stall a transfer at 1000 bytes, which the tests use to pause, resume
 * and delete in the middle of a transfer. Every test starts with mounted storage and free space,
 * and ends by deleting all tasks so none is left for the next test.
 */
package com.evvenix.component.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.R;
import com.evvenix.anzoplayer.VideoPlayerLocal;
import com.evvenix.component.data.db.DownloadTaskDatabase;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.ui.activity.GameManagerActivity;
import com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity;
import com.evvenix.downloader.core.event.DownloadProgressEvent;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.anzoplayer.PlayerTestSupport.video;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoFile;
import static com.evvenix.anzoplayer.PlayerTestSupport.videoUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.open;

/**
 * Video downloads against the API server stand-in: the downloader, its store, the offline-video
 * list and the download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static ApiServer sServer;

    /**
     * Names of the limits reported, in the order the listener got them;
     * startDownloadReportsEachLimitToItsListener checks the whole sequence, and the first test
     * expects it empty.
     */
    private final List<String> limits = new ArrayList<String>();
    private final DownloadLimitListener limitListener = new DownloadLimitListener() {
        @Override
        public void onLimitNotWifi(DownloadItem item) {
            limits.add("wifi");
        }

        @Override
        public void onLimitStorageLow(DownloadItem item) {
            limits.add("storage");
        }

        @Override
        public void onLimitNetworkDisconnect(DownloadItem item) {
            limits.add("network");
        }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        sServer = ApiServer.startWithProjectData(new File("."));
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void mountStorage() {
        // Tests that unmount storage or zero the free space rely on this reset back to the normal
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpace(1000);
    }

    @After
    public void deleteTasks() {
        // Passes a copy of the task list rather than the manager's own list, then idles the main
        // looper so the work the deletion posts runs before the next test.
        DownloadManager.INSTANCE.deleteItems(new ArrayList<DownloadItem>(DownloadManager.INSTANCE.getAll()));
        idle();
    }

    private static void freeSpace(int blocks) {
        // The same count serves as total, free and available blocks for the external storage root,
        // so freeSpace(0) leaves no free space at all.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** A task added as TopicContent adds it. */
    private static DownloadItem add(String videoId, String url) {
        // Each task is built in sd quality, so its task id is the video id plus _sd, as
        // stored("d1_sd") shows.
        DownloadItem item = new DownloadItem();
        item.itemId = videoId;
        item.title = "视频" + videoId;
        item.setQuality("sd");
        // Any URL containing m3u8 gives 1 and any other URL gives 0; for example, v21_sd.m3u8
        // gives 1 and clip.mp4 gives 0.
        item.videoFormat = url.contains("m3u8") ? 1 : 0;
        item.url = url;
        DownloadManager.INSTANCE.addItem(item);
        return item;
    }

    private DownloadItem download(String videoId, String file) {
        final DownloadItem item = add(videoId, videoUrl(file));
        // Passing true lets the start go ahead off Wi-Fi; with false the same call reports the
        // wifi limit, as startDownloadReportsEachLimitToItsListener shows.
        DownloadManager.INSTANCE.startDownload(item, limitListener, true);
        // Blocks until the status reaches 3, the status that finished tasks show throughout these
        // tests.
        await(() -> item.status == 3);
        return item;
    }

    /** A task paused before it got any bytes. */
    private static DownloadItem paused(String videoId) {
        DownloadItem item = add(videoId, videoUrl("clip.mp4"));
        // Only the in-memory status is set and no transfer is started; 2 is the status that paused
        // tasks show elsewhere in these tests.
        item.status = 2;
        return item;
    }

    private static DownloadItem stored(String taskId) {
        // Scans every stored row, and returns null when none matches so that the delete tests can
        // assert a row is gone.
        for (DownloadItem item : DownloadTaskDatabase.queryAll()) {
            if (item.taskId.equals(taskId)) {
                return item;
            }
        }
        return null;
    }

    private static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static View row(ListView list, int position) {
        // populateItems lays out the adapter's rows so that getChildAt returns the view at that
        // position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static void back(Activity activity) {
        // Both key events are sent because Activity acts on Back at the up event, and only after
        // the down event started tracking it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, then idles so the work it posts
        // finishes before the asserts run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void downloadsAFileAndAPlaylistWithItsSegments() throws IOException {
        DownloadItem file = download("d1", "clip.mp4");
        // A plain file is saved under the task's savePath, named by the bare video id with no
        // extension.
        assertEquals(file.savePath + "/d1", file.getFilePath());
        assertArrayEquals(bytes(videoFile("clip.mp4")), bytes(file.getFilePath()));
        assertEquals(3, stored("d1_sd").status);
        // 4096 is the full size of clip.mp4, and the stored row records the finished state, not
        // only the in-memory item.
        assertEquals(4096, stored("d1_sd").downloadSize);

        DownloadItem playlist = download("d2", "v21_sd.m3u8");
        // A playlist is saved as the video id plus .m3u8, and rewritten so that it names its
        // segments 0.ts, 1.ts and so on beside it.
        assertEquals(playlist.savePath + "/d2.m3u8", playlist.getFilePath());
        String local = new String(bytes(playlist.getFilePath()), "UTF-8");
        assertTrue(local, local.startsWith("#EXTM3U") && local.contains("\n0.ts\n") && local.contains("\n1.ts\n"));
        assertArrayEquals(bytes(videoFile("seg_1.ts")), bytes(playlist.savePath + "/1.ts"));
        // The size counts segment bytes only: two segments of 1504 bytes give 3008.
        assertEquals(2 * 1504, playlist.downloadSize);
        // Both downloads ran with storage mounted and a network up, so no limit fired.
        assertTrue(limits.isEmpty());
    }

    @Test
    public void theOfflineListFromTheMenuShowsFinishedDownloadsNewestFirstAndPlaysThem() {
        download("d3", "v21_sd.m3u8");
        DownloadItem newest = download("d4", "clip.mp4");
        // The activity opens with no intent, and its menu is inflated by hand into a RoboMenu so
        // that the offline entry can be found and selected.
        MainActivity main = open(MainActivity.class, null);
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem entry = menu.findItem(R.id.menu_downloads);
        assertEquals("离线视频", entry.getTitle());
        main.onOptionsItemSelected(entry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoDownloadManagerFolderActivity offline = open(VideoDownloadManagerFolderActivity.class, intent);
        ListView list = (ListView) offline.findViewById(R.id.listview);
        // Newest first: d4 finished after d3, so d4 takes row 0.
        assertEquals(2, list.getCount());
        assertEquals("视频d4", text(row(list, 0), R.id.download_title));
        assertEquals("视频d3", text(row(list, 1), R.id.download_title));

        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(offline).getNextStartedActivity();
        assertEquals(VideoPlayerLocal.class.getName(), play.getComponent().getClassName());
        // Each task's savePath ends in a folder named after its task id, here d3_sd.
        assertTrue(play.getStringExtra("url").endsWith("/d3_sd/d3.m3u8"));
        shadowOf(list).performItemClick(0);
        play = shadowOf(offline).getNextStartedActivity();
        assertEquals(newest.savePath + "/d4", play.getStringExtra("url"));
        assertEquals("offline", play.getStringExtra("video_type"));
        assertEquals("d4", play.getStringExtra("itemid"));
        assertEquals("视频d4", play.getStringExtra("title"));
        final VideoPlayerLocal player = open(VideoPlayerLocal.class, play);
        await(() -> video(player).isPlaying());
    }

    @Test
    public void anEmptyOfflineListSaysSo() {
        VideoDownloadManagerFolderActivity offline = open(VideoDownloadManagerFolderActivity.class, null);
        View empty = offline.findViewById(R.id.download_folder_bgview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("还没有离线视频", text(empty, R.id.empty_text));
    }

    @Test
    public void theEntryRowOfUnfinishedDownloadsOpensTheManagerWithEveryTask() {
        download("d5", "clip.mp4");
        DownloadItem waiting = paused("d6");
        // Sizes are set in memory only; the entry row shows them in decimal kilobytes, so 1024
        // becomes 1.02 kB and 4096 becomes 4.10 kB.
        waiting.downloadSize = 1024;
        waiting.totalSize = 4096;
        VideoDownloadManagerFolderActivity offline = open(VideoDownloadManagerFolderActivity.class, null);
        ListView list = (ListView) offline.findViewById(R.id.listview);
        // Two rows appear: the finished d5, and one entry row that stands for the unfinished tasks
        // and is titled by their state.
        assertEquals(2, list.getCount());
        assertEquals("已暂停", text(row(list, 0), R.id.download_title));
        assertEquals("1.02 kB/4.10 kB", text(row(list, 0), R.id.download_size));

        // Clicking the entry row opens the manager, which lists finished and unfinished tasks
        // alike, finished first here.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(offline).getNextStartedActivity();
        GameManagerActivity manager = open(GameManagerActivity.class, intent);
        ListView tasks = (ListView) manager.findViewById(R.id.listview);
        assertEquals(2, tasks.getCount());
        assertEquals("视频d5", text(row(tasks, 0), R.id.download_title));
        assertEquals("已完成", text(row(tasks, 0), R.id.download_state));
        assertEquals("已暂停", text(row(tasks, 1), R.id.download_state));
    }

    /** Serves clip.mp4 through the stand-in, recording each Range; the first answer stops after 1000 bytes until released. */
    private static HttpServer stallingProxy(final List<String> ranges, final CountDownLatch release) throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // No executor is set, so handlers run on the server's single dispatch thread; while the
        // first reply waits on the latch, no other request is served.
        proxy.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Each request is fetched in full from the ApiServer with any Range passed on, so a
            // resumed request gets the bytes from its offset and the upstream status code.
            HttpURLConnection served = (HttpURLConnection) new URL(videoUrl("clip.mp4")).openConnection();
            if (range != null) {
                served.setRequestProperty("Range", range);
            }
            byte[] body = served.getInputStream().readAllBytes();
            // The declared length is the whole body even when only 1000 bytes are written, so the
            // client sees an unfinished transfer rather than a finished one.
            exchange.sendResponseHeaders(served.getResponseCode(), body.length);
            OutputStream out = exchange.getResponseBody();
            try {
                // Only the first request, which has no Range, is cut at 1000 bytes and held until
                // release is counted down; ranged requests get their whole body.
                out.write(body, 0, range == null ? 1000 : body.length);
                out.flush();
                if (range == null) {
                    release.await();
                }
                // Closing a reply that was cut short, or whose client has gone, can throw.
                exchange.close();
            } catch (Exception e) {
                // the cut-off answer
            }
        });
        proxy.start();
        return proxy;
    }

    @Test
    public void pauseAllStopsTheTransfersAndStartAllResumesFromTheBytesOnDisk() throws Exception {
        List<String> ranges = new CopyOnWriteArrayList<String>();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer proxy = stallingProxy(ranges, release);
        try {
            // Only d7 goes through the stalling proxy and d8 reads the ApiServer directly, so the
            // recorded ranges come from d7 alone.
            final DownloadItem running = add("d7", "http://localhost:" + proxy.getAddress().getPort() + "/clip.mp4");
            DownloadItem waiting = add("d8", videoUrl("clip.mp4"));
            DownloadManager.INSTANCE.startDownload(running, limitListener, true);
            DownloadManager.INSTANCE.startDownload(waiting, limitListener, true);
            // Waits until d7 holds the 1000 bytes that the proxy sends before it stalls.
            await(() -> running.downloadSize == 1000);
            GameManagerActivity manager = open(GameManagerActivity.class, null);
            ListView tasks = (ListView) manager.findViewById(R.id.listview);
            // d8 is still queued behind the stalled transfer, so its row reads 等待中.
            assertEquals("等待中", text(row(tasks, 1), R.id.download_state));

            manager.findViewById(R.id.all_pause).performClick();
            // The latch is released after pausing so the held reply can end; the 200 ms sleep
            // gives the transfer thread time to stop, and idle runs what it posted to the main
            // looper.
            release.countDown();
            Thread.sleep(200);
            idle();
            assertEquals(2, running.status);
            assertEquals(2, waiting.status);
            assertEquals(2, stored("d7_sd").status);
            // Pausing keeps the partial bytes and their count in both the file and the stored row,
            // while d8 never wrote a file.
            assertEquals(1000, stored("d7_sd").downloadSize);
            assertEquals(1000, new File(running.getFilePath()).length());
            assertFalse(new File(waiting.getFilePath()).exists());
            assertEquals("已暂停", text(row(tasks, 0), R.id.download_state));

            manager.findViewById(R.id.all_start).performClick();
            await(() -> running.status == 3 && waiting.status == 3);
            // d7's first request had no Range and its resumed request asked for bytes=1000-, so it
            // went on from the 1000 bytes on disk instead of starting over.
            assertEquals(Arrays.asList(null, "bytes=1000-"), ranges);
            assertArrayEquals(bytes(videoFile("clip.mp4")), bytes(running.getFilePath()));
            assertEquals("已完成", text(row(tasks, 0), R.id.download_state));
        } finally {
            // Counting down again frees a handler that is still waiting if an assert failed, and
            // stop(0) closes the proxy without a grace period.
            release.countDown();
            proxy.stop(0);
        }
    }

    @Test
    public void resumingOneTaskChecksTheNetworkTheStorageAndWifi() {
        final DownloadItem item = add("d9", videoUrl("v21_sd.m3u8"));
        // 3008 is the 2 × 1504 segment bytes that the v21 playlist came to in the first test.
        item.fileSize = 3008;
        item.status = 2;
        GameManagerActivity manager = open(GameManagerActivity.class, null);
        View row = row((ListView) manager.findViewById(R.id.listview), 0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network, kept so that it can be restored after the
        // no-network check.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();

        // With no active network, the click only shows a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row.performClick();
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // The network is back but the free blocks are zero, so the storage check stops the start
        // instead.
        freeSpace(0);
        row.performClick();
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());

        freeSpace(1000);
        row.performClick();
        // With space restored, the click opens a dialog, and the task stays paused until the
        // dialog's positive button is pressed.
        idle();
        assertEquals(2, item.status);
        confirm();
        await(() -> item.status == 3);
    }

    @Test
    public void startDownloadReportsEachLimitToItsListener() {
        DownloadItem item = add("d10", videoUrl("clip.mp4"));
        // The same task is started three times, and each start meets one limit: unmounted storage,
        // then false for the Wi-Fi flag on the default network, then no network at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DownloadManager.INSTANCE.startDownload(item, limitListener, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager.INSTANCE.startDownload(item, limitListener, false);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadManager.INSTANCE.startDownload(item, limitListener, true);
        assertEquals(Arrays.asList("storage", "wifi", "network"), limits);
    }

    @Test
    public void deletingOnTheOfflineListRemovesFilesAndRowsAndBackLeavesEditModeFirst() {
        DownloadItem done = download("d11", "clip.mp4");
        DownloadItem unfinished = paused("d12");
        VideoDownloadManagerFolderActivity offline = open(VideoDownloadManagerFolderActivity.class, null);
        // right_menu enters edit mode, and the first Back only leaves edit mode, hiding the bottom
        // buttons, without finishing.
        offline.findViewById(R.id.right_menu).performClick();
        back(offline);
        assertEquals(View.GONE, offline.findViewById(R.id.bottom_button_layout).getVisibility());
        assertFalse(offline.isFinishing());

        offline.findViewById(R.id.right_menu).performClick();
        offline.findViewById(R.id.all_selected).performClick();
        // Select-all marks both list rows, the finished d11 and the entry row for d12, so the
        // button reads 删除(2).
        assertEquals("删除(2)", ((TextView) offline.findViewById(R.id.select_delete)).getText().toString());
        offline.findViewById(R.id.select_delete).performClick();
        // idle lets the delete click build its confirmation dialog before confirm presses its
        // button.
        idle();
        confirm();
        assertFalse(new File(done.savePath).exists());
        assertNull(stored("d11_sd"));
        assertNull(stored("d12_sd"));
        // The unfinished task's in-memory item ends at status 999 once deleted, as the running
        // item does in the manager test.
        assertEquals(999, unfinished.status);
        assertTrue(DownloadManager.INSTANCE.getAll().isEmpty());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.download_folder_bgview).getVisibility());
        // Out of edit mode and with the list empty, Back now finishes the screen.
        back(offline);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void deletingInTheManagerStopsTheTransferAndLeavesTheEmptyText() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer proxy = stallingProxy(new CopyOnWriteArrayList<String>(), release);
        try {
            final DownloadItem running = add("d13", "http://localhost:" + proxy.getAddress().getPort() + "/clip.mp4");
            DownloadManager.INSTANCE.startDownload(running, limitListener, true);
            await(() -> running.downloadSize == 1000);
            GameManagerActivity manager = open(GameManagerActivity.class, null);
            manager.findViewById(R.id.right_menu).performClick();
            // In edit mode, a row click selects d13 for deletion.
            row((ListView) manager.findViewById(R.id.listview), 0).performClick();
            manager.findViewById(R.id.select_delete).performClick();
            idle();
            confirm();
            // The proxy still holds the transfer when the delete is confirmed; releasing it
            // afterwards checks that a late end of transfer does not bring the task back.
            release.countDown();
            Thread.sleep(200);
            idle();
            assertEquals(999, running.status);
            assertFalse(new File(running.savePath).exists());
            assertNull(stored("d13_sd"));
            View empty = manager.findViewById(R.id.download_manager_bgview);
            assertEquals("视频已全部删除", text(empty, R.id.empty_text));
            // Once nothing is left, the title bar's back target finishes the screen.
            manager.findViewById(R.id.title).performClick();
            assertTrue(manager.isFinishing());
        } finally {
            release.countDown();
            proxy.stop(0);
        }
    }

    @Test
    public void aDeletedDownloadIgnoresLateEventsAndIsFinishedAgainWhenDownloadedAgain() {
        DownloadManager.INSTANCE.deleteItem(download("d16", "clip.mp4"));
        // Events for the deleted task id d16_sd, with a null second argument and zero counts, are
        // fed straight to the info manager as late downloader events.
        DownloadProgressEvent late = new DownloadProgressEvent("d16_sd", null, 0, 0);
        VideoDownloadInfoManager.getInstance().onTaskProgress(late);
        VideoDownloadInfoManager.getInstance().onTaskCompleted(late);
        // Arrays.asList(download(...)) is evaluated before getCompletedItems(), so the expected
        // list holds only the new item; the late events neither kept the deleted one nor stopped
        // the new task from finishing.
        assertEquals(Arrays.asList(download("d16", "clip.mp4")), DownloadManager.INSTANCE.getCompletedItems());
    }

    @Test
    public void storedTasksComeBackAfterARestartAndAWaitingOnePaused() throws Exception {
        download("d14", "clip.mp4");
        add("d15", videoUrl("clip.mp4"));
        // Calls the private no-arg constructor to build a second VideoDownloadInfoManager, as a
        // restart of the app would.
        Constructor<VideoDownloadInfoManager> restart = VideoDownloadInfoManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        VideoDownloadInfoManager restarted = restart.newInstance();
        assertEquals(3, restarted.getTask("d14_sd").status);
        // d15 was added but never started, and it comes back with status 2 and first among the
        // unfinished tasks.
        assertEquals(2, restarted.getTask("d15_sd").status);
        assertEquals("d15_sd", restarted.getUnfinishedTasks().get(0).taskId);
    }
}
