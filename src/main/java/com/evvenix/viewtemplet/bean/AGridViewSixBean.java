package com.evvenix.viewtemplet.bean;

/**
 * The cells of an "agridviewsix" template: a picture, two type icons and a name each.
 */
public class AGridViewSixBean {

    /**
     * Gson matches fields by name, so renaming a field such as type1_icon changes the key it reads
     * unless a naming policy says otherwise.
     */
    public static class AGridViewSixListItemBean {
        private String pic;
        private String type1_icon;
        private String type2_icon;
        private String name;

        public String getPic() {
            return pic;
        }

        public String getType1_icon() {
            return type1_icon;
        }

        public String getType2_icon() {
            return type2_icon;
        }

        public String getName() {
            return name;
        }
    }
}
