/*
 * Checks how AbstractListFragment turns ListView events into calls on its subclass, using
 * TwoRowFragment to record each call as a string. After attaching, with every row visible, the
 * fragment asks once for older data and not for new. A refresh started from code asks for new
 * data. Taps on the two headers and the footer are dropped, and taps on data rows arrive with
 * positions counted from the first data row.
 */
package com.evvenix.support.lib.pullToRefresh.ui;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.bean.ListBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbstractListFragmentTest {

    /** A list of two rows; records what the list asked for. */
    public static class TwoRowFragment extends AbstractListFragment {
        /**
         * Two rows, parsed with Gson from a literal, back both the adapter and getList().
         */
        final ListBean mBean = new Gson().fromJson("{\"data\":[\"a\",\"b\"]}", ListBean.class);
        final List<String> mCalls = new ArrayList<String>();

        @Override
        public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // By the time super.onViewCreated returns, the base class must have made its loading
            // and retry views.
            assertNotNull(mLoadingView);
            assertNotNull(mRetryView);
            // an extra header, as RecommendFragment adds
            getListView().addHeaderView(new TextView(getActivity()));
            // Called here, after the extra header, so the adapter is set with both headers in
            // place.
            buildListAdapter();
        }

        @Override
        protected void buildListAdapter() {
            mPullRefreshListView.setAdapter(new ArrayAdapter<Object>(getActivity(),
                    android.R.layout.simple_list_item_1, mBean.getData()));
        }

        @Override
        protected void initTitle(View view) {
        }

        @Override
        protected void loadNewMsg() {
            mCalls.add("new");
        }

        @Override
        protected void loadOldMsg() {
            mCalls.add("old");
        }

        @Override
        protected void listViewItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCalls.add("tap " + position);
        }

        @Override
        public ListBean getList() {
            return mBean;
        }
    }

    @Test
    public void listCallsTheFragmentWithDataPositions() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TwoRowFragment fragment = new TwoRowFragment();
        // executePendingTransactions attaches the fragment at once; idling the main looper then
        // runs the posted layout in which the last-row check fires.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Only "old": attaching with all rows visible asks for the next page but does not refresh.
        assertEquals("all rows show: the next page is asked for", "[old]", fragment.mCalls.toString());

        // A refresh started from code reaches loadNewMsg, which appends "new".
        fragment.mPullRefreshListView.setRefreshing(true);
        ListView list = fragment.getListView();
        // positions: 0 pull header, 1 extra header, 2 and 3 data, 4 footer
        for (int position = 0; position <= 4; position++) {
            // A null view and id equal to position are enough for the fragment's click handling.
            list.performItemClick(null, position, position);
        }
        // Positions 2 and 3 arrive as taps 0 and 1; the headers and the footer give no call.
        assertEquals("[old, new, tap 0, tap 1]", fragment.mCalls.toString());
    }
}
