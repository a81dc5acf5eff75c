/*
 * Checks which receiver a SimpleDialogFragment's button click reaches. A listener set on the
 * dialog wins over the target fragment, and with neither set the host activity gets the click.
 * Every receiver writes into the static calls list and lastParams through record, so one assertion
 * on the list shows who was called and that no one else was. setUp clears that state and adds a
 * fresh TargetFragment for each test. clickAndCheckDismissed taps a button on the latest alert
 * dialog and checks that it closed.
 */
package com.evvenix.support.lib.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.evvenix.bean.Params;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.evvenix.anzoplayer.PlayerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogFragmentTest {

    /** Every button callback received, as "receiver button requestCode". */
    static final List<String> calls = new ArrayList<String>();
    /**
     * The Params of the last click. It is null when the dialog was given none.
     */
    static Params lastParams;

    /**
     * Static so that the activity built by Robolectric and the fragments all write to one place
     * the test can read.
     */
    static void record(String receiver, String button, int requestCode, Params params) {
        calls.add(receiver + " " + button + " " + requestCode);
        lastParams = params;
    }

    public static class HostActivity extends FragmentActivity implements DialogButtonListener2 {
        public void onPositiveButtonClicked(int requestCode, Params params) {
            record("activity", "positive", requestCode, params);
        }

        public void onNegativeButtonClicked(int requestCode, Params params) {
            record("activity", "negative", requestCode, params);
        }

        public void onNeutralButtonClicked(int requestCode, Params params) {
            record("activity", "neutral", requestCode, params);
        }
    }

    /** Added to the activity as the target; a second, unadded one serves as the dialog's own listener. */
    public static class TargetFragment extends Fragment implements DialogButtonListener2 {
        /**
         * Set to "listener" on the second instance, so its calls can be told apart from the
         * target's.
         */
        String name = "fragment";

        public void onPositiveButtonClicked(int requestCode, Params params) {
            record(name, "positive", requestCode, params);
        }

        public void onNegativeButtonClicked(int requestCode, Params params) {
            record(name, "negative", requestCode, params);
        }

        public void onNeutralButtonClicked(int requestCode, Params params) {
            record(name, "neutral", requestCode, params);
        }
    }

    private HostActivity host;
    private FragmentManager fm;
    private TargetFragment target;

    @Before
    public void setUp() {
        // Cleared before each test because the list and lastParams are static and would otherwise
        // keep the previous test's calls.
        calls.clear();
        lastParams = null;
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        fm = host.getSupportFragmentManager();
        target = new TargetFragment();
        fm.beginTransaction().add(target, "target").commit();
        // commit is asynchronous, so idle attaches the target before a test uses it.
        idle();
    }

    @Test
    public void listenerSetOnTheDialogComesBeforeFragmentAndActivity() {
        SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(host, fm)
                .setMessage("删除？").setPositiveButtonText(android.R.string.ok)
                .setNegativeButtonText(android.R.string.cancel).setTargetFragment(target, 1001).setTag("confirm");
        // create builds the fragment without showing it, so the listener can be set before
        // show(dialog) adds it under the tag confirm.
        SimpleDialogFragment dialog = builder.create();
        TargetFragment listener = new TargetFragment();
        listener.name = "listener";
        dialog.setButtonListener(listener);
        builder.show(dialog);

        clickAndCheckDismissed(DialogInterface.BUTTON_NEGATIVE);
        // Only the dialog's own listener is called, with the target's request code 1001, although
        // the target fragment and the activity also implement the listener.
        assertEquals("[listener negative 1001]", calls.toString());
        // The builder was given no params, so null is passed.
        assertNull(lastParams);
        // Dismissing also removes the dialog fragment from the manager.
        assertNull(fm.findFragmentByTag("confirm"));
    }

    @Test
    public void targetFragmentGetsItsRequestCodeAndParams() {
        SimpleDialogFragment.createBuilder(host, fm).setTitle(android.R.string.dialog_alert_title)
                .setMessage("删除？").setTargetFragment(target, 1001).setPositiveButtonText(android.R.string.ok)
                .setParams(new Params(3)).setNegativeButtonText(android.R.string.cancel).setTag("").show();

        clickAndCheckDismissed(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[fragment positive 1001]", calls.toString());
        // Params(3) reaches the target with 3 in args1.
        assertEquals(3, lastParams.args1);
    }

    @Test
    public void hostActivityGetsTheClickWhenNothingElseIsSet() {
        Object task = new Object();
        // The builder gets the application, not the activity. With no target and no listener, the
        // click still reaches HostActivity, the owner of fm.
        SimpleDialogFragment.createBuilder(RuntimeEnvironment.getApplication(), fm)
                .setTitle(android.R.string.dialog_alert_title).setMessage("继续？")
                .setPositiveButtonText(android.R.string.ok).setRequestCode(100)
                .setParams(new Params(task)).setNegativeButtonText(android.R.string.cancel).show();

        clickAndCheckDismissed(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[activity positive 100]", calls.toString());
        // The very same object arrives in obj, not a copy.
        assertSame(task, lastParams.obj);
    }

    private static void clickAndCheckDismissed(int which) {
        // idle first, so the show transaction has run and the dialog exists.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
