package com.evvenix.viewtemplet.bean;

import com.evvenix.bean.BaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A view template: its type (which adapter draws it), its title and its rows, kept as JSON until
 * the type says which bean they are.
 */
public class ViewTemplateBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String type;
        private String title;
        /**
         * Raw rows; decoding waits until the type says which bean class they map to.
         */
        private JsonArray list;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /** The rows as beans of itemType; empty when there are none. */
        @SuppressWarnings("unchecked")
        public <T> ArrayList<T> getList(Class<T> itemType) {
            if (list == null) {
                return new ArrayList<T>();
            }
            // The parameterized type carries itemType to Gson at runtime, so the rows become
            // itemType beans and not maps. A new Gson is built on each call.
            return (ArrayList<T>) new Gson().fromJson(list, TypeToken.getParameterized(ArrayList.class, itemType).getType());
        }
    }
}
