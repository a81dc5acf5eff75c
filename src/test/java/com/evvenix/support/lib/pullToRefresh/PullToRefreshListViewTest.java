/*
 * Robolectric tests that drive a PullToRefreshListView inflated from its layout in a bare
 * activity, watching it only through counters, header height and footer text. setUp wires three
 * listeners whose counters record pull-down refreshes, last-item-visible (load-more) requests, and
 * full and footer retries. Each test fills the list through setRows and fakes finger drags through
 * pull and touch. It then checks the state machine: a pull refreshes until onRefreshComplete,
 * load-more fires once per footer state, a no-more-data end holds until reset, and empty and retry
 * views take the list's place. JUnit builds a new instance per test, so every counter starts at
 * zero.
 */
package com.evvenix.support.lib.pullToRefresh;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvenix.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.evvenix.anzoplayer.PlayerTestSupport.text;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private Activity mActivity;
    private PullToRefreshListView mList;
    /**
     * Backing list of mAdapter; setRows and the empty-view test change it in place, so the adapter
     * sees every change after notifyDataSetChanged.
     */
    private List<String> mRows = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private int mRefreshes;
    private int mLoadMores;
    private int mRetries;
    private int mLoadMoreRetries;

    /**
     * Counts full retries and footer retries apart, so the retry test can tell which tap reached
     * which callback.
     */
    private final RetryListener mRetryListener = new RetryListener() {
        @Override
        public void onRequestRetry() {
            mRetries++;
        }

        @Override
        public void onRequestLoadMoreRetry() {
            mLoadMoreRetries++;
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the inflated views
        // attach and can be laid out.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mActivity.setContentView(R.layout.global_pull_refresh_listview);
        mList = (PullToRefreshListView) mActivity.findViewById(R.id.pull_refresh_list);
        // The adapter is built here but not set on the list, so each test decides when it arrives;
        // the no-more-data test sets it before any rows exist.
        mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mRows);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The callback must receive the wrapper itself, not the inner ListView.
                assertSame(mList, refreshView);
                mRefreshes++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mLoadMores++;
            }
        });
    }

    @Test
    public void pullDownPastTheHeaderRefreshesUntilRefreshComplete() {
        setRows(3);
        // The header's layout height shows the pull state: 0 when collapsed, getRefreshHeight()
        // while refreshing.
        View header = mList.getHeader().getView();

        // A drag from y 10 to y 40 is only 30 px; the test expects it to fall short and the header
        // to spring back to 0.
        pull(40);
        assertEquals("a short pull springs back", 0, mRefreshes);
        assertEquals(0, header.getLayoutParams().height);

        // The same 400 px drag that refreshes below must be ignored in DISABLED mode.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        pull(400);
        assertEquals("no pull while disabled", 0, mRefreshes);

        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull(400);
        assertEquals(1, mRefreshes);
        assertEquals(mList.getHeader().getRefreshHeight(), header.getLayoutParams().height);
        assertEquals("正在刷新…", text(header, R.id.pull_header_text));
        // A second drag while refreshing must not call the listener again.
        pull(400);
        assertEquals("no second refresh while refreshing", 1, mRefreshes);

        // Completing collapses the header; a refresh started from code with setRefreshing(true)
        // then calls the listener too, so the count reaches 2.
        mList.onRefreshComplete();
        assertEquals(0, header.getLayoutParams().height);
        mList.setRefreshing(true);
        assertEquals(2, mRefreshes);
    }

    @Test
    public void lastRowAsksForMoreOnceUntilTheFooterStateChanges() {
        // Fifty rows push the last row off screen, so no load-more fires until the list scrolls.
        setRows(50);
        assertEquals(0, mLoadMores);

        // Selecting row 49 brings it into view, and idle() runs the layout in which the last-item
        // check fires.
        mList.getRefreshableView().setSelection(49);
        idle();
        assertEquals(1, mLoadMores);
        // A relayout while the last row stays visible must not ask again.
        mList.getRefreshableView().requestLayout();
        idle();
        assertEquals("asked once", 1, mLoadMores);

        // While the footer shows loading, no request fires however often the list lays out.
        mList.showLoadingMore();
        idle();
        assertEquals("no load-more while loading", 1, mLoadMores);
        // onRefreshComplete ends the loading state; the data change forces a layout with the last
        // row still visible, so it asks a second time.
        mList.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
        idle();
        assertEquals("a reply ends loading and the last row asks again", 2, mLoadMores);
    }

    @Test
    public void noMoreDataStopsLoadMoreUntilReset() {
        // The adapter and the end state are both in place before rows arrive, so the three visible
        // rows meet a list already marked as ended.
        mList.setAdapter(mAdapter);
        mList.showNoMoreData();
        setRows(3);
        assertEquals(0, mLoadMores);
        assertEquals("没有更多数据了", text(footer(), R.id.pull_footer_text));

        // Unlike the loading state, the end survives onRefreshComplete.
        mList.onRefreshComplete();
        idle();
        assertEquals("a reply keeps the end", 0, mLoadMores);

        // After the reset, the three rows still show the last item, so one request fires at once
        // and the footer hides.
        mList.resetLoadMoreState();
        idle();
        assertEquals(1, mLoadMores);
        assertEquals(View.GONE, footer().getVisibility());
    }

    @Test
    public void emptyViewTakesTheListsPlaceOnlyWithoutRows() {
        View empty = new View(mActivity);
        // The adapter goes on the inner ListView directly, with no rows yet, so the list counts as
        // empty.
        mList.getRefreshableView().setAdapter(mAdapter);
        mList.setEmptyView(empty);
        idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, mList.getRefreshableView().getVisibility());

        View other = new View(mActivity);
        // Setting a second empty view removes the first from its parent.
        mList.setEmptyView(other);
        assertEquals("replaced", null, empty.getParent());

        // One row is enough to swap the empty view out and the list back in.
        mRows.add("row");
        mAdapter.notifyDataSetChanged();
        idle();
        assertEquals(View.GONE, other.getVisibility());
        assertEquals(View.VISIBLE, mList.getRefreshableView().getVisibility());
    }

    @Test
    public void retryViewForTheFirstPageAndFailedFooterForLaterPages() {
        mList.setAdapter(mAdapter);
        View retry = new View(mActivity);
        // With "0" the retry view replaces the list; with "42" below, the rows stay and the footer
        // shows the failure instead.
        mList.showRetryView(retry, mRetryListener, "0");
        idle();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, mList.getRefreshableView().getVisibility());
        // A tap on the retry view reaches onRequestRetry.
        retry.performClick();
        assertEquals(1, mRetries);

        // Three rows all fit, so the last row shows and one load-more fires.
        setRows(3);
        assertEquals(1, mLoadMores);
        // A refresh is under way before the failure, so the header check below shows that
        // showRetryView collapses it.
        mList.setRefreshing(false);
        mList.showRetryView(retry, mRetryListener, "42");
        idle();
        assertEquals(View.GONE, retry.getVisibility());
        // Five children: pull header, three rows and footer.
        assertEquals("rows stay", 5, mList.getRefreshableView().getChildCount());
        assertEquals(0, mList.getHeader().getView().getLayoutParams().height);
        assertEquals("加载失败，点击重试", text(footer(), R.id.pull_footer_text));
        assertEquals("no load-more while failed", 1, mLoadMores);
        // A footer tap goes to the load-more retry only; the full retry count stays 1.
        footer().performClick();
        assertEquals(1, mLoadMoreRetries);
        assertEquals(1, mRetries);
    }

    /**
     * Replaces the rows in place and sets the adapter only once, keeping one set earlier by the
     * test; notify and idle let layout and the last-item check run before assertions.
     */
    private void setRows(int count) {
        mRows.clear();
        for (int i = 0; i < count; i++) {
            mRows.add("row " + i);
        }
        if (mList.getRefreshableView().getAdapter() == null) {
            mList.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        idle();
    }

    /** A finger drag from the top of the list down to y. */
    private void pull(float toY) {
        // The drag starts at y 10 and first moves one pixel past the touch slop, so the list sees
        // a drag, not a tap. It then jumps to toY and lifts.
        float start = 10;
        float slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, start);
        touch(time, MotionEvent.ACTION_MOVE, start + slop + 1);
        touch(time, MotionEvent.ACTION_MOVE, toY);
        touch(time, MotionEvent.ACTION_UP, toY);
        idle();
    }

    private void touch(long downTime, int action, float y) {
        // All events share one down time, so they form one gesture; x stays at 50.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
        mList.dispatchTouchEvent(event);
        // Returns the event to the pool once the list has handled it.
        event.recycle();
    }

    private View footer() {
        return mList.getRefreshableView().findViewById(R.id.pull_footer);
    }
}
