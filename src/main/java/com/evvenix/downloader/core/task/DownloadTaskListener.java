package com.evvenix.downloader.core.task;

/**
 * Receives the events of the transfers of the task ids it registered for, on the main thread.
 */
public interface DownloadTaskListener {

    void onTaskStarted(DownloadTaskEvent event);

    void onTaskResume(DownloadTaskEvent event);

    void onTaskProgress(DownloadTaskEvent event);

    void onTaskCompleted(DownloadTaskEvent event);

    void onTaskError(DownloadTaskEvent event);

    /**
     * DownloadEventDispatcher never calls this; its event kinds map only to the other five.
     */
    void onTaskRemoved(DownloadTaskEvent event);
}
