/*
 * Keeps download items in a ConcurrentHashMap by task id, so reads and updates may come from
 * several threads; adding an item whose id is held replaces the old one.
 */
package com.evvenix.component;

import com.evvenix.component.model.DownloadItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * VideoDownloadManager's own copy of the stored download tasks, by task id.
 */
public class DownloadTaskStore {

    private final Map<String, DownloadItem> tasks = new ConcurrentHashMap<String, DownloadItem>();

    public DownloadItem getTask(String taskId) {
        return tasks.get(taskId);
    }

    public void updateTaskStatus(String taskId, int status) {
        // An unknown id is ignored.
        DownloadItem item = tasks.get(taskId);
        if (item != null) {
            item.setStatus(status);
        }
    }

    public void clear() {
        tasks.clear();
    }

    public void addTask(DownloadItem item) {
        // The map rejects a null key, so taskId must be set first.
        tasks.put(item.taskId, item);
    }
}
