package com.evvenix.support.lib.text;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

/**
 * Turns user-written content into the text that lists show.
 */
public class ContentParser {

    private static final ContentParser INSTANCE = new ContentParser();

    public static ContentParser getInstance() {
        return INSTANCE;
    }

    /** The text as it is, keeping the spans it carries (a new SpannableString copies them). */
    public SpannableString parse(Context context, CharSequence text) {
        return new SpannableString(text);
    }

    /** The plain text of HTML content, without its markup, trimmed. */
    public String parseToString(Context context, String content) {
        return Html.fromHtml(content).toString().trim();
    }
}
