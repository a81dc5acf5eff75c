/*
 * Builder calls configure the request and must come before send(), because run() reads the fields
 * on a worker thread. send() adds the session token, registers the request in the shared pending
 * list, queues onStart and starts one thread that runs run(). run() answers from the cache or from
 * fetch(), turns the JSON into a bean, picks success or error, leaves the pending list and posts
 * the outcome through deliver(). cancelAll works across threads: it sets the volatile flag that
 * deliver() checks on the main thread and disconnects the connection that fetch() publishes.
 */
package com.evvenix.support.component.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.cache.CacheHelper;
import com.evvenix.res.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the app's server. Its form fields (api, params[...] and the logged-in user's token)
 * go to the server address as a POST form, a GET query, or a multipart form carrying a file; the
 * JSON reply is parsed with Gson into the bean class the caller expects. The callback hears
 * onStart, then onSuccess (codes "0" and "601") or onError, always on the main thread; the
 * caller's own object comes back through BaseBean.getParams(). A tag lets pending requests be
 * cancelled, after which they call back no more.
 */
public class ApiRequest implements Runnable {

    /**
     * Requests between send() and the end of run(); every access synchronizes on the list, as
     * send, cancelAll and run touch it from different threads.
     */
    private static final List<ApiRequest> sPending = new ArrayList<ApiRequest>();
    private static final Gson GSON = new Gson();
    /**
     * Opens each part in part() and, followed by "--", closes the multipart body in fetch().
     */
    private static final String BOUNDARY = "evvenix-form-boundary";

    private final Context mContext;
    private final Map<String, String> mFields;
    private final Class<? extends BaseBean> mType;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ResponseCallback mCallback;
    private int mRequestCode;
    private String mTag;
    private Object mParams;
    private boolean mGet;
    private boolean mMultipart;
    private File mFile;
    private String mCacheKey;
    private boolean mReadCache;
    private boolean mDataRequired;
    /**
     * Written by cancelAll on the caller's thread and read by the worker and the main thread,
     * hence volatile, as is mConnection.
     */
    private volatile boolean mCancelled;
    private volatile HttpURLConnection mConnection;

    public ApiRequest(Context context, Map<String, String> fields, Class<? extends BaseBean> type) {
        // The application context, so a running request keeps no activity alive.
        mContext = context.getApplicationContext();
        // A copy in the given map's iteration order, so later field() and token puts leave the
        // caller's map alone.
        mFields = new LinkedHashMap<String, String>(fields);
        mType = type;
    }

    /** Who hears the outcome, and the code it is told; no callback when null. */
    public ApiRequest callback(ResponseCallback callback, int requestCode) {
        mCallback = callback;
        mRequestCode = requestCode;
        return this;
    }

    public ApiRequest field(String key, String value) {
        mFields.put(key, value);
        return this;
    }

    public ApiRequest tag(String tag) {
        mTag = tag;
        return this;
    }

    /** The caller's own object, set on the reply bean before onSuccess. */
    public ApiRequest handBack(Object params) {
        mParams = params;
        return this;
    }

    /** Sends the fields as a GET query. */
    public ApiRequest get() {
        mGet = true;
        return this;
    }

    /** Sends a multipart form with the file as part "file"; a missing file is an error. */
    public ApiRequest file(File file) {
        mMultipart = true;
        mFile = file;
        return this;
    }

    /**
     * Keeps a successful reply under key (none when null); with read, a kept reply answers instead
     * of the server.
     */
    public ApiRequest cache(String key, boolean read) {
        mCacheKey = key;
        // read is ignored without a key, so cache(null, true) neither reads nor writes the cache.
        mReadCache = read && key != null;
        return this;
    }

    /** A reply without data is an error. */
    public ApiRequest requireData() {
        mDataRequired = true;
        return this;
    }

    public void send() {
        String token = AccountManager.getInstance().getSession().getToken();
        // Logged out, no token is added, and any token set by field() stays as it is.
        if (token != null) {
            mFields.put("token", token);
        }
        // Registered before the thread starts, so cancelAll can reach the request from the start.
        synchronized (sPending) {
            sPending.add(this);
        }
        // Posted before the worker starts, so on the main looper's queue onStart always comes
        // ahead of the outcome.
        deliver(new Runnable() {
            @Override
            public void run() {
                mCallback.onStart(mRequestCode);
            }
        });
        new Thread(this, "api " + mFields.get("api")).start();
    }

