package com.evvenix.downloader.core.task;

/**
 * An event of one task's transfer. errorCode: 4 a network or HTTP failure, 5 a file write failure.
 */
public class DownloadTaskEvent {

    /**
     * Set after construction; only an error event carries a nonzero code.
     */
    public int errorCode;

    private final String taskId;

    public DownloadTaskEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
