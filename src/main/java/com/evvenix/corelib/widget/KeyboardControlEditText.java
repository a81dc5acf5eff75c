/*
 * An auto-complete text field whose answer to onCheckIsTextEditor can be switched, letting callers
 * tell the framework the view is not a text editor.
 */
package com.evvenix.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class KeyboardControlEditText extends AutoCompleteTextView {

    public KeyboardControlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean checkTextEditor = true;

    public void setCheckTextEditor(boolean checkTextEditor) {
        this.checkTextEditor = checkTextEditor;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return checkTextEditor;
    }

}
