/*
 * A horizontal scroll view that re-measures itself after every scroll change, but only once setup
 * or setupWithIndex has stored an activity and anchor view and the activity is not finishing.
 */
package com.evvenix.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ColumnHorizontalScrollView extends HorizontalScrollView {

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs,
             int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private Activity activity;
    private View anchorView;
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        remeasureIfReady();
    }
    
    public void setup(Activity activity, View anchorView, View finalAnchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }
    
    public void remeasureIfReady() {
        if (activity != null && !activity.isFinishing() && this.anchorView != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so the view takes its content's natural
            // size; this updates measured dimensions only and does not request a new layout.
            measure(0, 0);
        }
    }
    
    public void setupWithIndex(final Activity activity, final int index, final View anchorView, final View finalAnchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }
    
}
