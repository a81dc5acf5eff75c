package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvenix.anzoplayer.PlayerTestSupport.open;

/** Posting a topic with pictures from the chooser against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicSendActivityTest {

    /**
     * Started once for the class, so every test shares its users and topics along with whatever
     * earlier tests posted to it.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerTestSupport.start("{'users': [{'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann'}],"
                + " 'topics': [{'id': '1', 'user_id': '2', 'title': 'old'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Two pictures on the device's storage: wide.png (240 px wide) and, newer, small.png (96 px). */
    @Before
    public void pictures() throws Exception {
        // Clears the posting limit before each test, so a post made by an earlier test never makes
        // this test's first post wait.
        SendTimeLimitHelper.getInstance().resetLimitTime(0);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
        camera.mkdirs();
        File wide = new File(camera, "wide.png");
        // REPLACE_EXISTING restores the real image before each test, even after a test has
        // overwritten small.png with one byte.
        Files.copy(new File("stubs/server/images/pic_1.png").toPath(), wide.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Dates wide.png in the past so small.png is the newer file. The chooser then lists
        // small.png at position 0 and wide.png at position 1, which the width checks below rely
        // on.
        wide.setLastModified(1000000000000L);
        Files.copy(new File("stubs/server/images/avatar_1.png").toPath(), new File(camera, "small.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Opens the chooser from the picture button, checks the pictures at positions, confirms and hands its answer back. */
    private static void choose(TopicSendActivity send, int... positions) {
        send.findViewById(R.id.menu_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(send).getNextStartedActivityForResult();
        PhotoChooseActivity chooser = open(PhotoChooseActivity.class, request.intent);
        final GridView grid = (GridView) chooser.findViewById(R.id.photo_grid);
        // The chooser lists pictures asynchronously, and clicks made before both appear would
        // select nothing.
        await(() -> grid.getAdapter().getCount() == 2);
        for (int position : positions) {
            // The order of these clicks is the order chosen, and that order is kept through to
            // upload.
            grid.performItemClick(null, position, position);
        }
        shadowOf(chooser).clickMenuItem(R.id.menu_photo_done);
        // The chooser's result is handed back by hand, because finishing one activity does not
        // deliver it to the other here.
        shadowOf(send).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static void post(TopicSendActivity send, String title) {
        ((EditText) send.findViewById(R.id.topic_title)).setText(title);
        shadowOf(send).clickMenuItem(R.id.menu_send);
    }

    private static String count(Activity send) {
        return ((TextView) send.findViewById(R.id.image_count)).getText().toString();
    }

    /** The square's first page as the server answers it. */
    private static TopicBean newestInTheSquare() {
        ServerTestSupport.Recorder recorder = new ServerTestSupport.Recorder();
        TopicDao dao = new TopicDao(RuntimeEnvironment.getApplication());
        dao.setListener(recorder);
        // lastId 0 with page 1 asks for the newest page.
        dao.getSquareList(params("params[lastId]", "0"), 1, false);
        return ((TopicListBean) recorder.success()).getItem(0);
    }

    /** The first topic of the square, MainActivity's second tab. */
    private static TopicBean newestInTheSquare(MainActivity main) {
        main.findViewById(R.id.tab_square).performClick();
        idle();
        ViewGroup content = main.findViewById(R.id.main_content);
        // The square's page is the second child of main_content.
        ListView list = ((PullToRefreshListView) content.getChildAt(1).findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits until there is at least one real row beyond the header and footer rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return (TopicBean) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    private static Intent fromTheMenu(MainActivity main) {
        // Builds and drives the options menu directly, then returns the Intent that the send-topic
        // item started.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_send_topic));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fromTheMenuAUserPostsATopicWithAChosenPictureAndItComesFirstInTheSquare() {
        MainActivity main = open(MainActivity.class, new Intent());
        login("ann", "a");
        TopicSendActivity send = open(TopicSendActivity.class, fromTheMenu(main));
        choose(send, 1, 0);
        assertEquals("2", count(send));
        GridView pictures = (GridView) send.findViewById(R.id.tool_bar_pictures);
        // Two chosen pictures take three cells.
        assertEquals(3, pictures.getAdapter().getCount());
        // Deletes the first chosen picture, which leaves a count of 1.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.tool_bar_delete).performClick();
        assertEquals("1", count(send));

        send.findViewById(R.id.menu_emoticon).performClick();
        GridView emoticons = (GridView) send.findViewById(R.id.tool_bar_emoticons);
        // The emoticon at position 6 becomes the whole content, shown as 👍 in the check below.
        emoticons.performItemClick(null, 6, 6);
        post(send, "新帖");
        await(send::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        TopicBean topic = newestInTheSquare(main);
        // Title, content and image count are joined in one string so a single failure shows all
        // three.
        assertEquals("新帖 👍 1", topic.getTitle() + " " + topic.getContent() + " " + topic.getImage_count());

        // Once logged out, the same menu item leads to the login page instead of the send page.
        AccountManager.getInstance().getSession().logout();
        assertEquals(LoginActivity.class.getName(), fromTheMenu(main).getComponent().getClassName());
    }

    @Test
    public void aPictureThatCannotBeReadIsToldAndDeletingItCompressesTheRest() throws Exception {
        // A one-byte small.png cannot be decoded, so compressing it fails.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/small.png").toPath(), new byte[] {1});
        TopicSendActivity send = open(TopicSendActivity.class, new Intent());
        // Position 0 is the unreadable small.png, so it is chosen first.
        choose(send, 0, 1);
        assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast());
        // Cleared so that the count below covers only toasts shown after the deletion.
        ShadowToast.reset();
        GridView pictures = (GridView) send.findViewById(R.id.tool_bar_pictures);
        // Deleting the unreadable picture recompresses the rest, and no failure toast may follow.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.tool_bar_delete).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void picturesGoUpInTheOrderChosenAndTheNextPostWaitsOutTheLimit() throws Exception {
        login("ann", "a");
        TopicSendActivity send = open(TopicSendActivity.class, new Intent());
        choose(send, 1, 0);
        post(send, "two");
        await(send::isFinishing);
        List<String> urls = newestInTheSquare().getImage_urls();
        // Widths identify the files: wide.png (240) was chosen first, so it must be the first URL.
        assertEquals(240, ImageIO.read(new URL(urls.get(0))).getWidth());
        assertEquals(96, ImageIO.read(new URL(urls.get(1))).getWidth());

        TopicSendActivity next = open(TopicSendActivity.class, new Intent());
        post(next, "soon");
        // A second post inside the limit is refused and the page stays open.
        assertEquals("发表太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Moving the clock on 30 s is enough for the limit to pass.
        advance(30000);
        post(next, "later");
        await(next::isFinishing);
        assertEquals("later", newestInTheSquare().getTitle());
    }

    @Test
    public void anEmptyTitleIsRefusedAndLeavingWithInputAsksFirst() {
        login("ann", "a");
        TopicSendActivity send = open(TopicSendActivity.class, new Intent());
        ((EditText) send.findViewById(R.id.status_new_content)).setText("text");
        // Only a space in the title counts as empty. The filled-in content is what makes leaving
        // ask first.
        post(send, " ");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        // With input present, back opens a dialog instead of finishing. Only its positive button
        // closes the page.
        send.onBackPressed();
        idle();
        assertFalse(send.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(send.isFinishing());
    }
}
