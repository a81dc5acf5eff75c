package com.evvenix.support.component.html;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML to styled text for a TextView with LinkMovementMethod: text, paragraphs, line breaks, bold,
 * pictures and links. A tap on a link {@code <a href data-id data-type>} tells the listener
 * (href, data-id, data-type, "url" when data-type is absent), a tap on a picture (src, "",
 * "image"); without a listener links do nothing.
 */
public class HtmlParser {

    /** Gives the drawable of a picture's src, or null while it has none (a placeholder shows). */
    public interface ImageGetter {
        Drawable getDrawable(String source, int viewType, int textSize);
    }

    /**
     * No image getter here, so every picture shows Html's placeholder.
     */
    public static CharSequence fromHtml(Context context, String html, OnHrefClickListener listener, String userId) {
        return fromHtml(context, html, null, listener, userId);
    }

    public static CharSequence fromHtml(Context context, String html, final ImageGetter getter,
                                        final OnHrefClickListener listener, String userId) {
        // A null html gives empty text instead of failing.
        String source = html == null ? "" : html;
        Html.ImageGetter images = getter == null ? null : new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                // No view type or text size is known here, so both go as 0.
                return getter.getDrawable(src, 0, 0);
            }
        };
        // Html.fromHtml builds a SpannableStringBuilder. The cast relies on that to replace spans
        // in place.
        SpannableStringBuilder text = (SpannableStringBuilder) Html.fromHtml(source, images, null);
        // Html makes a URLSpan of each <a href>, in document order, and drops the data attributes
        Elements anchors = Jsoup.parse(source).select("a[href]");
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The i-th span is paired with the i-th anchor, which relies on both keeping document
        // order.
        for (int i = 0; i < links.length; i++) {
            int start = text.getSpanStart(links[i]);
            int end = text.getSpanEnd(links[i]);
            // Every URLSpan is removed, so without a listener a link stays plain text and never
            // opens a browser.
            text.removeSpan(links[i]);
            if (listener != null) {
                Element anchor = anchors.get(i);
                // Jsoup's attr gives "" for a missing attribute, so a link without data-id reports
                // "".
                String type = anchor.hasAttr("data-type") ? anchor.attr("data-type") : "url";
                text.setSpan(hrefSpan(listener, anchor.attr("href"), anchor.attr("data-id"), type),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (listener != null) {
            // The ImageSpan stays and still draws; the clickable span is laid over the same range.
            for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
                text.setSpan(hrefSpan(listener, image.getSource(), "", "image"),
                        text.getSpanStart(image), text.getSpanEnd(image), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    private static ClickableSpan hrefSpan(final OnHrefClickListener listener, final String url, final String dataId,
                                          final String type) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onHrefClick(url, dataId, type);
            }
        };
    }
}
