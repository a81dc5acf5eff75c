/*
 * Drives the message centre, the announcement list, the topic-notice list and a user's reply list
 * under Robolectric, against a local API server. The server is started once in startServer and
 * stopped after the last test, so every test reads the same seeded data. Static helpers unwrap the
 * pull-to-refresh list to reach its data adapter, render rows, list item ids and read the next
 * intent an activity started, while await polls a condition as the main looper runs. Each test
 * first logs in or logs out, because which messages come back depends on the session user.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.MessageBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.TopicTip;
import com.evvenix.module.user.ui.activity.UserHomeActivity;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.evvenix.anzoplayer.PlayerTestSupport.open;

/** The message centre, announcements, topic notifications and a user's replies against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h200dp") // a page fills the list: the next comes only by scrolling
public class MessagesTest {

    /**
     * Shared by all tests of the class, from startServer until stopServer.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Builds eight notices as JSON objects joined by commas. For example, i = 2 gives user_id
        // 2, from_type 2 and to_id 31, the only notice with those values; every other notice has
        // from_type 1 and to_id 9. i = 5 gives user_id 3 and i = 8 gives user_id 4, and every
        // notice comes from user 3 with from_floor 4.
        StringBuilder notices = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // ann (2) gets 1-4 from bob, bob 5-7, cat 8
            notices.append(i == 1 ? "" : ", ").append("{'id': '").append(i).append("', 'user_id': '").append(i < 5 ? 2 : i < 8 ? 3 : 4)
                    .append("', 'from_user_id': '3', 'from_type': '").append(i == 2 ? 2 : 1).append("', 'from_floor': '4', 'from_content': 'n")
                    .append(i).append("', 'to_id': '").append(i == 2 ? 31 : 9).append("'}");
        }
        // list_size 3 is the page size, so the five announcements arrive as pages of three and
        // two, and ann's four notices and four replies do likewise. Announcement 2 is an image
        // block whose three entries link with types 0, 100 and 3, and announcement 4 alone carries
        // a link, to topic 9. Replies 11 to 14 are all ann's on topic 9, and only reply 12 has a
        // parent, 11.
        sServer = ServerTestSupport.start("{'list_size': 3, 'users': [{'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann'},"
                + " {'user_id': '3', 'username': 'bob', 'password': 'a', 'nickName': 'Bob'}, {'user_id': '4', 'username': 'cat', 'password': 'a'}],"
                + " 'topics': [{'id': '9', 'user_id': '3', 'title': 'T9'}],"
                + " 'announcements': [{'id': '1', 'type': 'textlink', 'text': 'a1'}, {'id': '2', 'type': 'image', 'data': ["
                + "{'title': 'i1', 'image': 'notice_1.png', 'link': {'type': '0', 'data': '9'}}, {'title': 'i2', 'link': {'type': '100', 'data': 'http://x.cn'}},"
                + " {'title': 'i3', 'link': {'type': '3', 'data': '1'}}]},"
                + " {'id': '3', 'type': 'textlink', 'text': 'a3'}, {'id': '4', 'type': 'textlink', 'text': 'a4', 'link': {'text': '查看详情', 'type': '0', 'data': '9'}},"
                + " {'id': '5', 'type': 'textlink', 'text': 'a5'}],"
                + " 'notices': [" + notices + "],"
                + " 'replies': [{'id': '11', 'user_id': '2', 'topic_id': '9', 'parent_id': '0', 'floor': '5', 'content': 'r11'},"
                + " {'id': '12', 'user_id': '2', 'topic_id': '9', 'parent_id': '11', 'floor': '5', 'content': 'r12'},"
                + " {'id': '13', 'user_id': '2', 'topic_id': '9', 'parent_id': '0', 'floor': '6', 'content': 'r13'},"
                + " {'id': '14', 'user_id': '2', 'topic_id': '9', 'parent_id': '0', 'floor': '7', 'content': 'r14'}]}");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    private static ListView list(Activity activity) {
        // getRefreshableView returns the ListView held inside the pull-to-refresh wrapper; every
        // other list helper starts here.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static BaseListAdapter<?> adapter(Activity activity) {
        // The list wraps the data adapter in a HeaderViewListAdapter because of its header and
        // footer views, so counts on list(activity).getAdapter() exceed this adapter's count by
        // those views.
        return (BaseListAdapter<?>) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity activity, int position) {
        // Renders a new view for the item with nothing to recycle, so its click listeners are
        // those the adapter binds, whatever is on screen.
        return adapter(activity).getView(position, null, list(activity));
    }

    private static String ids(Activity activity) {
        List<String> ids = new ArrayList<String>();
        // Items that are not MessageBean are cast to TopicTip, so a list holding any other type
        // throws here.
        for (Object item : adapter(activity).getList()) {
            ids.add(item instanceof MessageBean ? ((MessageBean) item).getId() : ((TopicTip) item).getId());
        }
        // List.toString gives the "[1, 2, 3]" form the assertions compare against.
        return ids.toString();
    }

    private static String opened(Activity activity, String... keys) {
        // getNextStartedActivity removes the intent it returns, so successive calls read
        // successive starts; with none left it returns null and this helper throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the application package, e.g.
        // ".corelib.ui.WebPlayActivity".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName());
        for (String key : keys) {
            // A key missing from the extras appends "null".
            text.append(' ').append(intent.getExtras().get(key));
        }
        return text.toString();
    }

    /** A row of the message centre: its title, text, unread count and whether the badge shows. */
    private static String centreRow(MessageCenterActivity centre, int position) {
        // The centre's list is the first child of its content view.
        ListView rows = (ListView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
        View row = rows.getAdapter().getView(position, null, rows);
        // Example from the first test: "系统助手 a5 5 badge" is the title, the latest text, an unread
        // count of 5 and a visible badge; with the badge hidden the suffix is dropped.
        return ((TextView) row.findViewById(R.id.msg_title)).getText() + " " + ((TextView) row.findViewById(R.id.msg_content)).getText()
                + " " + ((MessageBean) rows.getAdapter().getItem(position)).getUnread()
                + (row.findViewById(R.id.msg_count_tip).getVisibility() == View.VISIBLE ? " badge" : "");
    }

    /** Taps a centre row, opens its list until loaded, leaves it and hands its result back to the centre. */
    private static void visit(ActivityController<MessageCenterActivity> centre, int position, Class<? extends Activity> type) {
        ListView rows = (ListView) ((ViewGroup) centre.get().findViewById(android.R.id.content)).getChildAt(0);
        // The click starts the list activity for a result; its intent is checked and then used to
        // build that activity here.
        rows.performItemClick(null, position, position);
        ShadowActivity.IntentForResult request = shadowOf(centre.get()).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        final Activity list = open(type, request.intent);
        await(() -> adapter(list).getCount() > 0);
        // The home item finishes the list and sets the result handed to the centre below.
        shadowOf(list).clickMenuItem(android.R.id.home);
        // Pausing, delivering the result and then resuming follows the order in which Android
        // returns a result: onActivityResult runs before onResume.
        centre.pause();
        shadowOf(centre.get()).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        centre.resume();
    }

    /** Scrolls down the list, its pages coming as the last row shows, until its adapter holds count rows. */
    private static void scrollTo(final Activity activity, final int count) {
        // Each poll scrolls 300 px; on the h200dp screen a page does not fit, so the next page
        // loads only after scrolling. The count is that of the list's own adapter, which includes
        // two extra header and footer views, hence the "+ 2" at the call sites.
        await(() -> {
            list(activity).scrollListBy(300);
            return list(activity).getAdapter().getCount() == count;
        });
    }

    /**
     * Waits for the notices' first page and (half a second at most) for the reload that follows it
     * with new rows, so that scrolling for the next page starts after it.
     */
    private static void loaded(final TopicMessagesActivity notices) throws InterruptedException {
        // The first page holds list_size = 3 notices.
        await(() -> adapter(notices).getCount() == 3);
        Object first = adapter(notices).getItem(0);
        // Polls at most 100 times at 5 ms, about half a second, and stops once row 0 is a
        // different object. Because the comparison is by identity, even an equal-looking
        // replacement ends the wait.
        for (int i = 0; i < 100 && adapter(notices).getItem(0) == first; i++) {
            Thread.sleep(5);
            idle();
        }
    }

    private static boolean showsEmpty(Activity activity) {
        View empty = list(activity).getEmptyView();
        TextView text = empty == null ? null : (TextView) empty.findViewById(R.id.empty_text);
        // Counts as empty only when the adapter has no items and the empty view shows the
        // no-messages text; a missing empty view counts as not empty.
        return adapter(activity).getCount() == 0 && text != null && "暂无消息".equals(text.getText().toString());
    }

    private static void clearAll(Activity activity) {
        // The clear item only opens a confirmation dialog; idle lets the dialog show before its
        // positive button is clicked.
        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theCentreFromTheMenuShowsBothKindsAndTheirUnreadCountsGoToZeroOnceOpened() {
        // cat is user 4, whose only notice is number 8, from Bob.
        login("cat", "a");
        MainActivity main = open(MainActivity.class, new Intent());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_messages));
        ActivityController<MessageCenterActivity> centre = Robolectric.buildActivity(MessageCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The notices row fills in asynchronously, so it is awaited before the announcements row
        // is checked: five announcements, a5 the latest, all unread.
        await(() -> centreRow(centre.get(), 1).equals("话题通知 Bob：n8 1 badge"));
        assertEquals("系统助手 a5 5 badge", centreRow(centre.get(), 0));

        // Opening each list and returning its result brings that row's unread count to zero.
        visit(centre, 0, AdminMessagesActivity.class);
        await(() -> centreRow(centre.get(), 0).equals("系统助手 a5 0"));
        visit(centre, 1, TopicMessagesActivity.class);
        await(() -> centreRow(centre.get(), 1).equals("话题通知 Bob：n8 0"));
    }

    @Test
    public void announcementsPutTheOlderPageAboveOpenTheirLinksRefreshAndReturnTheNewestId() {
        // Logged out: announcements load without a session.
        AccountManager.getInstance().getSession().logout();
        final AdminMessagesActivity admin = open(AdminMessagesActivity.class, new Intent());
        scrollTo(admin, 5 + 2);
        assertEquals("[1, 2, 3, 4, 5]", ids(admin));

        ((ViewGroup) row(admin, 1).findViewById(R.id.msg_image_text_layout)).getChildAt(1).performClick();
        // Child 1 of the image block is entry i2, whose link type 100 opens its URL in a web page;
        // child 2 is i3, whose link type 3 opens the template screen with id 1.
        assertEquals(".corelib.ui.WebPlayActivity http://x.cn", opened(admin, "url"));
        ((ViewGroup) row(admin, 1).findViewById(R.id.msg_image_text_layout)).getChildAt(2).performClick();
        assertEquals(".viewtemplet.ViewTemplateActivity 1", opened(admin, "VIEWTEMPLET_PARAM_ID"));
        // Row 3 is announcement 4, whose link has type 0 and data 9.
        row(admin, 3).findViewById(R.id.msg_link).performClick();
        assertEquals(".module.sns.topic.activity.TopicDetailActivity 9", opened(admin, "topic_id"));

        ((PullToRefreshListView) admin.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
        // Refreshing reloads only the newest page, so ids 3 to 5 remain and the older page is
        // dropped.
        await(() -> adapter(admin).getCount() == 3);
        assertEquals("[3, 4, 5]", ids(admin));
        shadowOf(admin).clickMenuItem(android.R.id.home);
        // max_id is the highest announcement id loaded, 5.
        assertEquals("5", shadowOf(admin).getResultIntent().getStringExtra("max_id"));
    }

    @Test
    public void noticesPageAndOpenTheReplierTheTopicAtItsFloorOrTheThread() throws Exception {
        login("ann", "a");
        final TopicMessagesActivity notices = open(TopicMessagesActivity.class, new Intent());
        // Waits out the reload after the first page, so the scroll below asks for page two.
        loaded(notices);
        scrollTo(notices, 4 + 2);
        // Notices list newest first, the reverse of the announcements.
        assertEquals("[4, 3, 2, 1]", ids(notices));
        row(notices, 0).findViewById(R.id.user_avatar).performClick();
        assertEquals(".module.user.ui.activity.UserHomeActivity 3", opened(notices, "user_id"));
        row(notices, 0).findViewById(R.id.root_view).performClick();
        // Every notice has from_floor 4, and the topic opens with mLastFloor 3, one below it.
        assertEquals(".module.sns.topic.activity.TopicDetailActivity 9 3 message", opened(notices, "topic_id", "mLastFloor", "from"));
        // Row 2 is notice 2, the only one with from_type 2, so it opens comment 31's thread
        // instead of the topic.
        row(notices, 2).findViewById(R.id.root_view).performClick();
        assertEquals(".module.sns.topic.activity.SecondCommentListActivity 31 true", opened(notices, "comment_id", "openFromNotify"));
    }

    @Test
    public void clearAllAsksFirstAndWhatWasClearedStaysGone() throws Exception {
        AccountManager.getInstance().getSession().logout();
        final AdminMessagesActivity admin = open(AdminMessagesActivity.class, new Intent());
        await(() -> adapter(admin).getCount() == 3);
        clearAll(admin);
        await(() -> showsEmpty(admin));
        // A fresh activity shows nothing either, so the clear outlives the screen that made it.
        final AdminMessagesActivity again = open(AdminMessagesActivity.class, new Intent());
        await(() -> showsEmpty(again));

        login("bob", "a");
        final TopicMessagesActivity notices = open(TopicMessagesActivity.class, new Intent());
        // bob (user 3) has notices 5 to 7.
        loaded(notices);
        clearAll(notices);
        await(() -> showsEmpty(notices));
        final TopicMessagesActivity reopened = open(TopicMessagesActivity.class, new Intent());
        await(() -> showsEmpty(reopened));
    }

    @Test
    public void aUsersRepliesOpenFromTheirPagePageByPageAndOpenTheThreadOrTheTopic() {
        AccountManager.getInstance().getSession().logout();
        // user_id 2 is ann, nicknamed Ann.
        Intent home = new Intent().putExtra("user_id", "2");
        final UserHomeActivity page = open(UserHomeActivity.class, home);
        await(() -> "Ann".equals(((TextView) page.findViewById(R.id.nickname)).getText().toString()));
        page.findViewById(R.id.user_reply).performClick();
        final UserCommentActivity replies = open(UserCommentActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("TA的回复", replies.getTitle().toString());
        scrollTo(replies, 4 + 2);
        // Positions count one header view first, and the expected extras match the replies listed
        // newest first. Position 3 is reply 12, whose parent 11 opens that thread; position 4 is
        // reply 11 at floor 5, which opens topic 9 with mLastFloor 4.
        list(replies).performItemClick(null, 3, 3);
        assertEquals(".module.sns.topic.activity.SecondCommentListActivity 11 true", opened(replies, "comment_id", "openFromNotify"));
        list(replies).performItemClick(null, 4, 4);
        assertEquals(".module.sns.topic.activity.TopicDetailActivity 9 4 message", opened(replies, "topic_id", "mLastFloor", "from"));
    }
}
