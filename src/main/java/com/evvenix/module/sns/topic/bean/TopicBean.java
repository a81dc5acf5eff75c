/*
 * Carries one topic of a list as strings and lists, read through getters. Three fields start with
 * defaults: sticky_type, is_up and is_down all begin as "0", so an absent value reads as not
 * sticky and not voted. The picture list and the video list are created on first read and kept,
 * while video_image_url is returned as it is. The only setters are for the up and down counts and
 * the viewer's two vote flags, so these four fields can change after loading while the rest stay
 * as loaded.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic in a list: author, text, pictures, videos, counts and the viewer's own votes.
 */
public class TopicBean {

    private String id;
    private String user_id;
    private String user_name;
    private String avatar_url;
    private String title;
    private String content;
    private String reply_time;
    private String recommend_time;
    private String recommendCover;
    private String sticky_type = "0";
    private String square_sticky;
    private String essence_type;
    private List<String> image_urls;
    private String image_count;
    private List<String> video_image_url;
    private List<VideoBean> videos;
    private String good_count;
    private String down_count;
    private String comment_count;
    private String is_up = "0";
    private String is_down = "0";
    private String is_editor;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public String getRecommend_time() {
        return recommend_time;
    }

    /** Empty when the recommendation has no cover. */
    public String getRecommendCover() {
        return recommendCover;
    }

    /** "0" when not sticky. */
    public String getSticky_type() {
        return sticky_type;
    }

    public String getSquare_sticky() {
        return square_sticky;
    }

    public String getEssence_type() {
        return essence_type;
    }

    /** Never null. */
    public List<String> getImage_urls() {
        // The new list is stored, so items added through the returned list stay on the bean and
        // later calls return that same list.
        if (image_urls == null) {
            image_urls = new ArrayList<String>();
        }
        return image_urls;
    }

    public String getImage_count() {
        return image_count;
    }

    /** May be null. */
    public List<String> getVideo_image_url() {
        return video_image_url;
    }

    /** Never null. */
    public List<VideoBean> getVideos() {
        // As with image_urls, created once and then reused by every later call.
        if (videos == null) {
            videos = new ArrayList<VideoBean>();
        }
        return videos;
    }

    public String getGood_count() {
        return good_count;
    }

    /**
     * Counts are kept as text, so a caller changing a count converts the number itself; this
     * setter stores whatever string it gets.
     */
    public void setGood_count(String good_count) {
        this.good_count = good_count;
    }

    public String getDown_count() {
        return down_count;
    }

    public void setDown_count(String down_count) {
        this.down_count = down_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    /** "1" when the viewer has voted it up. */
    public String getIs_up() {
        return is_up;
    }

    /**
     * The bean does not keep is_up and is_down exclusive, so a caller that sets one has to clear
     * the other itself.
     */
    public void setIs_up(String is_up) {
        this.is_up = is_up;
    }

    /** "1" when the viewer has voted it down. */
    public String getIs_down() {
        return is_down;
    }

    public void setIs_down(String is_down) {
        this.is_down = is_down;
    }

    public String getIs_editor() {
        return is_editor;
    }
}
