package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's update agent, whose service can't be had. No newer version exists, so a
 * check answers UpdateStatus.No, unless a test's own setUpdateStatus call set another status. The
 * answer comes later on the main looper, to the listener set by then; with auto popup on, a Yes also
 * shows the update dialog.
 */
public class UmengUpdateAgent {

    private static int sStatus = UpdateStatus.No;
    private static UpdateResponse sResponse;
    private static boolean sAutoPopup = true;
    private static UmengUpdateListener sListener;
    private static AlertDialog sDialog;

    /** The answer of the following checks; for tests only, the service's answer otherwise. */
    public static void setUpdateStatus(int status, UpdateResponse response) {
        sStatus = status;
        sResponse = response;
    }

    public static void update(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAutoPopup && sStatus == UpdateStatus.Yes) {
                    showUpdateDialog(context, sResponse);
                }
                if (sListener != null) {
                    sListener.onUpdateReturned(sStatus, sResponse);
                }
            }
        });
    }

    /** Nothing to wait for: the stand-in asks no network. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** The version and notes of the response, with a close button; one dialog at a time. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }
        sDialog = new AlertDialog.Builder(context)
                .setTitle(response == null ? null : response.version)
                .setMessage(response == null ? null : response.updateLog)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
