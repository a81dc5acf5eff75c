package com.evvenix.support.component.volley;

import android.os.Looper;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.LoginBean;
import com.evvenix.stubs.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API server stand-in on the app's port with the test's data, logging in
 * through it, and a callback that waits on the main looper for its reply.
 */
public class ServerTestSupport {

    /** Starts the server with data written in JSON with single quotes. */
    public static ApiServer start(String data) throws IOException {
        // Every single quote becomes a double quote, so no value in the data can contain an
        // apostrophe.
        return ApiServer.start(ApiServer.PORT, data.replace('\'', '"'), new File("stubs/server/images"));
    }

    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        // Keys and values alternate. An odd count throws on the last key, and a repeated key keeps
        // its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Logs in through the server as the login screen does; the reply's code, or null on an error. */
    public static String login(String username, String password) {
        // Clears any session an earlier test left, so each login starts logged out.
        AccountManager.getInstance().getSession().logout();
        Recorder recorder = new Recorder();
        new ApiRequest(RuntimeEnvironment.getApplication(),
                params("api", "user.login", "params[username]", username, "params[password]", password), LoginBean.class)
                .callback(recorder, 1).send();
        recorder.await();
        // A null result means onError ran; the session stays logged out.
        if (recorder.result == null) {
            return null;
        }
        LoginBean.Data data = ((LoginBean) recorder.result).getData();
        // Only an is_admin of "1" counts as admin.
        AccountManager.getInstance().getSession().login(data.getToken(), "1".equals(data.getIs_admin()), data.getUser());
        return recorder.result.getCode();
    }

    /** Records the callbacks of one request, checking they come on the main thread. */
    public static class Recorder implements ResponseCallback {
        public final List<String> calls = new ArrayList<String>();
        public BaseBean result;
        public VolleyError error;

        @Override
        public void onStart(int requestCode) {
            record("start " + requestCode);
        }

        @Override
        public void onSuccess(int requestCode, BaseBean result) {
            record("success " + requestCode);
            this.result = result;
        }

        @Override
        public void onError(VolleyError error, int requestCode) {
            record("error " + requestCode);
            this.error = error;
        }

        private void record(String call) {
            // A callback delivered off the main thread fails here.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add(call);
        }

        /** Idles the main looper until the reply arrives. */
        public void await() {
            // Gives up after 10 seconds and lists the callbacks received so far.
            long end = System.currentTimeMillis() + 10000;
            while (result == null && error == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no reply: " + calls);
                }
                // Idling runs the callbacks posted to the main looper. The short sleep lets the
                // network thread make progress between rounds.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /** The bean of a successful reply, after onStart. */
        @SuppressWarnings("unchecked")
        public <T extends BaseBean> T success() {
            await();
            // Exactly two calls, start then the reply; a missing start or an extra callback fails.
            assertEquals(2, calls.size());
            assertEquals("start", calls.get(0).split(" ")[0]);
            if (result == null) {
                fail("error: " + error.getMessage());
            }
            return (T) result;
        }

        public VolleyError failure() {
            await();
            // After await, a null result means error is set, so the returned error is never null.
            assertTrue("expected an error, got " + calls, result == null);
            return error;
        }
    }
}
