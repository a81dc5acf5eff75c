package com.evvenix.support.lib.dialogs;

/**
 * Receives the choice made in a ListDialogFragment.
 */
public interface ListDialogListener {

    /** An item was tapped: its text, its index in the list and the dialog's request code. */
    void onListItemSelected(String item, int which, int requestCode);

    /** Declared by the implementers; ListDialogFragment does not call it. */
    void a(int position);
}
