package com.evvenix.bean;

/**
 * A reply whose data is one object with an id, such as an uploaded picture.
 */
public class BaseObjectBean extends BaseBean {

    private Data data;

    /** Null when the reply had no data. */
    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The id is kept as the string sent in the reply.
         */
        private String id;

        public String getId() {
            return id;
        }
    }
}
