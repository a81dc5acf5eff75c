package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.res.R;

/**
 * A ListView with pull-down refresh (the header is row 0) and load-more at the last row, whose
 * footer row shows loading more, no more data, or load failed (tap to retry). While the list has
 * no rows a loading, retry or empty view takes its place. The adapter may come through
 * {@link #setAdapter} or be set on {@link #getRefreshableView()} directly.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private static final int FOOTER_IDLE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_FAILED = 3;

    private final FrameLayout mFooterRow;
    private View mFooter;
    private View mFooterProgress;
    private TextView mFooterText;
    private int mFooterState = FOOTER_IDLE;
    private PullToRefreshBase.OnLastItemVisibleListener mLastRowListener;
    /** Set when the last row was reported; cleared when the footer state or a refresh changes. */
    private boolean mLastRowReported;
    private RetryListener mRetryListener;
    private View mEmptyView;

    private final Runnable mReportLastRow = new Runnable() {
        @Override
        public void run() {
            if (mFooterState == FOOTER_IDLE && !isRefreshing()) {
                mLastRowListener.onLastItemVisible();
            }
        }
    };

    private final View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFooterState == FOOTER_FAILED && mRetryListener != null) {
                mRetryListener.onRequestLoadMoreRetry();
            }
        }
    };

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        ListView list = getRefreshableView();
        list.addHeaderView(getHeader().getView(), null, false);
        mFooterRow = new FrameLayout(context);
        list.addFooterView(mFooterRow, null, false);
        list.setOnScrollListener(this);
        initFooter(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected void scrollToStart() {
        getRefreshableView().setSelection(0);
    }

    /** (Re)builds the load-more footer's views from the given Context; the footer keeps its state. */
    public void initFooter(Context context) {
        mFooterRow.removeAllViews();
        mFooter = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, mFooterRow, false);
        mFooterProgress = mFooter.findViewById(R.id.pull_footer_progress);
        mFooterText = (TextView) mFooter.findViewById(R.id.pull_footer_text);
        mFooter.setOnClickListener(mFooterClick);
        mFooterRow.addView(mFooter);
        setFooterState(mFooterState);
    }

    /** Sets the listener told when the last row shows (once per footer state, while idle). */
    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        mLastRowListener = listener;
    }

    /** Row taps, with ListView positions (the pull header is position 0). */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Sets the listener that the "load failed" footer's tap goes to. */
    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    /** Sets the adapter; the footer goes back to idle. */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
        resetLoadMoreState();
    }

    /** Ends a refresh and a footer's "loading more"; "no more data" and "load failed" stay. */
    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        mLastRowReported = false;
        if (mFooterState == FOOTER_LOADING) {
            setFooterState(FOOTER_IDLE);
        }
    }

    /** Shows the given view in the list's place while the list has no rows. */
    public void setEmptyView(View view) {
        if (mEmptyView != null && mEmptyView != view) {
            removeView(mEmptyView);
        }
        if (view.getParent() != this) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mEmptyView = view;
        getRefreshableView().setEmptyView(view);
    }

    /** The start of a page request: a first page ("0") shows the loading view, a later one the footer. */
    public void showLoadingView(View loadingView, String lastId) {
        showLoadingView(loadingView, "0".equals(lastId));
    }

    /** As {@link #showLoadingView(View, String)}, with page 1 as the first page. */
    public void showLoadingView(View loadingView, int page) {
        showLoadingView(loadingView, page <= 1);
    }

    /**
     * A failed page request ends the refresh. A first page ("0") shows the retry view, whose tap
     * calls {@code onRequestRetry}; a later one leaves the rows and sets the footer to "load
     * failed", whose tap calls {@code onRequestLoadMoreRetry}.
     */
    public void showRetryView(View retryView, RetryListener listener, String lastId) {
        showRetryView(retryView, listener, "0".equals(lastId));
    }

    /** As {@link #showRetryView(View, RetryListener, String)}, with page 1 as the first page. */
    public void showRetryView(View retryView, RetryListener listener, int page) {
        showRetryView(retryView, listener, page <= 1);
    }

    public void showLoadingMore() {
        setFooterState(FOOTER_LOADING);
    }

    /** The end of the data: no more load-more until {@link #resetLoadMoreState()}. */
    public void showNoMoreData() {
        setFooterState(FOOTER_NO_MORE);
    }

    public void showLoadMoreFailed() {
        setFooterState(FOOTER_FAILED);
    }

    /** Footer idle: reaching the last row asks for more again. */
    public void resetLoadMoreState() {
        setFooterState(FOOTER_IDLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListView list = getRefreshableView();
        int footers = list.getFooterViewsCount();
        boolean hasRows = totalItemCount - list.getHeaderViewsCount() - footers > 0;
        boolean lastRowShown = firstVisibleItem + visibleItemCount >= totalItemCount - footers;
        if (mLastRowListener != null && !mLastRowReported && mFooterState == FOOTER_IDLE && !isRefreshing()
                && hasRows && lastRowShown) {
            mLastRowReported = true;
            // Called during the list's layout: the listener runs after it.
            post(mReportLastRow);
        }
    }

    private void showLoadingView(View loadingView, boolean firstPage) {
        if (firstPage) {
            setEmptyView(loadingView);
        } else {
            showLoadingMore();
        }
    }

    private void showRetryView(View retryView, final RetryListener listener, boolean firstPage) {
        onRefreshComplete();
        mRetryListener = listener;
        if (firstPage) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRequestRetry();
                }
            });
            setEmptyView(retryView);
        } else {
            showLoadMoreFailed();
        }
    }

    private void setFooterState(int state) {
        mFooterState = state;
        mLastRowReported = false;
        mFooter.setVisibility(state == FOOTER_IDLE ? View.GONE : View.VISIBLE);
        mFooterProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        if (state == FOOTER_LOADING) {
            mFooterText.setText(R.string.pull_to_refresh_loading_more);
        } else if (state == FOOTER_NO_MORE) {
            mFooterText.setText(R.string.pull_to_refresh_no_more);
        } else if (state == FOOTER_FAILED) {
            mFooterText.setText(R.string.pull_to_refresh_load_failed);
        }
    }
}
