package com.evvenix.support.component.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvenix.res.R;

/**
 * The state of the device's network connection.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network is not enough; it must also be connected.
        return info != null && info.isConnected();
    }

    /**
     * Tells the user that there is no network.
     */
    public static void showNetworkUnavailable(Context context) {
        ToastUtil.showToast(context, context.getString(R.string.NETWORK_NOT_CONNECTED));
    }

    /**
     * "wifi" on Wi-Fi, "mobile" on another connection, "none" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every type other than Wi-Fi, Ethernet included, counts as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no active network, which both callers treat as no connection.
        return manager.getActiveNetworkInfo();
    }
}
