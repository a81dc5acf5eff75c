package com.evvenix.component.download;

import com.evvenix.component.model.DownloadItem;

/**
 * Told by DownloadManager.startDownload why a download does not start.
 */
public interface DownloadLimitListener {

    /**
     * startDownload calls one of these methods for each refused start.
     */
    void onLimitNotWifi(DownloadItem item);

    void onLimitStorageLow(DownloadItem item);

    void onLimitNetworkDisconnect(DownloadItem item);
}
