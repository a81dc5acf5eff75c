package com.evvenix.support.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A dialog listing items to choose from, with a title and a cancel button. A tap on an item reports it
 * to the ListDialogListener and closes the dialog; the button just closes it.
 */
public class ListDialogFragment extends DialogFragment {

    private static final String ARG_ITEMS = "items";
    private static final String ARG_TITLE = "title";
    private static final String ARG_BUTTON = "button";
    /** No caller sets a request code, so the taps report 0. */
    private static final int REQUEST_CODE = 0;

    /**
     * Kept in a field, not in the arguments. A fragment the system recreates has no listener, and
     * a tap then only closes the dialog.
     */
    private ListDialogListener mListener;

    /** Starts a builder: setItems, setTitle, setNegativeButtonText, setListener, then show() shows the dialog. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String[] items = args.getStringArray(ARG_ITEMS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // which is the index into items, so items[which] is the tapped text.
                            mListener.onListItemSelected(items[which], which, REQUEST_CODE);
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(args.getCharSequence(ARG_BUTTON), null)
                .create();
    }

    /**
     * Collects the items, texts and listener of a ListDialogFragment.
     */
    public static class Builder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private ListDialogListener mListener;

        Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setItems(String[] items) {
            mArgs.putStringArray(ARG_ITEMS, items);
            return this;
        }

        public Builder setTitle(int titleRes) {
            // The text is resolved now, so the arguments hold the text rather than the id.
            mArgs.putCharSequence(ARG_TITLE, mContext.getText(titleRes));
            return this;
        }

        public Builder setNegativeButtonText(int buttonRes) {
            mArgs.putCharSequence(ARG_BUTTON, mContext.getText(buttonRes));
            return this;
        }

        public Builder setListener(ListDialogListener listener) {
            mListener = listener;
            return this;
        }

        /** Shows the dialog. */
        public void show() {
            ListDialogFragment dialog = new ListDialogFragment();
            // Items and texts go into the arguments, which a recreated fragment keeps; the
            // listener does not.
            dialog.setArguments(mArgs);
            dialog.mListener = mListener;
            // No tag, so findFragmentByTag cannot find this dialog.
            dialog.show(mFragmentManager, null);
        }
    }
}
