package com.evvenix.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list reply: the rows of one page and the page size.
 */
public class ListBean<T> extends BaseBean {

    private List<T> data;
    /**
     * Taken from the reply as sent; it need not equal getSize().
     */
    private int list_size;

    /** The same list on every call; empty when the reply had none. */
    public List<T> getData() {
        if (data == null) {
            data = new ArrayList<T>();
        }
        return data;
    }

    public int getList_size() {
        return list_size;
    }

    public int getSize() {
        return getData().size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the page.
     */
    public T getItem(int position) {
        return getData().get(position);
    }
}
