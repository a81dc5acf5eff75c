/*
 * Holds one download's state in public fields: DownloadTask copies url, sizes and path from it
 * when built, and the list adapters read title, sizes, speed and status to draw rows. selected and
 * downloadingEntry are list flags that DownloadTask does not read.
 */
package com.evvenix.component.model;

/**
 * One video download: what to fetch, where it goes and how far it got. Status 0 waiting, 1
 * downloading, 2 paused, 3 finished, 4 failed, 999 removed.
 */
public class DownloadItem {

    public String taskId;
    public String itemId;
    public String quality;
    public String title;
    public String url;
    public String imageUrl;
    public String savePath;
    public int videoFormat;
    public int type;
    public int status;
    public long downloadSize;
    public long totalSize;
    /**
     * For an m3u8 download DownloadTask takes this as the starting total, then grows the total if
     * the segments come to more.
     */
    public long fileSize;
    public long startTime;
    public long lastSampleTime;
    public long lastSampleSize;
    public long speed;

    private String filePath;
    private boolean selected;
    private boolean downloadingEntry;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public boolean isM3u8() {
        // videoFormat 1 makes DownloadTask fetch a playlist and its segments; any other value
        // fetches one file.
        return videoFormat == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloadingEntry() {
        return downloadingEntry;
    }

    public void setDownloadingEntry(boolean downloadingEntry) {
        this.downloadingEntry = downloadingEntry;
    }
}
