package com.evvenix.bean;

/**
 * A server reply: its code and message; subclasses add their typed data. params is the caller's own
 * object handed back with the result, never read from JSON.
 */
public class BaseBean {

    /**
     * Stays "0" when the reply carries no code.
     */
    private String code = "0";
    private String msg;
    private transient Object params;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
