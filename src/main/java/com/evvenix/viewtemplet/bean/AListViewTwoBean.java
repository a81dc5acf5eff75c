package com.evvenix.viewtemplet.bean;

/**
 * The rows of an "alistviewtwo" template: a name each.
 */
public class AListViewTwoBean {

    /**
     * A row holding only its name; null when the JSON lacks it.
     */
    public static class AListViewTwoItemBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
