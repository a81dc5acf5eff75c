package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout holding a refreshable view T: pulling T down from its top opens a header, and letting
 * go past the header's height starts a refresh that the pull listener is told about. The subclass
 * places the header ({@link #getHeader()}) at the top of T.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Which pull gestures are allowed. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    /** Pull listener: onPullDownToRefresh when a pull-down starts a refresh, onPullUpToRefresh for a pull-up. */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told when the last row of the refreshable view shows. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final PullHeader mHeader;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mPullListener;
    private int mState = PullHeader.RESET;
    private float mStartY;
    private boolean mDragging;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        // The system touch slop in px, so small finger jitter is not taken as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new PullHeader(context);
        mRefreshableView = refreshableView;
        // Only T is added here; the header goes in through the subclass.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True when T shows its top, so a downward drag pulls the header rather than scrolling. */
    protected abstract boolean isReadyForPull();

    /** Scrolls T back to its top. */
    protected abstract void scrollToStart();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** The header, whose {@code setLastUpdatedLabel} sets the "last updated" label. */
    public PullHeader getHeader() {
        return mHeader;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Sets the pull listener. */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mPullListener = listener;
    }

    protected boolean isRefreshing() {
        return mState == PullHeader.REFRESHING;
    }

    /**
     * Shows the refreshing header and tells the pull listener, as a finished pull would.
     *
     * @param scrollToStart whether to scroll back to the top first, so the header is seen
     */
    public void setRefreshing(boolean scrollToStart) {
        // A call while refreshing does nothing and does not tell the listener again.
        if (isRefreshing()) {
            return;
        }
        if (scrollToStart) {
            scrollToStart();
        }
        startRefreshing();
    }

    /** Ends a refresh: the header closes. */
    public void onRefreshComplete() {
        // Does nothing unless refreshing, so a header in mid-pull is left as it is.
        if (isRefreshing()) {
            setState(PullHeader.RESET, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No interception while disabled, refreshing or with T hidden, so T gets every event.
        if (mMode != Mode.PULL_FROM_START || isRefreshing()
                || mRefreshableView.getVisibility() != View.VISIBLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs before T sees the move, so it wins over T's own scroll at the same slop.
                if (!mDragging && event.getY() - mStartY > mTouchSlop && isReadyForPull()) {
                    mDragging = true;
                    // The measure restarts here, so the header opens from 0 instead of jumping by
                    // the slop.
                    mStartY = event.getY();
                }
                break;
            default:
                // Up and cancel end any drag; the next gesture starts again at ACTION_DOWN.
                mDragging = false;
                break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not taken by the intercept get the FrameLayout's own handling.
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's way, so the header feels heavy.
                int height = Math.max(0, (int) ((event.getY() - mStartY) / 2));
                // A 300 px drag opens the header 150 px. With a refresh height of 150, that is
                // RELEASE.
                setState(height >= mHeader.getRefreshHeight() ? PullHeader.RELEASE : PullHeader.PULL, height);
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                // Letting go below the refresh height closes the header without a refresh.
                if (mState == PullHeader.RELEASE) {
                    startRefreshing();
                } else {
                    setState(PullHeader.RESET, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                setState(PullHeader.RESET, 0);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefreshing() {
        setState(PullHeader.REFRESHING, mHeader.getRefreshHeight());
        if (mPullListener != null) {
            // Only onPullDownToRefresh is ever called, since Mode has no pull-up.
            mPullListener.onPullDownToRefresh(this);
        }
    }

    private void setState(int state, int headerHeight) {
        mState = state;
        mHeader.show(state, headerHeight);
    }
}
