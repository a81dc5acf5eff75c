/*
 * Shows a three-item ListDialogFragment from a bare FragmentActivity. It checks that tapping a row
 * reports that row's text and index to the listener and closes the dialog.
 */
package com.evvenix.support.lib.dialogs;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.evvenix.anzoplayer.PlayerTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class ListDialogFragmentTest {

    @Test
    public void itemTapReportsTheTappedIndexAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final StringBuilder chosen = new StringBuilder();
        ListDialogFragment.createBuilder(host, host.getSupportFragmentManager())
                .setItems(new String[] {"超清下载", "高清下载", "标清下载"})
                .setTitle(android.R.string.dialog_alert_title).setNegativeButtonText(android.R.string.cancel)
                .setListener(new ListDialogListener() {
                    public void onListItemSelected(String item, int which, int requestCode) {
                        chosen.append(item).append(' ').append(which);
                    }

                    // Left empty because this test exercises only the item callback.
                    public void a(int position) {
                    }
                }).show();
        // show goes through the fragment manager, so idle lets the dialog appear before it is
        // looked up.
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the second item, so the listener must receive its text together with index
        // 1.
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("高清下载 1", chosen.toString());
        assertFalse(dialog.isShowing());
    }
}
