package com.evvenix.anzoplayer.exception;

/**
 * A reply of the video info request that can't be read.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    /**
     * Keeps the JSON error as the cause when the reply isn't JSON or has the wrong shape.
     */
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
