package com.evvenix.support.lib.pullToRefresh;

/**
 * Told by a {@link PullToRefreshListView} when the user taps one of its retry spots.
 */
public interface RetryListener {

    /** The full-size retry view in the list's place was tapped: load from the start again. */
    void onRequestRetry();

    /** The "load failed" footer was tapped: ask for the next page again. */
    void onRequestLoadMoreRetry();
}
