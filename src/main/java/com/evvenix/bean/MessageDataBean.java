package com.evvenix.bean;

/**
 * One entry of an "image" announcement: a title, a picture and where it leads.
 */
public class MessageDataBean {

    private String title;
    private String image;
    /**
     * Uses the message link type, so the same link types apply.
     */
    private MessageBean.LinkBean link;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public MessageBean.LinkBean getLink() {
        return link;
    }
}
