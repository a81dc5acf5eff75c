package com.evvenix.support.lib.chatwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvenix.res.R;

/**
 * Soft keyboard and window height helpers for the input screens.
 */
public class StatusBarUtils {

    /** Height in dp of hidden window area above which the soft keyboard counts as up. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * Readies an input box on entering its screen: focuses it and shows the keyboard.
     */
    public static void setup(EditText editText) {
        showSoftInput(editText);
    }

    /**
     * Focuses the view and shows the soft keyboard for it, once the view is in its window.
     */
    public static void showSoftInput(final View view) {
        view.requestFocus();
        // Posting waits until the view is attached. Asked for earlier, the keyboard may not show.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Whether the soft keyboard is up, i.e. covers the bottom of the window.
     */
    public static boolean isKeyboardShown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Whatever lies below the visible frame counts as hidden, not only the keyboard.
        int hidden = decor.getHeight() - visibleFrame(activity).bottom;
        // The threshold is in px. At density 3, more than 300 px hidden means the keyboard is up.
        return hidden > KEYBOARD_MIN_HEIGHT_DP * activity.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's dimen by name, since it is not public in android.R.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such dimen.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height in px left for the content in the visible window area below the action bar; with the
     * soft keyboard down, also above the tool panel (tool_bar_height) that shows in its place.
     */
    public static int getContentHeight(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        int actionBarHeight = actionBar != null && actionBar.isShowing() ? actionBar.getHeight() : 0;
        int height = getContentHeightWithoutActionBar(activity) - actionBarHeight;
        return isKeyboardShown(activity) ? height
                : height - activity.getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
    }

    /**
     * Height in px of the visible window area, for screens without an action bar.
     */
    public static int getContentHeightWithoutActionBar(Activity activity) {
        return visibleFrame(activity).height();
    }

    private static Rect visibleFrame(Activity activity) {
        Rect frame = new Rect();
        // The frame leaves out the status bar and the keyboard, so its height is what content can
        // use.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame;
    }
}
