/*
 * Coordinates showing and hiding a ToolBarLayout with the height of the content RelativeLayout
 * above it; that layout's params must be LinearLayout.LayoutParams. Showing pins the content to a
 * fixed height from StatusBarUtils with weight 0. Hiding restores weight 1 at once or, when
 * animated, freezes the height at the toolbar's top, opens the soft keyboard and restores the
 * weight 200 ms later.
 */
package com.evvenix.module.sns.topic.utils;

import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.support.lib.chatwidget.StatusBarUtils;
import com.evvenix.ui.BaseActivity;

public class ToolBarHelper {

    /**
     * 显示toolbar的Activity
     */
    public static void showToolBar(BaseActivity activity, ToolBarLayout toolbar, RelativeLayout mLayoutContent, boolean layoutAnimation) {
        toolbar.show(activity, layoutAnimation);
        setLayoutHeight(mLayoutContent, StatusBarUtils.getContentHeight(activity));
    }

    /**
     * 显示toolbar（无Actionbar的Activity）
     */
    public static void showToolBarWithoutActionBar(BaseActivity activity, ToolBarLayout toolbar, RelativeLayout mLayoutContent, boolean layoutAnimation) {
        toolbar.showNoActonBar(activity, layoutAnimation);
        setLayoutHeight(mLayoutContent, StatusBarUtils.getContentHeightWithoutActionBar(activity));
    }

    public static void hideToolBar(BaseActivity activity, final ToolBarLayout toolbar, final RelativeLayout mLayoutContent, final AutoCompleteTextView input, boolean layoutAnimation) {
        // Hiding an already hidden toolbar does nothing, so the keyboard is not reopened and no
        // delayed resize is scheduled.
        if (!toolbar.isShown()) return;
        if (layoutAnimation) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutContent.getLayoutParams();
            // The content height is frozen at the toolbar's top edge while the toolbar hides and
            // the keyboard opens. The delayed task then lets weight take over.
            params.height = toolbar.getTop();
            params.weight = 0;
            toolbar.hide(activity);
            StatusBarUtils.showSoftInput(input);
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandLayoutWeight(mLayoutContent);
                }
            }, 200);
        } else {
            toolbar.hide(activity);
            expandLayoutWeight(mLayoutContent);
        }
    }

    /**
     * Only the params object is changed. The new height applies when the parent next lays out.
     */
    public static void setLayoutHeight(RelativeLayout layout, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.height = height;
        params.weight = 0;
    }

    public static void expandLayoutWeight(RelativeLayout layout) {
        ((LinearLayout.LayoutParams) layout.getLayoutParams()).weight = 1;
    }

}
