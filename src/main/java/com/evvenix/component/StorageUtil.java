/*
 * Reports whether the current network is wifi and how many bytes are free on the internal data and
 * external storage volumes.
 */
package com.evvenix.component;

import android.os.Environment;
import android.os.StatFs;

import com.evvenix.support.component.util.NetworkUtil;

/**
 * The network type and the free space that a download needs.
 */
public class StorageUtil {

    public static boolean isWifiConnected() {
        // Comparing from the literal returns false, not throwing, when the network type is null.
        return "wifi".equals(NetworkUtil.getNetworkType(ActivityTracker.getAppContext()));
    }

    public static long getInternalFreeSpace() {
        return freeSpace(Environment.getDataDirectory().getPath());
    }

    public static long getExternalFreeSpace() {
        return freeSpace(Environment.getExternalStorageDirectory().getPath());
    }

    private static long freeSpace(String path) {
        StatFs stat = new StatFs(path);
        // The cast widens before multiplying, so two ints cannot overflow: 2,000,000 blocks × 4096
        // bytes is 8,192,000,000, above the int maximum.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
