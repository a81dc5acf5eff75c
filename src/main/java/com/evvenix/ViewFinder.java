package com.evvenix;

import android.view.View;

/**
 * Finds a child view by id.
 */
public class ViewFinder {

    /**
     * Returns null when no view under parent has that id.
     */
    public static View find(View parent, int id) {
        return parent.findViewById(id);
    }
}
