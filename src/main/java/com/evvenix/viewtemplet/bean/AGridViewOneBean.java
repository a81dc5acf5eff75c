package com.evvenix.viewtemplet.bean;

/**
 * The cells of an "agridviewone" template: a picture and a name each.
 */
public class AGridViewOneBean {

    /**
     * No setters, so the fields are filled only reflectively, as by Gson, and are null when
     * absent.
     */
    public static class AGridViewOneListItemBean {
        private String pic;
        private String name;

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }
    }
}
