package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.UrlsBean;

import java.util.ArrayList;

/**
 * The blocks of one parsed HTML text, and the URLs of its pictures large enough to view.
 */
public class HtmlBeanGroup extends ArrayList<HtmlBean> {

    /**
     * Starts empty, so callers can add picture URLs without a null check; it holds only the
     * pictures worth viewing, not every block.
     */
    public ArrayList<UrlsBean> urls = new ArrayList<UrlsBean>();
}
