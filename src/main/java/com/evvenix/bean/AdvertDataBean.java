/*
 * Fills in a missing data object and list on first access and keeps them, so callers can walk the
 * adverts without null checks.
 */
package com.evvenix.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The adverts of one slot.
 */
public class AdvertDataBean extends BaseBean {

    private Data data;

    /** Never null. */
    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public static class Data {
        private List<AdvertBean> list;

        /** Never null. */
        public List<AdvertBean> getList() {
            // Later calls return this same list.
            if (list == null) {
                list = new ArrayList<AdvertBean>();
            }
            return list;
        }
    }
}
