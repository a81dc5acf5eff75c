package com.evvenix.support.component.html;

/**
 * Told of a tap on a link or a picture of formatted HTML: the link's href, its data-id and its
 * data-type ("url", "topic", "subject", "user"), or a picture's src with type "image".
 */
public interface OnHrefClickListener {

    /**
     * dataId is "" when the link has none, and always "" for a picture.
     */
    void onHrefClick(String url, String dataId, String type);
}
