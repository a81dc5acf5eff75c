package com.evvenix.support.lib.pullToRefresh.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.ListBean;
import com.evvenix.res.R;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;

/**
 * A fragment showing one pull-to-refresh list: pull-down calls {@link #loadNewMsg()}, the last row
 * {@link #loadOldMsg()}, a row tap {@link #listViewItemClick} with the position in
 * {@link #getList()}. The list, loading view and retry view exist from onCreateView on.
 */
public abstract class AbstractListFragment extends Fragment {

    protected PullToRefreshListView mPullRefreshListView;
    /** The paging cursor; "0" is the first page. */
    protected String mLastId = "0";
    protected View mLoadingView;
    protected View mRetryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.global_pull_refresh_listview, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        BaseListHelper helper = new BaseListHelper(getActivity(), mPullRefreshListView) {
            @Override
            public ListBean getListBean() {
                return getList();
            }

            @Override
            public void onRefresh() {
                loadNewMsg();
            }

            @Override
            public void onLoadMore() {
                loadOldMsg();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                listViewItemClick(parent, row, position, id);
            }
        };
        mLoadingView = helper.getLoadingView();
        mRetryView = helper.getRetryView();
        initTitle(view);
        return view;
    }

    protected ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    /** Makes the adapter and gives it to {@link #mPullRefreshListView}; the subclass calls it. */
    protected abstract void buildListAdapter();

    protected abstract void initTitle(View view);

    /** Pull-down: reload from the start. */
    protected abstract void loadNewMsg();

    /** The last row shows: load the next page. */
    protected abstract void loadOldMsg();

    protected abstract void listViewItemClick(AdapterView<?> parent, View view, int position, long id);

    /** The data shown, or null before the first page. */
    public abstract ListBean getList();
}
