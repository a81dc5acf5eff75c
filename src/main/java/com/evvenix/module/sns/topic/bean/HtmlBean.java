package com.evvenix.module.sns.topic.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of parsed topic HTML: type "1" text, "2" image, "3" video, "4" iframe, "5" paragraph.
 */
public class HtmlBean {

    public String type;
    public String content;
    public String image_url;
    public String image_width;
    public String image_height;
    public String dataId;
    /**
     * Starts empty, so paragraph pictures can be added without a null check.
     */
    public List<ImageBean> images = new ArrayList<ImageBean>();

    /** A picture inside a paragraph, with the drawable once loaded. */
    public static class ImageBean {
        public String url;
        public String width;
        public String height;
        /**
         * null until the picture has loaded.
         */
        public Drawable drawable;
    }
}
