/*
 * Plain holder set through setters; title, text and url have getters, while titleUrl, imageData,
 * site and siteUrl can be set but are not read anywhere in this class.
 */
package com.evvenix.model;

import android.graphics.Bitmap;

/**
 * What a screen shares: title, text and link; the image and site are kept for the share too.
 */
public class ShareContent {

    private String title;
    private String text;
    private String titleUrl;
    private String url;
    private Bitmap imageData;
    private String site;
    private String siteUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageData(Bitmap imageData) {
        // Keeps the caller's bitmap itself, not a copy, so it must stay unrecycled while the
        // content is in use.
        this.imageData = imageData;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }
}
