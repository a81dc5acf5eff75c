package com.evvenix.viewtemplet.bean;

/**
 * The cells of an "agridviewtwo" template: an icon, a name and a "new" badge each; an empty name
 * is a blank cell.
 */
public class AGridViewTwoBean {

    public static class AGridViewTwoMasterBean {
        private String name;
        /**
         * Stays "0" (no badge) when the JSON omits the key; an explicit JSON null still overwrites
         * it.
         */
        private String isNew = "0";
        private String icon;

        public String getName() {
            return name;
        }

        /** "1" shows the badge. */
        public String getIsNew() {
            return isNew;
        }

        public String getIcon() {
            return icon;
        }
    }
}
