package android.support.v7.app;

/**
 * Stand-in for appcompat-v7's ActionBar, which is not on Maven Central: hands the calls on to the
 * framework action bar of an activity and does nothing when the window has none.
 */
public class ActionBar {

    private final android.app.ActionBar mActionBar;

    /**
     * Unlike appcompat's abstract ActionBar, this stub wraps a framework action bar, which may be
     * null.
     */
    public ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void hide() {
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }

    public void show() {
        if (mActionBar != null) {
            mActionBar.show();
        }
    }
}
