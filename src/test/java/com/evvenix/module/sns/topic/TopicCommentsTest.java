/*
 * Drives TopicDao, CommentsListAdapter, HtmlUtils and SecondCommentListActivity against a local
 * ApiServer seeded once for the class with three users, two topics and ten replies. comments()
 * fetches top-level comments of topic 1 (parent 0) after a floor, rows() turns a page into row
 * views, and mListener logs the rows' clicks into mCalls so each test can compare them. Replies 21
 * to 25 hang under comment 11, and comment 31 with its reply 32 form the thread that thread()
 * opens. Tests that check delete buttons or send replies log in first, because what a row offers
 * depends on the user.
 */
package com.evvenix.module.sns.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.bean.UrlsBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.activity.SecondCommentListActivity;
import com.evvenix.module.sns.topic.adapter.CommentsListAdapter;
import com.evvenix.module.sns.topic.bean.CommentListBean;
import com.evvenix.module.sns.topic.bean.HtmlBeanGroup;
import com.evvenix.module.sns.topic.listener.CommentActionListener;
import com.evvenix.module.sns.topic.utils.HtmlUtils;
import com.evvenix.module.sns.topic.widget.NoLineClickSpan;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.component.volley.ServerTestSupport.Recorder;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.ui.BaseActivity;

import org.jsoup.Jsoup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;

/** A topic's comments against the API server stand-in: the comment rows, the thread screen, the pictures and HTML links. */
@RunWith(RobolectricTestRunner.class)
public class TopicCommentsTest {

