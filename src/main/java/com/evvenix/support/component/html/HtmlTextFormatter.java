package com.evvenix.support.component.html;

import android.content.Context;

/**
 * Formats a topic's HTML paragraph for a TextView, as {@link HtmlParser} does, with the account's
 * format option in the reader's place.
 */
public class HtmlTextFormatter {

    public static CharSequence format(Context context, String html, OnHrefClickListener listener, String option) {
        // No image getter is passed, so pictures show as placeholders.
        return HtmlParser.fromHtml(context, html, listener, option);
    }
}
