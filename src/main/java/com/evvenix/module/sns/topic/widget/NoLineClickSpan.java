package com.evvenix.module.sns.topic.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable stretch of text drawn as the text around it: no underline, no link colour (callers
 * colour it with a span of their own). A tap goes to the listener.
 */
public class NoLineClickSpan extends ClickableSpan {

    private final View.OnClickListener mListener;

    public NoLineClickSpan(String text, View.OnClickListener listener, Context context) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The listener must be non-null; every tap on the span calls it.
        mListener.onClick(widget);
    }

    /**
     * Empty: ClickableSpan's default draw state would underline the text and tint it with the link
     * colour.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