    /**
     * Address prefix for the seeded pictures; a number and ".png" are appended both to build the
     * img tags and to check the pager's addresses.
     */
    private static final String PIC = "http://localhost:8360/images/pic_";
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // The quotes are escaped twice, once for Java and once for the JSON string the tag sits
        // in; the three %s take the picture number, width and height.
        String img = "<img src=\\\"" + PIC + "%s.png\\\" width=\\\"%s\\\" height=\\\"%s\\\">";
        sServer = ServerTestSupport.start("{'list_size': 2, 'users': [{'user_id': '1', 'username': 'admin', 'password': 'a', 'is_admin': '1', 'nickName': 'Admin'},"
                + " {'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann'}, {'user_id': '3', 'username': 'bob', 'password': 'b', 'nickName': 'Bob'}],"
                + " 'topics': [{'id': '1', 'user_id': '2'}, {'id': '2', 'user_id': '2'}], 'replies': ["
                + String.join(", ", comment("11", "3", "1", "0", "2", "first"),
                comment("12", "2", "1", "0", "3", "<p>a</p><p><iframe width=\\\"300\\\"></iframe></p><p>b</p>"),
                comment("13", "3", "1", "0", "4", String.format(img + img + img, 5, 480, 320, 1, 240, 180, 2, 300, 300)),
                comment("21", "2", "1", "11", "3", "r1"), comment("22", "3", "1", "11", "3", "<p>说得<b>对</b></p>").replace("}", ", 'to_user_id': '2'}"),
                comment("23", "1", "1", "11", "3", "r3"), comment("24", "2", "1", "11", "3", "r4"), comment("25", "3", "1", "11", "3", "r5"),
                comment("31", "3", "2", "0", "2", "thread"), comment("32", "3", "2", "31", "2", "hi")) + "]}");
    }

    /**
     * Builds one reply as single-quoted JSON; the floor also supplies the last digit of
     * create_time's day, so comments on different floors get different times.
     */
    private static String comment(String id, String user, String topic, String parent, String floor, String content) {
        return "{'id': '" + id + "', 'user_id': '" + user + "', 'topic_id': '" + topic + "', 'parent_id': '" + parent
                + "', 'floor': '" + floor + "', 'content': '" + content + "', 'create_time': '2024-05-0" + floor + " 10:00:00', 'good_count': 2}";
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host activity,
     * DAO and call log.
     */
    private final Activity mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final TopicDao mDao = new TopicDao(mHost);
    private final List<String> mCalls = new ArrayList<String>();
    /**
     * Holds the adapter built by the latest rows() call.
     */
    private CommentsListAdapter mAdapter;

    /** A host that records the row's calls. */
    private final CommentActionListener mListener = new CommentActionListener() {
        // Only item, reply and count clicks are logged, as "comment p", "reply p i" and "count p";
        // the other callbacks do nothing.
        public void onCommentItemClick(int p) { mCalls.add("comment " + p); }
        public void onSecondCommentItemClick(int p, int i) { mCalls.add("reply " + p + " " + i); }
        public void onUserAvatarClick(int p) { }
        public void onCommentDelClick(int p) { }
        public void onSecondCommentDelClick(int p, int i) { }
        public void onCommentCountClick(int p) { mCalls.add("count " + p); }
        public void onImageClick(int p, int t) { }
        public void onCommentItemLongClick(int p) { }
        public void onSecondCommentLongClick(int p, int i) { }

        public void onCommentUpClick(int p) { }
    };

    @Test
    public void rowShowsFourRepliesAndTheMoreEntryOpensTheThread() {
        // The first page after floor 0 starts with comment 11 on floor 2.
        View row = rows(comments("0")).get(0);
        assertEquals("2楼", text(row, R.id.floor));
        // The fourth reply line shows reply 24, written by Ann, who also wrote topic 1 and so
        // carries the author label, followed by its time.
        assertEquals("Ann 楼主 :r4 2024-05-03 10:00", text(row, R.id.comment_four_conent));
        // Five replies minus the four shown leaves one for the more entry.
        assertEquals("更多1条回复", text(row, R.id.more_comments));
        row.findViewById(R.id.more_comments).performClick();
        row.findViewById(R.id.second_comment_layout_three).performClick();
        // The more entry reports the row position as a count click, and the third reply layout
        // reports reply index 2, counted from zero.
        assertEquals(Arrays.asList("count 0", "reply 0 2"), mCalls);
    }

    @Test
    public void htmlReplyKeepsItsContentAndTimeSpans() {
        // The second reply line holds reply 22, Bob's HTML reply to Ann.
        TextView reply = (TextView) rows(comments("0")).get(0).findViewById(R.id.comment_two_conent);
        Spanned text = (Spanned) reply.getText();
        NoLineClickSpan[] spans = text.getSpans(0, text.length(), NoLineClickSpan.class);
        // Four spans are expected; the third (the content) must end where the fourth (the time)
        // begins, and the time must run to the end of the text.
        assertEquals(4, spans.length);
        assertEquals(text.getSpanEnd(spans[2]), text.getSpanStart(spans[3]));
        assertEquals(text.length(), text.getSpanEnd(spans[3]));
        // Clicking the content span acts like clicking reply 1 of row 0.
        spans[2].onClick(reply);
        assertEquals(Arrays.asList("reply 0 1"), mCalls);
    }

    @Test
    public void onlyAnAdminOrTheAuthorSeesDelete() {
        login("ann", "a");
        List<View> rows = rows(comments("0"));
        // Ann did not write comment 11 but did write comment 12 and reply 21, and Bob wrote reply
        // 22, which gives GONE, VISIBLE, VISIBLE, GONE.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE),
                Arrays.asList(shown(rows.get(0), R.id.topic_del), shown(rows.get(1), R.id.topic_del),
                        shown(rows.get(0), R.id.comment_one_del), shown(rows.get(0), R.id.comment_two_del)));
        login("admin", "a");
        // The admin sees delete on Bob's comment 11, which Ann did not.
        assertEquals(View.VISIBLE, shown(rows(comments("0")).get(0), R.id.topic_del));
    }

    @Test
    public void blocksWithoutAViewAreSkippedAndOnlyLargePicturesOpenThePager() {
        // Comment 12 has three paragraphs, the middle one only an iframe, yet only two children
        // are added, so that block yields no view.
        ViewGroup blocks = (ViewGroup) rows(comments("0")).get(1).findViewById(R.id.more_image_layout_container);
        assertEquals(2, blocks.getChildCount());

        // Starting after floor 3 makes comment 13, with its three pictures, the first row.
        ViewGroup pictures = (ViewGroup) rows(comments("3")).get(0).findViewById(R.id.more_image_layout_container);
        pictures.getChildAt(1).performClick();
        // Picture 1, the 240 by 180 one, starts no activity.
        assertNull(shadowOf(mHost).getNextStartedActivity());
        pictures.getChildAt(2).performClick();
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        // The extra lists only pictures 5 and 2, leaving out picture 1.
        List<UrlsBean> urls = intent.getExtras().getParcelableArrayList("key_urls");
        assertEquals(PIC + "5.png " + PIC + "2.png", urls.get(0).getUrl() + " " + urls.get(1).getUrl());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager view = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
        // The pager opens on item 1, picture 2's place in that two-entry list.
        assertEquals(1, view.getCurrentItem());
        assertEquals(2, view.getAdapter().getCount());
    }

    @Test
    public void paragraphLinksAndPicturesReachTheHrefListener() {
        // One paragraph with an in-app link to topic 23 and an empty href, an external link and a
        // picture is parsed into entry 0 of a new group.
        HtmlBeanGroup group = HtmlUtils.parserNode(true, Jsoup.parse("<p>读<a href=\"\" data-type=\"topic\" data-id=\"23\">规则</a>"
                + "<a href=\"http://x.cn\">官网</a><img src=\"" + PIC + "5.png\" width=\"480\" height=\"320\"></p>").childNodes().get(0),
                new HtmlBeanGroup(), mHost);
        TextView view = new TextView(mHost);
        // The lambda logs type, id and url for each clickable span the formatter creates.
        HtmlUtils.formatHtml(mHost, (url, id, type) -> mCalls.add(type + " " + id + " " + url), view, group.get(0));
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(view);
        }
        // The topic link passes an empty url, the external link an empty id and the type "url",
        // and the picture the type "image" with its src; the picture is also added to group.urls.
        assertEquals(Arrays.asList("topic 23 ", "url  http://x.cn", "image  " + PIC + "5.png"), mCalls);
        assertEquals(1, group.urls.size());
    }

    @Test
    public void threadRepliesToARowsAuthorAndDeletes() {
        // Ann opens the thread of Bob's comment 31, whose reply 32 is also Bob's.
        login("ann", "a");
        SecondCommentListActivity thread = thread();
        TextView hi = (TextView) row(thread, 1).findViewById(R.id.comment_conent);
        ((Spanned) hi.getText()).getSpans(0, hi.length(), NoLineClickSpan.class)[1].onClick(hi);
        TextView input = (TextView) thread.findViewById(R.id.reply_input);
        assertEquals("回复 Bob：", input.getHint().toString());
        input.setText("yes");
        thread.findViewById(R.id.reply_send).performClick();
        // Sending adds Ann's reply as a third row; await polls until the list holds it.
        await(() -> count(thread) == 3);
        View mine = row(thread, 2);
        assertEquals("Ann 楼主  回复 Bob :yes 刚刚", text(mine, R.id.comment_conent));
        // Ann sees no delete on Bob's reply, while her own row has one; deleting it brings the
        // count back to 2.
        assertEquals(View.GONE, shown(row(thread, 1), R.id.comment_del));
        mine.findViewById(R.id.comment_del).performClick();
        await(() -> count(thread) == 2);

        login("bob", "b");
        SecondCommentListActivity own = thread();
        // Bob wrote comment 31, so deleting the head row 0 removes the whole thread and the
        // activity finishes.
        row(own, 0).findViewById(R.id.comment_del).performClick();
        await(own::isFinishing);
    }

    /**
     * Opens the thread of comment 31 and waits until row 0 (the comment) and row 1 (reply 32) are
     * listed.
     */
    private SecondCommentListActivity thread() {
        SecondCommentListActivity thread = Robolectric.buildActivity(SecondCommentListActivity.class,
                new Intent().putExtra("comment_id", "31")).setup().get();
        await(() -> count(thread) >= 2);
        return thread;
    }

    /**
     * PullToRefreshListView wraps the ListView that holds the rows; getRefreshableView returns it.
     */
    private static ListView list(Activity thread) {
        return ((PullToRefreshListView) thread.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static int count(Activity thread) {
        // The list's adapter is a HeaderViewListAdapter, so the data count comes from the wrapped
        // adapter and leaves headers out.
        return ((HeaderViewListAdapter) list(thread).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(Activity thread, int position) {
        ListView list = list(thread);
        // The position is shifted past the headers so that 0 is the first data row; a null
        // convertView makes getView build a fresh view.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * A new Recorder per request keeps one request's reply from being read as another's.
     */
    private Recorder listen() {
        Recorder recorder = new Recorder();
        mDao.setListener(recorder);
        return recorder;
    }

    /**
     * With list_size 2, last_floor 0 gives floors 2 and 3 (comments 11 and 12) and last_floor 3
     * gives floor 4 (comment 13).
     */
    private CommentListBean comments(String lastFloor) {
        Recorder recorder = listen();
        mDao.getComments(params("params[topic_id]", "1", "params[last_floor]", lastFloor), 100);
        return recorder.success();
    }

    private List<View> rows(CommentListBean page) {
        // A new adapter for each page means the rows are built under whoever is logged in at that
        // moment.
        mAdapter = new CommentsListAdapter(mHost, mListener);
        mAdapter.setDataList(page.getData());
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            rows.add(mAdapter.getView(i, null, null));
        }
        return rows;
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }
}
