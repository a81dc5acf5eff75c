/*
 * Holds a topic's vote counts and the viewer's up and down flags under a data object that is made
 * on first read, so a reply without data reads as zero counts and no votes.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * A topic's vote counts and whether the viewer voted it up or down.
 */
public class TopicActionBean extends BaseBean {

    private Data data;

    /** Never null. */
    public Data getData() {
        // When data was never set, a fresh Data is stored here with counts "0" and both flags
        // false.
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public static class Data {
        private String good_count = "0";
        private String bad_count = "0";
        private boolean had_good;
        private boolean had_bad;

        public String getGood_count() {
            return good_count;
        }

        public String getBad_count() {
            return bad_count;
        }

        public boolean had_good() {
            return had_good;
        }

        public boolean had_bad() {
            return had_bad;
        }
    }
}
