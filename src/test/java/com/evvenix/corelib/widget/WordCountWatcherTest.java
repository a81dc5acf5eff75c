/*
 * Checks with Robolectric that a WordCountWatcher added to an EditText writes the words left of
 * the budget into a separate TextView on each text change, and writes the send label once the
 * input is empty.
 */
package com.evvenix.corelib.widget;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenix.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WordCountWatcherTest {

    @Test
    public void showsWordsLeftOfTheBudgetOrTheSendLabelWhenEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView count = new TextView(activity);
        EditText input = new EditText(activity);
        input.addTextChangedListener(new WordCountWatcher(count, input, activity));

        // a Chinese character is one word, two ASCII characters make one, rounded up
        input.setText("你好abc");
        // Two Chinese characters count as 2 words and three ASCII characters round up to 2, so 4
        // words leave 136 of a 140-word budget.
        assertEquals("136", count.getText().toString());

        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 141; i++) {
            tooLong.append('字');
        }
        input.setText(tooLong);
        // 141 one-character words go one past the 140 budget, so the count turns negative.
        assertEquals("-1", count.getText().toString());

        input.setText("");
        assertEquals(activity.getString(R.string.global_send), count.getText().toString());
    }
}
