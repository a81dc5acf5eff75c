/*
 * A text watcher that, on each change, shows in a counter view how many of 140 words are left in
 * an edit field, or the send label when none are used.
 */
package com.evvenix.corelib.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenix.corelib.R;
import com.evvenix.support.component.util.StringUtils;

/**
 * 输入框监听器，监听还可以输入的最大字数
 */
public class WordCountWatcher implements TextWatcher {

    private TextView countView;
    private EditText editText;
    private Activity activity;

    public WordCountWatcher(TextView countView, EditText editText, Activity activity) {
        this.countView = countView;
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Counts the full text of editText, not the passed sequence; for example 12 words gives
        // rest 128, and a count above 140 shows a negative number.
        int rest = 140 - StringUtils.getWordCount(editText.getText().toString());
        if (rest == 140) {
            countView.setText(activity.getString(R.string.global_send));
        } else {
            countView.setText(String.valueOf(rest));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

}
