package com.evvenix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens: remembers the current screen and gives the action bar and keyboard
 * helpers the screens share. onCreate leaves the window alone, so subclasses may still request
 * window features after calling it.
 */
public class BaseActivity extends FragmentActivity {

    private static WeakReference<Activity> sCurrentActivity = new WeakReference<Activity>(null);

    protected ActionBar mActionBar;

    /**
     * The screen most recently created or resumed, or null when there is none.
     */
    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrentActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sCurrentActivity = new WeakReference<Activity>(this);
    }

    /**
     * Takes the window's action bar (call after setContentView) and turns on its home/up button.
     */
    protected void setActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** The home/up button that setActionBar turns on closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }

    /**
     * Hides the action bar, for screens that draw their own title bar.
     */
    protected void hiddenAcitonBar() {
        getSupportActionBar().hide();
    }

    /**
     * Hides the soft keyboard of the focused view.
     */
    protected void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
