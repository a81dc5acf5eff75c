package com.evvenix.anzoplayer.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a request, in the order they are put.
 */
public class RequestParams {

    /**
     * Insertion order is kept. Putting a key again replaces its value but leaves the key in its
     * first place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /** key=value pairs joined by '&'; a null value is sent empty. */
    String toQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            String value = param.getValue() == null ? "" : param.getValue();
            // Keys and values are form-encoded, so a space becomes '+', e.g. "a b" gives "a+b".
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return query.toString();
    }
}
