package com.evvenix.anzoplayer.http;

import org.apache.http.Header;

/**
 * The callbacks of one HttpClient request, on the main looper: onStart, then onSuccess (a 2xx
 * answer) or onFailure, then onFinish.
 */
public abstract class ResponseHandler {

    /**
     * HttpClient.get calls this directly on its caller's thread, before the request starts.
     */
    public void onStart() {
    }

    /**
     * Runs after onSuccess or onFailure. It never runs for a request dropped by HttpClient.close.
     */
    public void onFinish() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String response);

    /** statusCode is 0 when no answer came. */
    public abstract void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error);
}
