package com.evvenix.viewtemplet.bean;

/**
 * A cell of the "more" grid: a name, a local drawable as its icon and a "new" badge.
 */
public class MoreItemBean {
    private String name;
    /**
     * Primitive, so false when unset, unlike the "0"/"1" string badges of the template beans.
     */
    private boolean isNew;
    private int icon;

    public String getName() {
        return name;
    }

    public boolean isNew() {
        return isNew;
    }

    /** A drawable resource id. */
    public int getIcon() {
        return icon;
    }
}
