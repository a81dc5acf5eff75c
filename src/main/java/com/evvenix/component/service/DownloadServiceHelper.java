package com.evvenix.component.service;

import android.content.Context;

import com.evvenix.downloader.core.task.DownloadTask;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The download worker: one background thread that runs the queued transfers in turn, so a queued
 * task waits (status 0) until the one before it ends.
 */
public class DownloadServiceHelper {

    private static final LinkedBlockingQueue<DownloadTask> queue = new LinkedBlockingQueue<DownloadTask>();
    private static Thread worker;
    private static volatile DownloadTask running;

    public static synchronized void start(Context context) {
        // Only one worker at a time, so transfers never overlap; a second start does nothing until
        // stop clears the worker.
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // take blocks until a task is queued. running is volatile so stop, called
                        // on another thread, sees the transfer in progress.
                        running = queue.take();
                        // A task cancelled while it waited returns at once here, so the worker
                        // moves on to the next.
                        running.run();
                        running = null;
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "download-worker");
        // Daemon, so the worker alone does not keep the process running.
        worker.setDaemon(true);
        worker.start();
    }

    /** Cancels the queued and the running transfer and ends the worker. */
    public static synchronized void stop(Context context) {
        for (DownloadTask task : queue) {
            task.cancel();
        }
        queue.clear();
        DownloadTask current = running;
        if (current != null) {
            current.cancel();
        }
        if (worker != null) {
            // Wakes a worker blocked in take, which ends its loop.
            worker.interrupt();
            worker = null;
        }
    }

    /** Queues a transfer; it tells its listeners so at once. */
    public static synchronized void run(DownloadTask task) {
        // STARTED is sent before the task enters the queue, so listeners hear it before any event
        // the worker sends.
        task.queued();
        queue.add(task);
    }
}
