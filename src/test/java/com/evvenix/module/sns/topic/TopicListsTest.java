/*
 * Covers the topic list screens against a local ApiServer that, unlike the other topic tests, is
 * started before each test and stopped after it, so a test may stop and restart it to force
 * failures and changes to the data stay within one test. DATA seeds three users, Ann with
 * favourites 4 and 1, two topic_category labels, two top adverts and four topics: 1 to 3 under
 * label 1 and 4 under label 2. The helpers reach the ListView inside a PullToRefreshListView, read
 * the wrapped BaseListAdapter, find on-screen rows past the headers and poll with await until
 * loads arrive. Tests cover the recommend tab and carousel, retry paths, search, square voting and
 * deletion, and a user's topic and favourite lists.
 */
package com.evvenix.module.sns.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evvenix.account.AccountManager;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.activity.TopicSearchActivity;
import com.evvenix.module.sns.topic.activity.UserTopicActivity;
import com.evvenix.module.sns.topic.adapter.FragmentPagerAdapter;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.ui.activity.UserHomeActivity;
import com.evvenix.stubs.server.ApiServer;
import com.evvenix.support.component.volley.ServerTestSupport;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evvenix.anzoplayer.PlayerTestSupport.advance;
import static com.evvenix.anzoplayer.PlayerTestSupport.await;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static com.evvenix.support.component.volley.ServerTestSupport.login;
import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvenix.anzoplayer.PlayerTestSupport.text;

