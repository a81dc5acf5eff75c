package com.evvenix.bean;

/**
 * One carousel advert: a picture and where it leads.
 */
public class AdvertBean {

    private String image;
    /**
     * Uses the message link type, so the same link types apply.
     */
    private MessageBean.LinkBean link;

    public String getImage() {
        return image;
    }

    public MessageBean.LinkBean getLink() {
        return link;
    }
}
