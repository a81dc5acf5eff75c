package com.evvenix.support.component.volley;

/**
 * Why a request failed: no connection, an HTTP error, a reply that would not parse, or the
 * server's refusal (its msg).
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level exception as the cause, so its stack trace is kept.
     */
    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