/** The topic lists against the API server stand-in: the recommend tab, search, the square and a user's topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

    private ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        // Starting from DATA each time undoes changes such as deletes, votes or a replaced label
        // made by the previous test.
        mServer = ServerTestSupport.start(DATA);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Topics 1 and 3 belong to Ann and 2 and 4 to Bob, and each has 5 up and 2 down votes; the
     * first advert, type 0, points at topic 3, the second, type 100, at an external address.
     */
    private static final String DATA = "{'list_size': 2, 'users': [{'user_id': '1', 'username': 'admin', 'password': 'a', 'is_admin': '1', 'nickName': 'Admin'},"
            + " {'user_id': '2', 'username': 'ann', 'password': 'a', 'nickName': 'Ann', 'favs': ['4', '1']}, {'user_id': '3', 'username': 'bob', 'password': 'b', 'nickName': 'Bob'}],"
            + " 'labels': [{'id': '1', 'alias': 'topic_category', 'name': '攻略'}, {'id': '2', 'alias': 'topic_category', 'name': '视频'}],"
            + " 'adverts': [{'position': 'topic_top', 'image': 'advert_1.png', 'link': {'type': '0', 'data': '3'}},"
            + " {'position': 'topic_top', 'image': 'advert_2.png', 'link': {'type': '100', 'data': 'http://x.cn'}}],"
            + " 'topics': [" + topic("1", "2", "新手攻略", "1") + ", " + topic("2", "3", "Boss攻略", "1") + ", " + topic("3", "2", "攻略三", "1")
            + ", " + topic("4", "3", "视频四", "2") + "]}";

    /**
     * Only id, author, title and label vary; content with an inline link, counts and the recommend
     * cover are the same for every topic.
     */
    private static String topic(String id, String user, String title, String label) {
        return "{'id': '" + id + "', 'user_id': '" + user + "', 'title': '" + title + "', 'content': '正文<a href=\\\"\\\">链接</a>', 'labels': ['" + label
                + "'], 'good_count': 5, 'down_count': 2, 'recommend': {'cover': 'cover_1.png', 'time': '2024-05-01 10:00:00'}}";
    }

    /** The list of a view holding a pull_refresh_list (or of that view itself). */
    private static ListView list(View view) {
        return ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    private static BaseListAdapter<TopicBean> adapter(ListView list) {
        // The cast is unchecked because the wrapped adapter is typed only as ListAdapter.
        return (BaseListAdapter<TopicBean>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        // A list without an adapter counts as 0, so await can start polling before the first load.
        return list.getAdapter() == null ? 0 : adapter(list).getList().size();
    }

    /** The on-screen view of data row i of a list with headers. */
    private static View row(ListView list, int i) {
        // getChildAt counts only visible children, so the data index is shifted by the headers and
        // by the first visible position; a row off screen gives null.
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Page i of the recommend tab, loaded. */
    private static ListView recommendPage(MainActivity main, int i) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pager must first have page i before its fragment's view can be read, and then the
        // page must have rows.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > i);
        ListView list = list(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView());
        await(() -> count(list) > 0);
        return list;
    }

    private static ListView square(MainActivity main) {
        // The square tab's view is added to main_content as its second child once idle() has run
        // the pending work.
        main.findViewById(R.id.tab_square).performClick();
        idle();
        ViewGroup content = main.findViewById(R.id.main_content);
        ListView list = list(content.getChildAt(1));
        await(() -> count(list) > 0);
        return list;
    }

    /**
     * Builds a DAO tied to the given recorder, for server calls made straight from the test.
     */
    private static TopicDao dao(ServerTestSupport.Recorder recorder) {
        TopicDao dao = new TopicDao(RuntimeEnvironment.getApplication());
        dao.setListener(recorder);
        return dao;
    }

    /** The server's votes on a topic for the logged-in user. */
    private static TopicActionBean.Data actions(String topicId) {
        ServerTestSupport.Recorder recorder = new ServerTestSupport.Recorder();
        // Reads the logged-in user's votes on a topic, so tests can check the server side of a
        // click.
        dao(recorder).fetchTopicActions(params("params[topicId]", topicId), 1, false, true);
        return recorder.<TopicActionBean>success().getData();
    }

    @Test
    public void recommendTabShowsLabelsPagesAndTheCarousel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView page = recommendPage(main, 0);
        ViewGroup tabs = main.findViewById(R.id.mRadioGroup_content);
        assertEquals("攻略 视频", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
        // Label 1's first page holds topics 3 and 2, newest first; the content shows only the
        // link's text and the up count shows 5.
        assertEquals("攻略三 正文链接 赞 5", text(row(page, 0), R.id.title) + " " + text(row(page, 0), R.id.content)
                + " " + text(row(page, 0), R.id.up_count));

        // Waits until both adverts are in the carousel.
        await(() -> ((ViewGroup) main.findViewById(R.id.vb)).getChildCount() == 2);
        ((ViewGroup) main.findViewById(R.id.viewpager)).getChildAt(0).performClick();
        Intent advert = shadowOf(main).getNextStartedActivity();
        // The type 0 advert with data 3 opens the detail screen of topic 3.
        assertEquals(TopicDetailActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("3", advert.getStringExtra("topic_id"));
        int carouselHeight = main.findViewById(R.id.viewpager).getHeight();
        // While the carousel shows, the first row sits below its height; after del_adv the row
        // moves up past that height.
        assertTrue(row(page, 0).getTop() > carouselHeight);
        main.findViewById(R.id.del_adv).performClick();
        idle();
        assertTrue(row(page, 0).getTop() < carouselHeight); // closed, it leaves no blank gap

        // Choosing the second label tab loads page 1, which holds only topic 4.
        tabs.getChildAt(1).performClick();
        assertEquals("视频四", adapter(recommendPage(main, 1)).getList().get(0).getTitle());
    }

    @Test
    public void aRecommendRowTurnsReadAndItsResultRefreshesTheCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView page = recommendPage(main, 0);
        // The item position passed is the header count, which is data row 0.
        page.performItemClick(row(page, 0), page.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        // The detail screen is started for result with request code 201 and topic 3.
        assertEquals(201, detail.requestCode);
        assertEquals("3", detail.intent.getStringExtra("topic_id"));
        // After advance(500) the title of the clicked row takes the read colour t_1.
        advance(500);
        int read = main.getResources().getColor(R.color.t_1);
        assertEquals(read, ((TextView) row(page, 0).findViewById(R.id.title)).getCurrentTextColor());

        // A new MainActivity still shows topic 3 in the read colour but not topic 2, so the read
        // mark lasts beyond one activity.
        ListView again = recommendPage(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
        assertEquals(read, ((TextView) row(again, 0).findViewById(R.id.title)).getCurrentTextColor());
        assertTrue(read != ((TextView) row(again, 1).findViewById(R.id.title)).getCurrentTextColor());

        login("bob", "b");
        ServerTestSupport.Recorder vote = new ServerTestSupport.Recorder();
        // Bob's up vote on topic 3 is made straight through the DAO, so only a refresh can bring
        // it to the screen.
        dao(vote).upTopic(params("params[target_type]", "0", "params[target_id]", "3", "params[action]", "0"), 1, 0, 0, true);
        vote.success();
        // Returning RESULT_OK with pos 0 makes the page reload row 0's count, from 5 to 6.
        shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("pos", 0));
        await(() -> "赞 6".equals(text(row(page, 0), R.id.up_count)));
    }

    @Test
    public void recommendRetriesFailedLabelsAndPagesToTheEnd() throws Exception {
        // With the server down, the animator settles on child 2; once the server is back, clicking
        // that child retries and child 0 shows again.
        mServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewAnimator animator = main.findViewById(R.id.view_animator);
        await(() -> animator.getDisplayedChild() == 2);
        mServer = ServerTestSupport.start(DATA);
        animator.getChildAt(2).performClick();
        ListView page = recommendPage(main, 0);
        assertEquals(0, animator.getDisplayedChild());

        // Label 1 has three topics over two pages, so the third row (topic 1) comes only from the
        // second page, after which the footer reports no more data.
        scrollUntil(page, 3);
        assertEquals("新手攻略", adapter(page).getList().get(2).getTitle());
        await(() -> "没有更多数据了".equals(((TextView) page.findViewById(R.id.pull_footer_text)).getText().toString()));
    }

    @Test
    public void aFailedReloadOfAnEmptyRecommendPageIsRetriedFromItsFooter() throws Exception {
        mServer.stop();
        // The replace moves topic 4 from label 2 to label 1, leaving label 2 with no topics.
        mServer = ServerTestSupport.start(DATA.replace("['2']", "['1']"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        recommendPage(main, 0);
        ViewGroup tabs = main.findViewById(R.id.mRadioGroup_content);
        tabs.getChildAt(1).performClick();
        ListView empty = list(((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(1).getView());
        // For the empty label the adapter reports one entry while its data list stays empty.
        await(() -> empty.getAdapter() != null && adapter(empty).getCount() == 1);
        mServer.stop();
        // Switching away and back reloads the empty page while the server is down, so the footer
        // shows the failure text.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        TextView footer = empty.findViewById(R.id.pull_footer_text);
        await(() -> "加载失败，点击重试".equals(footer.getText().toString()));
        // The restarted server has topic 4 under label 2 again, so clicking the footer's parent
        // retries and loads that one topic.
        mServer = ServerTestSupport.start(DATA);
        ((View) footer.getParent()).performClick();
        await(() -> count(empty) == 1);
    }

    private static void scrollUntil(ListView list, int rows) {
        await(() -> {
            // Each poll scrolls 300 pixels to make the list load its next page, and stops once
            // exactly the wanted number of rows is loaded.
            list.scrollListBy(300);
            return count(list) == rows;
        });
    }

    @Test
    public void searchHighlightsTheKeyPagesAndOpensATopic() {
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_edittext);
        search.findViewById(R.id.search).performClick();
        // An empty search key only shows a prompt toast.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        box.setText("boss");
        search.findViewById(R.id.search).performClick();
        ListView list = list(search.findViewById(R.id.pull_refresh_list));
        // "boss" matches only topic 2's title.
        await(() -> count(list) == 1);
        Spanned title = (Spanned) ((TextView) row(list, 0).findViewById(R.id.title)).getText();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // The match is found regardless of case, and the first 4 characters of "Boss攻略" get a
        // colour span, 0 to 4.
        assertEquals("0 4", title.getSpanStart(span) + " " + title.getSpanEnd(span));

        box.setText("攻略");
        search.findViewById(R.id.search).performClick();
        // The second key matches topics 1, 2 and 3 over two pages; newest first, row 1 is topic 2.
        scrollUntil(list, 3);
        list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("topic_id"));

        box.setText("没有的");
        search.findViewById(R.id.search).performClick();
        // The empty view is waited for as well, since its text is checked next.
        await(() -> count(list) == 0 && list.getEmptyView().findViewById(R.id.empty_text) != null);
        assertEquals("没有找到相关帖子", text(list.getEmptyView(), R.id.empty_text));
    }

    @Test
    public void squareVotesSwitchUpAndDownWithTheirCounts() {
        login("ann", "a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = square(main);
        // Ann's square starts with Bob's topic 4, newest, at 5 up and 2 down.
        TopicBean first = adapter(list).getList().get(0);
        row(list, 0).findViewById(R.id.topic_up_count).performClick();
        await(() -> "6".equals(text(row(list, 0), R.id.topic_up_count)));
        assertEquals(R.drawable.global_up_p, icon(row(list, 0), R.id.topic_up_count));
        // One up tap gives 6 with the pressed up icon, and the server records the up vote.
        assertTrue(actions("4").had_good());

        row(list, 0).findViewById(R.id.topic_down_count).performClick();
        row(list, 0).findViewById(R.id.topic_up_count).performClick();
        await(() -> "0".equals(first.getIs_up()));
        // After a down tap and a second up tap the row holds neither vote: 5 up, 2 down, is_up "0"
        // and the plain up icon.
        assertEquals("5 2", text(row(list, 0), R.id.topic_up_count) + " " + text(row(list, 0), R.id.topic_down_count));
        assertEquals(R.drawable.global_up_d, icon(row(list, 0), R.id.topic_up_count));

        row(list, 0).findViewById(R.id.topic_down_count).performClick();
        await(() -> "3".equals(text(row(list, 0), R.id.topic_down_count)));
        assertEquals(R.drawable.global_down_p, icon(row(list, 0), R.id.topic_down_count));
        // A down tap then gives 3 down with the pressed down icon, and the server holds only the
        // down vote.
        assertTrue(actions("4").had_bad() && !actions("4").had_good());

        row(list, 0).findViewById(R.id.user_avatar).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // The avatar opens the user page of topic 4's author, Bob (user 3).
        assertEquals("3", home.getStringExtra("user_id"));
    }

    private static int icon(View row, int id) {
        // The first compound drawable is the left one, and its source resource id tells which icon
        // is shown.
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void loggedOutSquareVoteLogsInFirstThenVotes() {
        AccountManager.getInstance().getSession().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = square(main);
        row(list, 0).findViewById(R.id.topic_up_count).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // With no session, the up tap starts LoginActivity for result 104, carrying topic 4's id.
        assertEquals(104, request.requestCode);
        assertEquals("4", request.intent.getStringExtra("topicid"));

        login("bob", "b");
        // Delivering result code 104 with the topic id after Bob logs in makes the vote go
        // through, from 5 to 6.
        shadowOf(main).receiveResult(request.intent, 104, new Intent().putExtra("topicid", "4"));
        await(() -> "6".equals(text(row(list, 0), R.id.topic_up_count)));
        assertTrue(actions("4").had_good());
    }

    @Test
    public void aVoteReplyForARowThatLeftTheScreenBelowChangesNoOtherRow() {
        login("ann", "a");
        ListView list = square(Robolectric.buildActivity(MainActivity.class).setup().get());
        scrollUntil(list, 4);
        // All four rows are loaded, then the list jumps so that its last visible row comes before
        // index 3.
        list.setSelection(2);
        idle();
        int last = list.getLastVisiblePosition() - list.getHeaderViewsCount();
        assertTrue(last < 3);
        String lastId = adapter(list).getList().get(last).getId();
        row(list, last).findViewById(R.id.topic_up_count).performClick();
        // Scrolling by the row's top minus the list height minus 1 moves that row one pixel below
        // the bottom edge.
        list.scrollListBy(row(list, last).getTop() - list.getHeight() - 1);
        assertTrue(list.getLastVisiblePosition() - list.getHeaderViewsCount() < last);
        String above = text(row(list, last - 1), R.id.topic_up_count);
        await(() -> actions(lastId).had_good());
        idle();
        // When the vote's reply arrives, the row above, now the last visible one, keeps its up
        // count.
        assertEquals(above, text(row(list, last - 1), R.id.topic_up_count));
    }

    @Test
    public void anAuthorDeletesTheirTopicFromTheSquare() {
        login("bob", "b");
        ListView list = square(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.topic_del).getVisibility());
        // Bob sees delete only on his own topic 4, not on Ann's topic 3.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.topic_del).getVisibility());
        row(list, 0).findViewById(R.id.topic_del).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes topic 4, so topic 3 heads the list.
        await(() -> "3".equals(adapter(list).getList().get(0).getId()));
    }

    @Test
    public void aUsersTopicsAndFavouritesOpenFromTheUserPage() {
        login("bob", "b");
        // Bob opens Ann's (user 2) page and waits for her nickname before using it.
        Activity home = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("user_id", "2")).setup().get();
        await(() -> home.findViewById(R.id.nickname) != null && ((TextView) home.findViewById(R.id.nickname)).length() > 0);
        home.findViewById(R.id.user_topic).performClick();
        UserTopicActivity topics = Robolectric.buildActivity(UserTopicActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("TA的帖子(2)", topics.getTitle().toString());
        ListView list = list(topics.findViewById(R.id.pull_refresh_list));
        await(() -> count(list) == 2);
        // The topics entry opens Ann's two topics, 3 and 1, newest first, with the count in the
        // title.
        assertEquals("3 1", adapter(list).getList().get(0).getId() + " " + adapter(list).getList().get(1).getId());

        Bundle fav = new Bundle();
        fav.putString("user_id", "2");
        fav.putString("type", "fav");
        // A bundle with type "fav" makes the user content module open Ann's favourites instead of
        // her topics.
        AccountManager.getInstance().getUserContentModule().startActivity(home, 1, fav);
        UserTopicActivity favs = Robolectric.buildActivity(UserTopicActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView favList = list(favs.findViewById(R.id.pull_refresh_list));
        await(() -> count(favList) == 2);
        // Ann's favourites are listed in the seeded order, 4 then 1, so row 0 is topic 4.
        assertEquals("视频四", text(row(favList, 0), R.id.topic_titile));
        row(favList, 0).findViewById(R.id.root_view).performClick();
        // Clicking the row's root_view opens the detail of topic 4.
        assertEquals("4", shadowOf(favs).getNextStartedActivity().getStringExtra("topic_id"));
    }
}
