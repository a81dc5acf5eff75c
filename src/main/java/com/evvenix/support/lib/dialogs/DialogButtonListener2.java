package com.evvenix.support.lib.dialogs;

import com.evvenix.bean.Params;

/**
 * Receives the button clicks of a SimpleDialogFragment, with the request code and the Params given to
 * its builder (null when none was given).
 */
public interface DialogButtonListener2 {

    void onPositiveButtonClicked(int requestCode, Params params);

    void onNegativeButtonClicked(int requestCode, Params params);

    /**
     * SimpleDialogFragment has only a positive and a negative button, so it never calls this.
     */
    void onNeutralButtonClicked(int requestCode, Params params);
}
