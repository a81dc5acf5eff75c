package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evvenix.res.R;

/**
 * The pull-down header of a {@link PullToRefreshBase}: a row whose height follows the pull, showing
 * the pull state and the "last updated" label.
 */
public class PullHeader {

    /**
     * States in the order of a pull: RESET closed, PULL below the refresh height, RELEASE at or
     * past it, REFRESHING held open.
     */
    static final int RESET = 0;
    static final int PULL = 1;
    static final int RELEASE = 2;
    static final int REFRESHING = 3;

    private final View mView;
    private final TextView mStateText;
    private final TextView mLabel;
    private final View mProgress;
    /**
     * In px, taken from the dimen resource.
     */
    private final int mRefreshHeight;

    PullHeader(Context context) {
        // Inflated without a parent, so show() supplies the layout params.
        mView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
        mStateText = (TextView) mView.findViewById(R.id.pull_header_text);
        mLabel = (TextView) mView.findViewById(R.id.pull_header_time);
        mProgress = mView.findViewById(R.id.pull_header_progress);
        mRefreshHeight = context.getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
        // A new header starts closed.
        show(RESET, 0);
    }

    /** Sets the "last updated" label under the state text. */
    public void setLastUpdatedLabel(CharSequence label) {
        mLabel.setText(label);
        // Shown once set, even when the label is empty.
        mLabel.setVisibility(View.VISIBLE);
    }

    View getView() {
        return mView;
    }

    /** The height the header has while refreshing, and the pull that releases into a refresh. */
    int getRefreshHeight() {
        return mRefreshHeight;
    }

    /** Shows the given state with the header opened to the given height. */
    void show(int state, int height) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // A header not yet in a list has no params. A list row needs AbsListView params.
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        mView.setLayoutParams(params);
        // A list measures a row of height 0 as wrap-content: a closed header hides its content instead.
        ((ViewGroup) mView).getChildAt(0).setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        if (state == RELEASE) {
            mStateText.setText(R.string.pull_to_refresh_release);
        } else if (state == REFRESHING) {
            mStateText.setText(R.string.pull_to_refresh_refreshing);
        } else {
            mStateText.setText(R.string.pull_to_refresh_pull);
        }
    }
}
