/*
 * Carries a transfer's path and byte counts as fixed values, built anew for each send, so a
 * main-thread listener sees the counts at send time while the worker keeps counting.
 */
package com.evvenix.downloader.core.event;

import com.evvenix.downloader.core.task.DownloadTaskEvent;

/**
 * An event with the task's file and its current total and downloaded bytes.
 */
public class DownloadProgressEvent extends DownloadTaskEvent {

    private final String path;
    private final long totalSize;
    private final long downloadedSize;

    public DownloadProgressEvent(String taskId, String path, long totalSize, long downloadedSize) {
        super(taskId);
        this.path = path;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }
}
