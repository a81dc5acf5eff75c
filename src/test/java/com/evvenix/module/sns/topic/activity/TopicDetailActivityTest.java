/*
 * Exercises the topic screen under Robolectric against a local API server seeded once per class
 * with three users, six topics and four replies on topic 1. Helpers build TopicDetailActivity from
 * an intent and wait for its title view. They then unwrap its list to the CommentsListAdapter to
 * read comments and render rows. Network type is set through the ConnectivityManager shadow before
 * the video tests, since playback off wifi asks first. Downloads live in the DownloadManager
 * singleton across tests, so dropDownloads empties it after each one.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.component.download.DownloadManager;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity;
import com.evvenix.corelib.ui.WebPlayActivity;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.adapter.CommentsListAdapter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.chooseHd;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.anzoplayer.PlayerTestSupport.playSettings;
import static com.evvenix.anzoplayer.PlayerTestSupport.video;
import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic screen against the API server stand-in: reading, paging, replies, votes, deletes, links and the topic video. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Video fields shared by topics 2 and 3; only an sd URL and size are listed.
        String video = "'image_url': 'video_1.png', 'video_width': '640', 'video_height': '360', 'source_site': '爱拍', 'source_url': 'clip.mp4',"
                + " 'video_urls': {'sd': 'clip.mp4'}, 'video_sizes': {'sd': '4096'}";
        // list_size 2 gives comment pages of two. Topic 1's body holds one picture and three
        // links: to topic 2, to a web page and to user 3. Topic 5's body names video v9, while its
        // only video is v3, whose hd URL is empty and whose shd URL names a missing file. Topic 6
        // has both sd and hd.
        sServer = ServerTestSupport.start("{'list_size': 2, 'users': [{'user_id': '1', 'username': 'admin', 'password': 'a', 'is_admin': '1', 'nickName': 'Admin'},"
                + " {'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann'}, {'user_id': '3', 'username': 'bob', 'password': 'b', 'nickName': 'Bob'}],"
                + " 'topics': [{'id': '1', 'user_id': '2', 'title': 'T1', 'images': ['pic_5.png'], 'content': '读<a href=\\\"\\\" data-type=\\\"topic\\\" data-id=\\\"2\\\">规则</a>"
                + "<a href=\\\"http://x.cn\\\">官网</a><a href=\\\"\\\" data-type=\\\"user\\\" data-id=\\\"3\\\">Bob</a>'},"
                + " {'id': '2', 'user_id': '3', 'title': 'T2', 'videos': [{'id': 'v1', 'title': 'V1', 'video_type': 'video', " + video + "}]},"
                + " {'id': '3', 'user_id': '3', 'title': 'T3', 'videos': [{'id': 'v2', 'video_type': 'link', " + video + "}]},"
                + " {'id': '4', 'user_id': '2', 'title': 'T4'}, {'id': '5', 'user_id': '3', 'title': 'T5', 'content': '<img data-type=\\\"video\\\" data-id=\\\"v9\\\">',"
                + " 'videos': [{'id': 'v3', 'video_type': 'video', 'video_urls': {'sd': 'clip.mp4', 'hd': '', 'shd': 'gone.mp4'}}]},"
                + " {'id': '6', 'user_id': '3', 'title': 'T6', 'videos': [{'id': 'v4', 'video_type': 'video', 'video_urls': {'sd': 'clip.mp4', 'hd': 'clip.mp4'}}]}],"
                + " 'replies': [" + comment("11", "3", "0", "2") + ", " + comment("12", "2", "0", "3") + ", " + comment("13", "3", "0", "4")
                + ", " + comment("21", "2", "11", "2") + "]}");
    }

    private static String comment(String id, String user, String parent, String floor) {
        // Every reply belongs to topic 1 and starts with good_count 2. Parent "0" makes a reply
        // top-level, so 11, 12 and 13 sit at floors 2, 3 and 4, and 21 answers 11.
        return "{'id': '" + id + "', 'user_id': '" + user + "', 'topic_id': '1', 'parent_id': '" + parent + "', 'floor': '" + floor
                + "', 'content': 'c" + id + "', 'create_time': '2024-05-01 10:00:00', 'good_count': 2}";
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void dropDownloads() {
        // Deletes from a list of every item copied here, then idles so the deletion's queued work
        // finishes before the next test.
        DownloadManager.INSTANCE.deleteItems(new ArrayList<DownloadItem>(DownloadManager.INSTANCE.getAll()));
        idle();
    }

    private static TopicDetailActivity open(Intent intent) {
        // setup runs create, start and resume; the title view appears only once the topic has
        // loaded, which is what the await waits for.
        final TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        await(() -> detail.findViewById(R.id.topic_titile) != null);
        return detail;
    }

    private static TopicDetailActivity open(String topicId) {
        return open(new Intent().putExtra("topic_id", topicId));
    }

    private static ListView list(Activity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static CommentsListAdapter adapter(Activity detail) {
        // Counts on this unwrapped adapter exclude header and footer views, unlike those on the
        // list's own adapter.
        return (CommentsListAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
    }

    private static CommentBean comment(Activity detail, int position) {
        return adapter(detail).getList().get(position);
    }

    private static View row(Activity detail, int position) {
        return adapter(detail).getView(position, null, list(detail));
    }

    /** Scrolls down the list, its pages coming as the last row shows, until it holds count comments. */
    private static void scrollTo(final Activity detail, final int count) {
        // Each poll scrolls 300 px so that the next page loads as the last row shows; count is of
        // comments alone.
        await(() -> {
            list(detail).scrollListBy(300);
            return adapter(detail).getCount() == count;
        });
    }

    private static void send(Activity detail, String text) {
        ((TextView) detail.findViewById(R.id.reply_input)).setText(text);
        // The reply goes to whichever target the last tapped row set, which the input hint shows.
        detail.findViewById(R.id.reply_send).performClick();
    }

    private static String hint(Activity detail) {
        return ((TextView) detail.findViewById(R.id.reply_input)).getHint().toString();
    }

    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as active, with subtype 0 and available set
        // to true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void readsTheTopicPagesItsCommentsByFloorAndReturnsPos() {
        // pos is passed through and returned in the result intent when the screen is left.
        final TopicDetailActivity detail = open(new Intent().putExtra("topic_id", "1").putExtra("pos", 5));
        assertEquals("T1", ((TextView) detail.findViewById(R.id.topic_titile)).getText().toString());
        // Two pages of two bring in the three top-level comments; 21 is nested under 11 and is not
        // a row of its own.
        scrollTo(detail, 3);
        // Row 2 is comment 13, at floor 4.
        assertEquals("4楼", ((TextView) row(detail, 2).findViewById(R.id.floor)).getText().toString());
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(5, shadowOf(detail).getResultIntent().getIntExtra("pos", 0));

        // mLastFloor 3 loads only comments above floor 3, so comment 13 at floor 4 is the only
        // row.
        final TopicDetailActivity later = open(new Intent().putExtra("topic_id", "1").putExtra("mLastFloor", "3"));
        await(() -> adapter(later).getCount() == 1);
        assertEquals("4", comment(later, 0).getFloor());
    }

    @Test
    public void votesRepliesToTheTopicACommentAndAReplyAndDeletesItsOwn() {
        login("ann", "a");
        final TopicDetailActivity detail = open("1");
        scrollTo(detail, 3);
        // Voting sets is_up to "1" and raises good_count from 2 to 3.
        row(detail, 0).findViewById(R.id.topic_up_count).performClick();
        await(() -> "1".equals(comment(detail, 0).getIs_up()));
        assertEquals("3", comment(detail, 0).getGood_count());

        // A reply to the topic itself becomes a fourth top-level comment, read in after a further
        // page.
        send(detail, "on the topic");
        scrollTo(detail, 4);
        assertEquals("on the topic", comment(detail, 3).getContent());

        // Tapping comment 11, by Bob, targets it, and its nested replies grow from one (21) to
        // two.
        row(detail, 0).findViewById(R.id.header).performClick();
        assertEquals("回复 Bob：", hint(detail));
        send(detail, "to bob");
        await(() -> comment(detail, 0).getComments().size() == 2);

        // The second nested reply is ann's own; answering it adds a third reply, addressed to user
        // 2.
        row(detail, 0).findViewById(R.id.second_comment_layout_two).performClick();
        assertEquals("回复 Ann：", hint(detail));
        send(detail, "to ann");
        await(() -> comment(detail, 0).getComments().size() == 3);
        assertEquals("2", comment(detail, 0).getComments().get(2).getTo_user_id());

        // Comment 11 is Bob's, so ann sees no delete button on it; comment 12 is hers, and
        // deleting it moves 13 up to row 1.
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.topic_del).getVisibility());
        row(detail, 1).findViewById(R.id.topic_del).performClick();
        await(() -> adapter(detail).getCount() == 2 && "13".equals(comment(detail, 1).getId()));

        send(detail, "   ");
        AccountManager.getInstance().getSession().logout();
        // Once logged out, sending is refused with the login toast; the blank text sent before
        // must not have raised the empty-content toast.
        send(detail, "refused");
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("内容不能为空"));
    }

    @Test
    public void onlyTheAuthorOrAnAdminDeletesTheTopicAndTheScreenCloses() {
        login("bob", "b");
        // Topic 4 belongs to ann (user 2); bob is neither its author nor an admin, so the delete
        // button is hidden.
        assertEquals(View.GONE, open("4").findViewById(R.id.topic_del).getVisibility());
        login("ann", "a");
        final TopicDetailActivity detail = open("4");
        detail.findViewById(R.id.topic_del).performClick();
        idle();
        // Deleting asks for confirmation first; the positive button deletes the topic, and the
        // screen finishes with a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
        assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bodyLinksAndPicturesOpenTheirPages() {
        TopicDetailActivity detail = open("1");
        ViewGroup blocks = (ViewGroup) detail.findViewById(R.id.more_image_layout_container);
        // Child 0 of the body container is the text paragraph, and child 1 is the picture.
        TextView paragraph = (TextView) blocks.getChildAt(0);
        Spanned text = (Spanned) paragraph.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Each span starts its own activity; the loop below drains the started-activity queue
            // until it returns null.
            span.onClick(paragraph);
        }
        List<String> opened = new ArrayList<String>();
        for (Intent intent = shadowOf(detail).getNextStartedActivity(); intent != null; intent = shadowOf(detail).getNextStartedActivity()) {
            // Each of these intents carries a single extra, read by taking its first key.
            String key = intent.getExtras().keySet().iterator().next();
            opened.add(intent.getComponent().getShortClassName() + " " + key + " " + intent.getStringExtra(key));
        }
        // Sorting makes the check independent of the order of the spans.
        Collections.sort(opened);
        assertEquals(Arrays.asList(".corelib.ui.WebPlayActivity url http://x.cn",
                ".module.sns.topic.activity.TopicDetailActivity topic_id 2",
                ".module.user.ui.activity.UserHomeActivity user_id 3"), opened);

        blocks.getChildAt(1).performClick();
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
        // The picture viewer opens at index 0, the topic's only picture.
        assertEquals(0, pictures.getIntExtra("key_current_pos", -1));
    }

    @Test
    public void theTopicVideoPlaysInPlaceOffWifiAfterAskingAndOpensItsSourcePage() {
        network(ConnectivityManager.TYPE_WIFI);
        final TopicDetailActivity detail = open("2");
        final ViewGroup container = (ViewGroup) detail.findViewById(R.id.video_container);
        detail.findViewById(R.id.init_mediacontroller_play_play).performClick();
        // Playback starts after a delay; advancing the clock 700 ms lets the player view be added.
        advance(700);
        await(() -> container.getChildCount() == 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_playing_blank_layout).getVisibility());
        detail.findViewById(R.id.close_video).performClick();
        assertEquals(0, container.getChildCount());

        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile the tap opens a dialog instead, and only its positive button starts playback.
        detail.findViewById(R.id.init_mediacontroller_play_play).performClick();
        idle();
        assertEquals(0, container.getChildCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> container.getChildCount() == 1);

        detail.findViewById(R.id.aipai_play).performClick();
        Intent site = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebPlayActivity.class.getName(), site.getComponent().getClassName());
        // The source page URL is source_url "clip.mp4" resolved against the server's videos path.
        assertEquals("http://localhost:8360/videos/clip.mp4", site.getStringExtra("url"));

        TopicDetailActivity link = open("3");
        // Topic 3's video has type link, so tapping play opens the same web page instead of
        // playing in place.
        link.findViewById(R.id.init_mediacontroller_play_play).performClick();
        assertEquals(site.getStringExtra("url"), shadowOf(link).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theDownloadChooserAddsTheVideoAndManageOpensTheOfflineList() {
        network(ConnectivityManager.TYPE_WIFI);
        TopicDetailActivity detail = open("2");
        detail.findViewById(R.id.download).performClick();
        idle();
        // Item 0 of the quality chooser is sd, the only quality the video lists; choosing it adds
        // the download.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("视频已离线，请到离线列表查看", ShadowToast.getTextOfLatestToast());
        DownloadItem item = DownloadManager.INSTANCE.getAll().get(0);
        assertEquals("v1 sd http://localhost:8360/videos/clip.mp4", item.itemId + " " + item.quality + " " + item.url);

        detail.findViewById(R.id.download_manage).performClick();
        assertEquals(VideoDownloadManagerFolderActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoNodeWithoutItsVideoIsLeftOut() {
        ViewGroup blocks = (ViewGroup) open("5").findViewById(R.id.more_image_layout_container);
        // The node for v9 matches none of the topic's videos and adds no block, leaving a single
        // child.
        assertEquals(1, blocks.getChildCount());
    }

    /** Starts the topic's video on wifi and waits until it plays. */
    private static void play(final TopicDetailActivity detail) {
        // On wifi playback starts without the mobile confirmation dialog.
        network(ConnectivityManager.TYPE_WIFI);
        detail.findViewById(R.id.init_mediacontroller_play_play).performClick();
        advance(700);
        await(() -> video(detail) != null && video(detail).isPlaying());
    }

    @Test
    public void aFailedShdSourceFallsBackToSdWhenHdIsEmpty() {
        // With shd preferred, topic 5's shd file fails and its hd URL is empty, so playback falls
        // back to sd and a toast reports the switch.
        playSettings().edit().putString("DEFAULT_TYPE", "shd").commit();
        play(open("5"));
        assertEquals("该视频的超清源失效，正在为您切换标清源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePositionKeptForAQualitySwitchIsDroppedWhenThePlayerCloses() {
        TopicDetailActivity detail = open("6");
        play(detail);
        // Plays for 3 s and switches to hd, which keeps the position, then closes; the next
        // playback must start within 1000 ms of 0.
        advance(3000);
        chooseHd(detail);
        detail.findViewById(R.id.close_video).performClick();
        play(detail);
        assertEquals(0, video(detail).getCurrentPosition(), 1000);
    }

    @Test
    public void aSecondTapWhileTheListScrollsToTheVideoStartsItOnce() {
        network(ConnectivityManager.TYPE_WIFI);
        final TopicDetailActivity detail = open("2");
        ViewGroup container = (ViewGroup) detail.findViewById(R.id.video_container);
        await(() -> adapter(detail).getCount() == 1);
        // Waits for the list to load and then 100 ms more. The first tap only scrolls the list
        // towards the video, so no player is added yet. The second tap comes during that scroll,
        // and after 700 ms the container must hold exactly one player.
        advance(100);
        detail.findViewById(R.id.init_mediacontroller_play_play).performClick();
        assertEquals(0, container.getChildCount());
        detail.findViewById(R.id.init_mediacontroller_play_play).performClick();
        advance(700);
        assertEquals(1, container.getChildCount());
    }
}
