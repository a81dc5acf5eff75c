package com.evvenix.viewtemplet.bean;

/**
 * The pictures of an "imagewall" template: a thumbnail each.
 */
public class RingListBean {

    public static class RingMasterModel {
        /**
         * Null when the picture's JSON has no resource_thumb.
         */
        private String resource_thumb;

        public String getResource_thumb() {
            return resource_thumb;
        }
    }
}
