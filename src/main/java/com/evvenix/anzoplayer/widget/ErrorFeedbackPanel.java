package com.evvenix.anzoplayer.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evvenix.anzoplayer.R;

/**
 * The video error report: a list of reasons; a tap reports reason number (from 1) and text.
 */
public class ErrorFeedbackPanel {

    public interface ErrorFeedbackListener {
        void onFeedback(Integer errorCode, String content);
    }

    private final Context mContext;
    /**
     * Optional. Without it, a tap only closes the dialog.
     */
    private ErrorFeedbackListener mListener;

    public ErrorFeedbackPanel(Context context) {
        mContext = context;
    }

    public void setErrorFeedbackListener(ErrorFeedbackListener listener) {
        mListener = listener;
    }

    void show() {
        // The reasons are read on every show, so they follow the current locale.
        final String[] reasons = mContext.getResources().getStringArray(R.array.video_error_reasons);
        new AlertDialog.Builder(mContext).setTitle(R.string.feedback_title)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // which counts from 0 and the report counts from 1, so the first
                            // reason reports 1. Reordering the array changes the codes.
                            mListener.onFeedback(which + 1, reasons[which]);
                        }
                    }
                }).show();
    }
}
