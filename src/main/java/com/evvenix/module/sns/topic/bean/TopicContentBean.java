/*
 * Wraps a topic's detail under a data object made on first read. Within it the HTML content starts
 * as an empty string and the video list is created on first read, so a screen can render the body
 * and loop over the videos without null checks.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.VideoBean;

import java.util.ArrayList;

/**
 * A topic's detail: author, title, HTML content and the videos it embeds.
 */
public class TopicContentBean extends BaseBean {

    private Data data;

    /** Never null. */
    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public static class Data {
        private String user_id;
        private String user_name;
        private String avatar_url;
        private String publish_time;
        private String title;
        private String content = "";
        private ArrayList<VideoBean> videos;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public String getTitle() {
            return title;
        }

        /** HTML, never null. */
        public String getContent() {
            return content;
        }

        /** Never null. */
        public ArrayList<VideoBean> getVideos() {
            // Stored once created, so later calls and any additions share this one list.
            if (videos == null) {
                videos = new ArrayList<VideoBean>();
            }
            return videos;
        }
    }
}
