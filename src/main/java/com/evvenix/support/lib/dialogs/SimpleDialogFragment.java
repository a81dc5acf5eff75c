package com.evvenix.support.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evvenix.bean.Params;

/**
 * A confirm dialog with an optional title, a message and a positive and a negative button. A click goes
 * to the listener set with setButtonListener, else to the fragment given to the builder's
 * setTargetFragment(Fragment, int), else to the host activity when it implements DialogButtonListener2; then the dialog
 * closes. Texts and request code live in the arguments; the Params and the listener in fields.
 */
public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * Neither the listener nor mParams is saved. A recreated dialog falls back to the target
     * fragment or activity, with null Params.
     */
    private DialogButtonListener2 mButtonListener;
    private Params mParams;

    /** The context only resolves texts, so the Application context will do. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void setButtonListener(DialogButtonListener2 listener) {
        mButtonListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClicked(which);
            }
        };
        // A null title or button text leaves that part out.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE))
                .setPositiveButton(args.getCharSequence(ARG_POSITIVE), onClick)
                .setNegativeButton(args.getCharSequence(ARG_NEGATIVE), onClick)
                .create();
    }

    private void onButtonClicked(int which) {
        DialogButtonListener2 listener = mButtonListener;
        // The explicit listener wins. Failing that, the target fragment is tried, then the
        // activity.
        if (listener == null && getTargetFragment() instanceof DialogButtonListener2) {
            listener = (DialogButtonListener2) getTargetFragment();
        } else if (listener == null && getActivity() instanceof DialogButtonListener2) {
            listener = (DialogButtonListener2) getActivity();
        }
        if (listener != null) {
            // 0 when no request code was set.
            int requestCode = getArguments().getInt(ARG_REQUEST_CODE);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onPositiveButtonClicked(requestCode, mParams);
            } else {
                listener.onNegativeButtonClicked(requestCode, mParams);
            }
        }
        // Closes after the listener runs, and also when no listener is found.
        dismiss();
    }

    /**
     * Collects the dialog's texts and routing; every setter returns the builder.
     */
    public static class Builder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private Params mParams;
        private Fragment mTargetFragment;
        /**
         * Back and outside taps close the dialog without a click callback unless
         * setCancelable(false) is called.
         */
        private boolean mCancelable = true;
        private String mTag;

        Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setTitle(int titleRes) {
            mArgs.putCharSequence(ARG_TITLE, mContext.getText(titleRes));
            return this;
        }

        public Builder setMessage(int messageRes) {
            // The text is resolved now; the arguments hold the text, not the resource id.
            return setMessage(mContext.getText(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            mArgs.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButtonText(int textRes) {
            mArgs.putCharSequence(ARG_POSITIVE, mContext.getText(textRes));
            return this;
        }

        public Builder setNegativeButtonText(int textRes) {
            mArgs.putCharSequence(ARG_NEGATIVE, mContext.getText(textRes));
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mArgs.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        /** The fragment tag the dialog is shown under. */
        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setParams(Params params) {
            mParams = params;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** Sends the clicks to this fragment (which implements DialogButtonListener2) with this request code. */
        public Builder setTargetFragment(Fragment targetFragment, int requestCode) {
            mTargetFragment = targetFragment;
            // Replaces any code set earlier. A later setRequestCode changes it again before
            // create.
            return setRequestCode(requestCode);
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setArguments(mArgs);
            dialog.setCancelable(mCancelable);
            dialog.mParams = mParams;
            if (mTargetFragment != null) {
                // The code is read back from the arguments, so the target and any listener get the
                // same one.
                dialog.setTargetFragment(mTargetFragment, mArgs.getInt(ARG_REQUEST_CODE));
            }
            return dialog;
        }

        /**
         * For a dialog built with create() and then given setButtonListener, which the builder
         * cannot set.
         */
        public void show(SimpleDialogFragment dialog) {
            dialog.show(mFragmentManager, mTag);
        }

        public void show() {
            show(create());
        }
    }
}