    /** Drops the pending requests with this tag: they are aborted and call back no more. */
    public static void cancelAll(String tag) {
        synchronized (sPending) {
            for (Iterator<ApiRequest> it = sPending.iterator(); it.hasNext(); ) {
                ApiRequest request = it.next();
                // A null tag matches nothing, so cancelAll(null) cancels no request.
                if (tag != null && tag.equals(request.mTag)) {
                    // Set first, so even callbacks already posted are skipped by deliver().
                    request.mCancelled = true;
                    HttpURLConnection connection = request.mConnection;
                    if (connection != null) {
                        // Breaks a blocked connect or read in fetch(); the worker's resulting
                        // error is never delivered because the flag is set.
                        connection.disconnect();
                    }
                    it.remove();
                }
            }
        }
    }

    @Override
    public void run() {
        BaseBean bean = null;
        VolleyError error = null;
        try {
            String reply = mReadCache ? CacheHelper.getCache(mCacheKey, 0, mContext) : null;
            // A null or empty cached entry counts as a miss and falls through to the server.
            boolean fromServer = TextUtils.isEmpty(reply);
            if (fromServer) {
                reply = fetch();
            }
            // A reply that is not a JSON object throws here and becomes an error through the
            // catch.
            JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
            bean = GSON.fromJson(json, mType);
            String code = bean.getCode();
            JsonElement data = json.get("data");
            // Example: code "601" succeeds like "0", while code "5" with an empty msg gives the
            // error "code 5".
            if (!"0".equals(code) && !"601".equals(code)) {
                error = new VolleyError(TextUtils.isEmpty(bean.getMsg()) ? "code " + code : bean.getMsg());
            } else if (mDataRequired && (data == null || data.isJsonNull())) {
                error = new VolleyError("reply without data");
            } else if (fromServer && mCacheKey != null && "0".equals(code)) {
                CacheHelper.putCache(mCacheKey, reply, mContext);
            }
        } catch (Exception e) {
            // Every failure (I/O, JSON, Gson or cache) becomes one error carrying e.toString() and
            // the cause.
            error = new VolleyError(e.toString(), e);
        }
        // Leaves the pending list on success and failure alike, before anything is delivered.
        synchronized (sPending) {
            sPending.remove(this);
        }
        // A bean that failed any check is dropped, so onSuccess only ever gets a bean that passed
        // them all.
        final BaseBean result = error == null ? bean : null;
        final VolleyError failure = error;
        if (result != null) {
            result.setParams(mParams);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    mCallback.onSuccess(mRequestCode, result);
                } else {
                    mCallback.onError(failure, mRequestCode);
                }
            }
        });
    }

    private void deliver(final Runnable call) {
        // Without a callback nothing is posted, yet the request still runs and can still fill the
        // cache.
        if (mCallback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the post runs, so a cancel after posting still
                // suppresses the call.
                if (!mCancelled) {
                    call.run();
                }
            }
        });
    }

    private String fetch() throws IOException {
        // The whole file is read before connecting; a missing file throws here, and run() reports
        // it as an error.
        byte[] file = mMultipart ? read(new FileInputStream(mFile)) : null;
        String url = mContext.getString(R.string.api_server_url);
        String form = encode();
        // GET puts the encoded fields after "?" and sends no body; the other two modes post them.
        HttpURLConnection connection = (HttpURLConnection) new URL(mGet ? url + "?" + form : url).openConnection();
        // Published so that cancelAll can disconnect this connection from another thread.
        mConnection = connection;
        try {
            // Catches a cancel that came before mConnection was set, when cancelAll found no
            // connection to disconnect.
            if (mCancelled) {
                throw new IOException("cancelled");
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (file != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                OutputStream out = connection.getOutputStream();
                StringBuilder head = new StringBuilder();
                for (Map.Entry<String, String> field : mFields.entrySet()) {
                    // Each field becomes a text part: boundary line, name header, blank line,
                    // value and CRLF.
                    head.append(part(field.getKey(), null)).append(field.getValue()).append("\r\n");
                }
                // The file part's header follows the fields, then the raw bytes, then the closing
                // boundary.
                out.write(head.append(part("file", mFile.getName())).toString().getBytes("UTF-8"));
                out.write(file);
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                out.close();
            } else if (!mGet) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status other than 200, even another 2xx, counts as an error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            return new String(read(connection.getInputStream()), "UTF-8");
        } finally {
            // Disconnects on every path, including the cancel and HTTP errors above.
            connection.disconnect();
        }
    }

    private String encode() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as empty, so {api=a b, token=null} encodes to "api=a+b&token=".
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String part(String name, String fileName) {
        // With a file name, the header gains filename and an octet-stream type: part("file",
        // "x.jpg") names x.jpg.
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n";
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when a read fails, so neither the file nor the response
            // stream is left open.
            in.close();
        }
    }
}
