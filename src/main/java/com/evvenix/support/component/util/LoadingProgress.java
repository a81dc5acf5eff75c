package com.evvenix.support.component.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evvenix.res.R;

/**
 * A cancelable progress dialog that a screen shows while it waits; one dialog at a time.
 */
public class LoadingProgress {

    private final Context mContext;
    private ProgressDialog mDialog;
    private DialogInterface.OnCancelListener mCancelListener;

    public LoadingProgress(Context context) {
        mContext = context;
    }

    public void show() {
        show(mContext.getString(R.string.global_loading));
    }

    public void show(String message) {
        // Created once and reused, so a repeated show only changes the message.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setCancelable(true);
            // The back key cancels the dialog, a touch outside does not.
            mDialog.setCanceledOnTouchOutside(false);
            // A listener set before the first show takes effect here.
            mDialog.setOnCancelListener(mCancelListener);
        }
        mDialog.setMessage(message);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Closes the dialog if it shows; once the screen is finishing its window goes with it.
     */
    public void dismiss() {
        boolean finishing = mContext instanceof Activity && ((Activity) mContext).isFinishing();
        // A non-Activity context is never treated as finishing.
        if (mDialog != null && mDialog.isShowing() && !finishing) {
            mDialog.dismiss();
        }
    }

    /**
     * Called when the user cancels the dialog with the back key.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
        // Also updates a dialog that already exists, so this and show may come in either order.
        if (mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }
}
