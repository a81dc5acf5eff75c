package com.evvenix.anzoplayer.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvenix.component.ActivityTracker;
import com.evvenix.res.R;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET requests to the app's server on a worker thread, answered on the main looper.
 */
public class HttpClient {

    /** The video info request of the app's server (the api_server_url setting). */
    public static String SERVER_URL = ActivityTracker.getAppContext().getString(R.string.api_server_url) + "?api=video.info";

    /**
     * Every callback is posted here, so handlers run on the main thread whatever thread called
     * get().
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** The requests not yet answered, by the Context that started them. */
    private static final Map<Context, List<Call>> sCalls = new HashMap<Context, List<Call>>();

    /**
     * A single request. The worker sets connection and close() reads it from another thread, hence
     * volatile. It stays null until the connection is opened.
     */
    private static class Call {
        volatile HttpURLConnection connection;
    }

    /**
     * The call is registered under context before the worker starts, so a close(context) made
     * right after still drops it. params may be null. Pairs are joined with '&' when url already
     * has a query, e.g. "s?api=video.info" plus id=5 gives "s?api=video.info&id=5".
     */
    public static void get(final Context context, String url, RequestParams params, final ResponseHandler handler) {
        final Call call = new Call();
        synchronized (sCalls) {
            if (!sCalls.containsKey(context)) {
                sCalls.put(context, new ArrayList<Call>());
            }
            sCalls.get(context).add(call);
        }
        final String address;
        try {
            address = params == null ? url : url + (url.contains("?") ? "&" : "?") + params.toQuery();
        } catch (IOException e) {
            // toQuery only throws when UTF-8 is missing, and Java always provides that charset.
            throw new IllegalArgumentException(e);
        }
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // status stays 0 when no answer arrives, which is the value ResponseHandler
                // documents for that case.
                int status = 0;
                Header[] headers = new Header[0];
                String body = null;
                Throwable error = null;
                try {
                    call.connection = (HttpURLConnection) new URL(address).openConnection();
                    status = call.connection.getResponseCode();
                    // A 4xx or 5xx body comes from the error stream, because getInputStream throws
                    // for those. The error stream may be null, and body then stays null.
                    InputStream in = status < 400 ? call.connection.getInputStream() : call.connection.getErrorStream();
                    if (in != null) {
                        try {
                            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    error = e;
                }
                final int statusCode = status;
                final Header[] answerHeaders = headers;
                final String answer = body;
                // A non-2xx answer with no IOException still gets an error, e.g. "HTTP 404".
                final Throwable failure = error != null ? error : new IOException("HTTP " + status);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A call missing from the list was dropped by close(), so no callback
                        // runs. Removing it here also means it can never be answered twice.
                        synchronized (sCalls) {
                            List<Call> calls = sCalls.get(context);
                            if (calls == null || !calls.remove(call)) {
                                return;
                            }
                        }
                        // Only 2xx counts as success. Any other status, including 0, goes to
                        // onFailure.
                        if (statusCode >= 200 && statusCode < 300) {
                            handler.onSuccess(statusCode, answerHeaders, answer);
                        } else {
                            handler.onFailure(statusCode, answerHeaders, answer, failure);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /** Drops the requests that context started: no callback follows; disconnect also breaks their connections. */
    public static void close(Context context, boolean disconnect) {
        // The whole list is removed under the lock first, so a callback that is already posted
        // finds nothing and returns. Without disconnect, the worker still runs to the end and only
        // its answer is dropped.
        List<Call> calls;
        synchronized (sCalls) {
            calls = sCalls.remove(context);
        }
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            HttpURLConnection connection = call.connection;
            if (disconnect && connection != null) {
                connection.disconnect();
            }
        }
    }
}
