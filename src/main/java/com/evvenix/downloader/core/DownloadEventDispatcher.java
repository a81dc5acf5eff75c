/*
 * Keeps per-task listener lists filled through register, and has DownloadTask post each event to
 * the main thread, where the cancel check and the listener lookup happen when the post runs. Kinds
 * map to callbacks in the order STARTED, RESUME, PROGRESS, COMPLETED, and every other kind becomes
 * onTaskError.
 */
package com.evvenix.downloader.core;

import android.os.Handler;
import android.os.Looper;

import com.evvenix.downloader.core.event.DownloadProgressEvent;
import com.evvenix.downloader.core.task.DownloadTask;
import com.evvenix.downloader.core.task.DownloadTaskListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of a transfer to the listeners registered under its task id, on the main
 * thread, and drops them once the transfer has been cancelled.
 */
public class DownloadEventDispatcher {

    public static final int STARTED = 0;
    public static final int RESUME = 1;
    public static final int PROGRESS = 2;
    public static final int COMPLETED = 3;
    public static final int ERROR = 4;

    private static final Map<String, List<DownloadTaskListener>> listeners =
            new ConcurrentHashMap<String, List<DownloadTaskListener>>();

    public static void register(String taskId, DownloadTaskListener listener) {
        List<DownloadTaskListener> list = listeners.get(taskId);
        if (list == null) {
            // A copy-on-write list lets delivery loop over it while listeners are added.
            list = new CopyOnWriteArrayList<DownloadTaskListener>();
            listeners.put(taskId, list);
        }
        // A listener is added once per task; registering it again, as equals sees it, changes
        // nothing.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Called by the transfer from any thread.
     */
    public static void deliver(final DownloadTask task, final int kind, final DownloadProgressEvent event) {
        // Each event gets its own post, so events reach listeners in the order a thread sent them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTaskListener> list = listeners.get(event.getTaskId());
                // Checked when the post runs, not when it was sent, so events still queued at
                // cancel are dropped too.
                if (task.isCancelled() || list == null) {
                    return;
                }
                for (DownloadTaskListener listener : list) {
                    if (kind == STARTED) {
                        listener.onTaskStarted(event);
                    } else if (kind == RESUME) {
                        listener.onTaskResume(event);
                    } else if (kind == PROGRESS) {
                        listener.onTaskProgress(event);
                    } else if (kind == COMPLETED) {
                        listener.onTaskCompleted(event);
                    } else {
                        listener.onTaskError(event);
                    }
                }
            }
        });
    }
}
