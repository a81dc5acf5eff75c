package com.evvenix.bean;

/**
 * Data a caller gives to a dialog and gets back unchanged in the dialog's button callbacks: a number
 * (such as a row index) or any object.
 */
public class Params {

    public int args1;
    public Object obj;

    /**
     * Only one of the two values is set; the other stays 0 or null.
     */
    public Params(int args1) {
        this.args1 = args1;
    }

    public Params(Object obj) {
        this.obj = obj;
    }
}
