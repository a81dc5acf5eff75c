package com.evvenix.bean;

/**
 * A topic's video: its cover, source page, size and the stream URLs per quality.
 */
public class VideoBean {

    /**
     * Field names follow the keys of the reply.
     */
    private String id;
    private String title;
    private String image_url;
    private String source_url;
    private String source_site;
    /**
     * A string of seconds that must be parsed before use.
     */
    private String video_length;
    private String video_type;
    private String video_width;
    private String video_height;
    /**
     * One URL per quality. A quality the video lacks can leave its field null.
     */
    private QualityBean video_urls;
    /**
     * Byte counts as strings, in the same quality slots as video_urls.
     */
    private QualityBean video_sizes;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getSource_url() {
        return source_url;
    }

    public String getSource_site() {
        return source_site;
    }

    /** Seconds. */
    public String getVideo_length() {
        return video_length;
    }

    /** "link" when the video is watched on its source page. */
    public String getVideo_type() {
        return video_type;
    }

    public String getVideo_width() {
        return video_width;
    }

    public String getVideo_height() {
        return video_height;
    }

    public QualityBean getVideo_urls() {
        return video_urls;
    }

    /** Sizes in bytes. */
    public QualityBean getVideo_sizes() {
        return video_sizes;
    }

    /** One value per quality: standard, high and super. */
    public static class QualityBean {
        /**
         * Holds either a URL or a size, depending on which field of VideoBean it came from.
         */
        private String sd;
        private String hd;
        private String shd;

        public String getSd() {
            return sd;
        }

        public String getHd() {
            return hd;
        }

        public String getShd() {
            return shd;
        }
    }
}
