package com.evvenix.bean;

/**
 * One carousel advert: a picture, its title and where it leads.
 */
public class AdvertBean {

    private String id;
    private String title;
    private String image;
    private MessageBean.LinkBean link;

    public String getId() {
        return id;
    }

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
