package com.evvenix.support.lib.autoScrollViewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, while started, moves to the next page every interval, back to the first after
 * the last.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler();
    private long mInterval;
    private boolean mRunning;

    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                // The last page wraps to 0. A pager with one page or none is left where it is.
                setCurrentItem(next < count ? next : 0, true);
            }
            // This re-posts even when it did not move, so pages added later start moving without a
            // new start.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long ms) {
        // Takes effect from the next move; the move already pending keeps its old delay.
        mInterval = ms;
    }

    /** Starts the timer; a start while it runs changes nothing. */
    public void startAutoScroll() {
        if (!mRunning) {
            mRunning = true;
            // The first move comes one interval after the start, not at once.
            mHandler.postDelayed(mScroll, mInterval);
        }
    }

    public void stopAutoScroll() {
        mRunning = false;
        // Removing the pending run ends the chain of re-posts, which would otherwise go on for as
        // long as the handler lives.
        mHandler.removeCallbacks(mScroll);
    }
}
