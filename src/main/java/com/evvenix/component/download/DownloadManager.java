package com.evvenix.component.download;

import android.os.Handler;

import com.evvenix.anzoplayer.PlayerPaths;
import com.evvenix.component.StorageUtil;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.service.DownloadServiceHelper;
import com.evvenix.downloader.core.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls the video downloads: adds tasks, starts, pauses and deletes their transfers. The tasks
 * themselves live in VideoDownloadInfoManager; the lists and listeners here hand on to it.
 */
public class DownloadManager {

    /**
     * Created on first use of the class. The constructor runs VideoDownloadManager's init before
     * any other call.
     */
    public static final DownloadManager INSTANCE = new DownloadManager();

    /** The transfer of each task id that has one. */
    private final Map<String, DownloadTask> transfers = new HashMap<String, DownloadTask>();

    private DownloadManager() {
        VideoDownloadManager.getInstance().init();
    }

    /**
     * Gives the item its task id (video id and quality) and its folder under PlayerPaths.VIDEO_DIR,
     * and adds it unless a task of that id is there.
     */
    public void addItem(DownloadItem item) {
        // For itemId "42" and quality "hd": task id "42_hd", folder VIDEO_DIR + "42_hd", file
        // "42_hd/42", or "42_hd/42.m3u8" for m3u8.
        item.taskId = item.quality == null ? item.itemId : item.itemId + "_" + item.quality;
        item.savePath = PlayerPaths.VIDEO_DIR + item.taskId;
        item.setFilePath(item.savePath + "/" + item.itemId + (item.isM3u8() ? ".m3u8" : ""));
        DownloadItem held = VideoDownloadInfoManager.getInstance().getTask(item.taskId);
        // An item whose task is already held is dropped, unless the held task's status is 999.
        if (held == null || held.status == 999) {
            VideoDownloadInfoManager.getInstance().addTask(item);
        }
    }

    /**
     * Queues the transfer of the task of the item's id, unless it is finished, removed or under
     * way, or the network or storage stops it; allowMobile: the user accepted a download off wifi.
     */
    public void startDownload(DownloadItem item, DownloadLimitListener listener, boolean allowMobile) {
        // addItem must already have run for this task id, or task is null. The held task, not the
        // argument, is checked and queued.
        DownloadItem task = VideoDownloadInfoManager.getInstance().getTask(item.taskId);
        if (task.status == VideoDownloadManager.STATUS_COMPLETED || task.status == 999 || hasTransfer(task)) {
            return;
        }
        int code = VideoDownloadManager.getInstance().canDownload(task);
        // Checks run in this order, and only the first that fails reaches the listener. listener
        // must not be null when a start is refused.
        if (code == 3) {
            listener.onLimitNetworkDisconnect(task);
        } else if (code == VideoDownloadManager.ERROR_INTERNAL_STORAGE_FULL
                || code == VideoDownloadManager.ERROR_EXTERNAL_STORAGE_FULL || code == VideoDownloadManager.ERROR_SDCARD_UNMOUNTED) {
            listener.onLimitStorageLow(task);
        } else if (!allowMobile && !StorageUtil.isWifiConnected()) {
            listener.onLimitNotWifi(task);
        } else {
            queue(task);
        }
    }

    public void pauseAll() {
        VideoDownloadInfoManager manager = VideoDownloadInfoManager.getInstance();
        for (DownloadItem item : manager.getUnfinishedTasks()) {
            if (hasTransfer(item)) {
                // Removed from the map before it is cancelled, so hasTransfer reports none at
                // once.
                transfers.remove(item.taskId).cancel();
                manager.updateTaskStatus(item.taskId, 2);
                manager.persistTask(item);
                // The sizes are cast to int, so a size above 2,147,483,647 bytes wraps to a
                // negative number.
                manager.postTaskMessage(1101, (int) item.totalSize, (int) item.downloadSize, item);
            }
        }
    }

    /** Queues every unfinished task without a transfer that the network and storage allow. */
    public void startAll() {
        for (DownloadItem item : VideoDownloadInfoManager.getInstance().getUnfinishedTasks()) {
            // No wifi check and no listener here: only tasks for which canDownload returns 0 are
            // queued, and the rest stay silently unqueued.
            if (!hasTransfer(item) && VideoDownloadManager.getInstance().canDownload(item) == 0) {
                queue(item);
            }
        }
    }

    /** Stops the item's transfer, removes the task and its stored row, and deletes its folder. */
    public void deleteItem(DownloadItem item) {
        // The transfer is stopped before its files are deleted.
        DownloadTask transfer = transfers.remove(item.taskId);
        if (transfer != null) {
            transfer.cancel();
        }
        VideoDownloadInfoManager.getInstance().removeTask(item);
        File folder = new File(item.savePath);
        // Only files directly in the folder are deleted. listFiles returns null when the folder is
        // missing, and folder.delete fails while subfolders remain.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }

    public void deleteItems(ArrayList<DownloadItem> items) {
        for (DownloadItem item : items) {
            deleteItem(item);
        }
    }

    public List<DownloadItem> getAll() {
        return VideoDownloadInfoManager.getInstance().getAllTasks();
    }

    public List<DownloadItem> getCompletedItems() {
        return VideoDownloadInfoManager.getInstance().getFinishedTasks();
    }

    public List<DownloadItem> getUnfinishedItems() {
        return VideoDownloadInfoManager.getInstance().getUnfinishedTasks();
    }

    public DownloadItem getDownloadingItem() {
        return VideoDownloadInfoManager.getInstance().findDownloadingTask();
    }

    public void addListener(Handler handler) {
        VideoDownloadInfoManager.getInstance().addListener(handler);
    }

    public void removeListener(Handler handler) {
        VideoDownloadInfoManager.getInstance().removeListener(handler);
    }

    private boolean hasTransfer(DownloadItem item) {
        DownloadTask transfer = transfers.get(item.taskId);
        // A transfer left in the map counts only while isActive() is true, so a finished one does
        // not block a new start.
        return transfer != null && transfer.isActive();
    }

    private void queue(DownloadItem item) {
        DownloadTask transfer = new DownloadTask(item);
        // Stored before it runs, so a second start while it is running finds it and returns.
        transfers.put(item.taskId, transfer);
        DownloadServiceHelper.run(transfer);
    }
}
