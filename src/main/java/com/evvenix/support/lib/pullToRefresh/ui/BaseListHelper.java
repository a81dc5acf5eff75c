package com.evvenix.support.lib.pullToRefresh.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.ListBean;
import com.evvenix.res.R;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;

/**
 * Links a {@link PullToRefreshListView} to a screen's data: pull-down calls {@link #onRefresh()},
 * the last row {@link #onLoadMore()}, and a row tap {@link #onItemClick} with the position in the
 * data (header rows subtracted; taps outside {@link #getListBean()}'s rows are dropped). Also
 * gives the loading and retry views that take the list's place.
 */
public abstract class BaseListHelper {

    private final Context mContext;
    private View mLoadingView;
    private View mRetryView;

    public BaseListHelper(Context context, PullToRefreshListView listView) {
        mContext = context;
        final ListView list = listView.getRefreshableView();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onLoadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = position - list.getHeaderViewsCount();
                ListBean listBean = getListBean();
                if (dataPosition >= 0 && listBean != null && dataPosition < listBean.getSize()) {
                    BaseListHelper.this.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    /** The data shown, or null before the first page. */
    public abstract ListBean getListBean();

    public abstract void onRefresh();

    public abstract void onLoadMore();

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public View getLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(mContext).inflate(R.layout.global_empty_loading, null);
        }
        return mLoadingView;
    }

    public View getRetryView() {
        if (mRetryView == null) {
            mRetryView = LayoutInflater.from(mContext).inflate(R.layout.global_retry_loading, null);
        }
        return mRetryView;
    }
}
