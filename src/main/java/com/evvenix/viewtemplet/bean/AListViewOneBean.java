package com.evvenix.viewtemplet.bean;

/**
 * The rows of an "alistviewone" template: a title and an optional picture.
 */
public class AListViewOneBean {

    public static class AListViewOneItemBean {
        private String name;
        /**
         * A nested object. Check it for null before reading the picture.
         */
        private ExinfoBean exinfo;

        public String getName() {
            return name;
        }

        /** Null when the row has no picture. */
        public ExinfoBean getExinfo() {
            return exinfo;
        }
    }

    public static class ExinfoBean {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
