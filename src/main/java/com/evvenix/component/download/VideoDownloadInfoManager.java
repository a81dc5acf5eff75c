/*
 * Keeps an in-memory registry of download items, loaded from DownloadTaskDatabase. The items are
 * indexed by task id in three views: all tasks, finished tasks and unfinished tasks, each held as
 * a map plus a list. The manager registers itself with DownloadEventDispatcher for every task it
 * holds, so start, resume, progress, completion and error events update each item's status, sizes
 * and speed. Those events also persist the item and broadcast it to registered Handlers as
 * Messages with what 1100 or 1101. classifyTask moves an item between the finished and unfinished
 * views according to its status. The singleton is built eagerly, so the database is read the first
 * time the class is used.
 */
package com.evvenix.component.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvenix.component.data.db.DownloadTaskDatabase;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.utils.DebugLogger;
import com.evvenix.component.utils.LogUtil;
import com.evvenix.component.utils.collections.ObserverList;
import com.evvenix.downloader.core.DownloadEventDispatcher;
import com.evvenix.downloader.core.event.DownloadProgressEvent;
import com.evvenix.downloader.core.task.DownloadTaskEvent;
import com.evvenix.downloader.core.task.DownloadTaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理器，管理所有的下载任务
 */
public class VideoDownloadInfoManager implements DownloadTaskListener {

    /**
     * Used as the log tag in onTaskCompleted; onTaskProgress logs under the literal "TAG" instead.
     */
    private String TAG = "VideoDownloadInfoDataManager";
    //下载信息管理实例
    private static final VideoDownloadInfoManager INSTANCE = new VideoDownloadInfoManager();
    //速度取值的时间间隔（毫秒）
    private static final int SPEED_INTERVAL_MS = 1000;
    //任务Map,key 为任务ID
    private Map<String, DownloadItem> tasksById = new ConcurrentHashMap<String, DownloadItem>();
    //任务列表
    private List<DownloadItem> tasks = new ArrayList<DownloadItem>();

    //完成下载的Map 信息
    private Map<String, DownloadItem> finishedTasksById = new ConcurrentHashMap<String, DownloadItem>();
    /**
     * When classifyTask adds an item, it inserts it at index 0, so entries added that way sit
     * newest first.
     */
    private List<DownloadItem> finishedTasks = Collections.synchronizedList(new ArrayList<DownloadItem>());

    //未完成下载的 Map 信息
    private Map<String, DownloadItem> unfinishedTasksById = new ConcurrentHashMap<String, DownloadItem>();
    private List<DownloadItem> unfinishedTasks = Collections.synchronizedList(new ArrayList<DownloadItem>());
    /**
     * Every Handler in this list receives a copy of each Message built by postTaskMessage.
     */
    private ObserverList<Handler> handlers = new ObserverList<Handler>();

    /**
     * Runs once, when the static INSTANCE is initialised, so every task from the database is
     * indexed before getInstance returns.
     */
    private VideoDownloadInfoManager() {
        loadTasks();
    }

    public void release() {

    }

    /**
     * 加载下载任务
     */
    private synchronized void loadTasks() {

        // If the query returns null, all views stay empty and no listener is registered.
        final DownloadItem[] items = DownloadTaskDatabase.queryAll();
        if (items != null) {
            for (final DownloadItem item : items) {
                // A waiting item is rewritten to status 2 before it is indexed, so
                // countRunningTasks does not count it after a reload; the change is only in memory
                // until the item is persisted.
                if (item != null && item.status == VideoDownloadManager.STATUS_WAITING) {
                    // 处于状态 0 的任务重置为状态 2
                    item.status = 2;
                }
                if(item != null) {
                    // 保存到ID-TASK的映射中
                    tasksById.put(item.taskId, item);
                    // 保存到任务列表中
                    tasks.add(item);

                    //下载监听
                    DownloadEventDispatcher.register(item.taskId, this);

                    classifyTask(item);
                }

            }
        }
    }

    /**
     * Statuses STATUS_COMPLETED, 999 and 11 go to the finished view; any other status goes to the
     * unfinished view. Each branch also removes the item from the opposite view, and the
     * containsKey check keeps an id from appearing twice. For example, an item in status 1 sits in
     * the unfinished view; after onTaskCompleted sets status 3, this method moves it to the front
     * of the finished view.
     */
    private void classifyTask(DownloadItem item) {

        String taskId = item.taskId;
        // 尝试缓存到正在下载列表和已完成列表中
        if (item.getStatus() != VideoDownloadManager.STATUS_COMPLETED
                && item.getStatus() != 999
                && item.getStatus() != 11) {
            // 未下载，如果未下载列表中不包括，那么添加到未下载列表中
            finishedTasksById.remove(taskId);
            finishedTasks.remove(item);

            if (!unfinishedTasksById.containsKey(taskId)) {
                unfinishedTasksById.put(taskId, item);
                unfinishedTasks.add(0, item);
            }
        } else {
            // 已完成，如果已完成列表中不包括，那么添加到已完成列表中
            if (!finishedTasksById.containsKey(taskId)) {
                finishedTasksById.put(taskId, item);
                finishedTasks.add(0, item);
            }
            // 从未下载列表中清除
            unfinishedTasksById.remove(taskId);
            unfinishedTasks.remove(item);

        }
    }

    /**
     * 添加下载中
     *
     * @param item
     */
    public void addTask(DownloadItem item) {
        // Duplicates are detected through List.contains on the full task list, that is, by equals.
        if (item != null && !tasks.contains(item)) {
            // 保存到ID-TASK的映射中
            tasksById.put(item.taskId, item);
            // 保存到任务列表中
            tasks.add(item);

            // The item is appended at the tail here, so the classifyTask call below finds the id
            // already present and does not re-add it. It still moves the item to the finished view
            // if its status is a completed one.
            unfinishedTasks.add(item);
            unfinishedTasksById.put(item.taskId, item);

            // 同步到数据库
            DownloadTaskDatabase.insert(item);

            DownloadEventDispatcher.register(item.taskId, this);

            classifyTask(item);
        }
    }

    /**
     * Counts items whose status is STATUS_DOWNLOADING or STATUS_WAITING across the full task list.
     */
    public int countRunningTasks() {
        int number = 0;
        if (tasks != null) {
            for (final DownloadItem item : tasks) {
                if (item.getStatus() == VideoDownloadManager.STATUS_DOWNLOADING
                        || item.getStatus() == VideoDownloadManager.STATUS_WAITING) {
                    // 如果是正在下载，那么正在运行任务数量增加1
                    number++;
                }
            }
        }

        return number;
    }

    /**
     * Returns the first downloading item in insertion order, or null if none is downloading.
     */
    public DownloadItem findDownloadingTask() {
        if (tasks != null) {
            for (final DownloadItem item : tasks) {
                if (item.getStatus() == VideoDownloadManager.STATUS_DOWNLOADING) {

                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 移除下载，从列表和数据库中删除，将任务状态置为 999 并推送更新
     *
     * @param item
     */
    public synchronized void removeTask(DownloadItem item) {
        // Drops the item from all six views and from the database, then marks it 999 and posts
        // 1101. postTaskMessage also overwrites the item's downloadSize and totalSize with 0.
        if (item != null) {
            finishedTasks.remove(item);
            unfinishedTasks.remove(item);
            tasks.remove(item);
            finishedTasksById.remove(item.taskId);
            unfinishedTasksById.remove(item.taskId);
            tasksById.remove(item.taskId);
            DownloadTaskDatabase.delete(item.taskId);
            item.status = 999;
            postTaskMessage(1101, 0, 0, item);
        }
    }

    /**
     * 将指定任务当前状态持久化到数据库
     *
     * @param item
     */
    public void persistTask(DownloadItem item) {
        if (item != null) {
            // Writes the item's current fields; the in-memory views are not touched.
            DownloadTaskDatabase.update(item);
        }
    }

    /**
     * 删除指定任务 对应的数据
     *
     * @param taskId
     * @return
     */
    public boolean deleteTaskData(String taskId) {
        // A null or empty id returns false without a database call; the in-memory views are left
        // unchanged either way.
        boolean status = false;
        if (!TextUtils.isEmpty(taskId)) {
            status = DownloadTaskDatabase.delete(taskId);
        }
        return status;
    }

    /**
     * 根据ID 获取下载任务
     *
     * @param taskId
     * @return
     */
    public DownloadItem getTask(String taskId) {

        // A null id throws NullPointerException, because ConcurrentHashMap rejects null keys.
        return tasksById.get(taskId);
    }

    /**
     * 获取Manager 实例
     *
     * @return
     */
    public final static VideoDownloadInfoManager getInstance() {

        return INSTANCE;
    }

    /**
     * 获取所有的任务
     *
     * @return
     */
    public List<DownloadItem> getAllTasks() {
        // Returns a snapshot copy; changing the returned list does not change the manager.
        return new ArrayList<DownloadItem>(tasks);
    }

    public void addListener(Handler handler) {
        // The same Handler is never added twice.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeListener(Handler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    public void stop() {

    }

    /**
     * 变更任务状态
     *
     * @param downloadId
     * @param status
     */
    public void updateTaskStatus(String downloadId, int status) {
        // Only the status field changes: there is no persist, no message and no reclassification.
        DownloadItem item = tasksById.get(downloadId);
        if (item != null && item.getStatus() != status) {

            item.setStatus(status);
        }
    }

    /**
     * 推送下载消息，消息类型包括进度更新
     *
     * @param msgId
     * @param totalSize
     * @param downloadedSize
     * @param item
     */
    public void postTaskMessage(int msgId, int totalSize, int downloadedSize, DownloadItem item) {
        // The sizes are written into the item before dispatch, so a listener reading msg.obj sees
        // the same values as arg1 and arg2. Message.obtain(handler) sets each message's target.
        if (item != null) {
            item.downloadSize = downloadedSize;
            item.totalSize = totalSize;
            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = Message.obtain(handler);
                    msg.what = msgId;
                    msg.arg1 = totalSize;
                    msg.arg2 = downloadedSize;
                    msg.obj = item;
                    handler.sendMessage(msg);
                }
            }
        }
    }


    @Override
    public void onTaskStarted(DownloadTaskEvent event) {
        // The cast assumes the dispatcher delivers a DownloadProgressEvent; any other event type
        // throws ClassCastException.
        DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
        DownloadItem item = getTask(event.getTaskId());
        if (item != null) {
            item.status = VideoDownloadManager.STATUS_WAITING;
            item.setFilePath(progressEvent.getPath());
            postTaskMessage(1101, (int) progressEvent.getTotalSize(),
                    (int) progressEvent.getDownloadedSize(), item);
            persistTask(item);
        }
    }

    @Override
    public void onTaskResume(DownloadTaskEvent event) {

        DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
        DownloadItem item = getTask(event.getTaskId());
        if (item != null) {
            // Resets the speed-sampling baseline, so the first speed computed after a resume
            // counts only the bytes received since the resume.
            item.status = VideoDownloadManager.STATUS_DOWNLOADING;
            item.startTime = System.currentTimeMillis();
            // 重置上次记时信息
            item.lastSampleTime = item.startTime;
            item.lastSampleSize = item.downloadSize;
            postTaskMessage(1101, (int) progressEvent.getTotalSize(),
                    (int) progressEvent.getDownloadedSize(), item);
        }

    }

    @Override
    public void onTaskProgress(DownloadTaskEvent event) {
        DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
        DownloadItem item = getTask(event.getTaskId());
        if (item != null) {
            DebugLogger.d("TAG", "onTaskProgress mDownloadSize=" + item.downloadSize);
            // Runs before postTaskMessage stores this event's size, so the speed is based on the
            // downloadSize left by the previous event.
            updateSpeed(item);
            // On the first progress event after any other status, a 1101 status message is posted
            // before the 1100 progress message.
            if (item.status != VideoDownloadManager.STATUS_DOWNLOADING) {
                item.status = VideoDownloadManager.STATUS_DOWNLOADING;
                postTaskMessage(1101, (int) progressEvent.getTotalSize(),
                        (int) progressEvent.getDownloadedSize(), item);
            }
            postTaskMessage(1100, (int) progressEvent.getTotalSize(),
                    (int) progressEvent.getDownloadedSize(), item);

        }

    }

    /**
     * 计算下载速度
     *
     * @param task
     */
    private void updateSpeed(DownloadItem task) {
        // Does nothing until at least SPEED_INTERVAL_MS has passed. For example, 300000 bytes
        // received over 1500 ms give 300000*1000/1500 = 200000 bytes per second. A negative result
        // keeps the old speed, but the baseline is still reset.
        final long currMS = System.currentTimeMillis();
        final long elapsedMS = currMS - task.lastSampleTime;

        if (elapsedMS >= SPEED_INTERVAL_MS) {
            final long downloadedBytes = task.downloadSize - task.lastSampleSize;
            final long downloadSpeed = (downloadedBytes * 1000) / elapsedMS;
            if (downloadSpeed >= 0l) {
                task.speed = downloadSpeed;
            }
            task.lastSampleTime = currMS;
            task.lastSampleSize = task.downloadSize;
        }
    }

    @Override
    public void onTaskCompleted(DownloadTaskEvent event) {
        // Completion runs in this order: set the status, post progress 1100, persist, move the
        // item to the finished view, then post status 1101.
        final DownloadItem item = getTask(event.getTaskId());
        if (item != null) {
            LogUtil.e(TAG, "onTaskCompleted task.path=" + item.getFilePath());
            item.status = VideoDownloadManager.STATUS_COMPLETED;
            DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
            postTaskMessage(1100,
                    (int) progressEvent.getTotalSize(), (int) progressEvent.getDownloadedSize(), item);
            // 同步任务进度信息至数据库
            persistTask(item);
            // 将任务移动到完成列表中
            classifyTask(item);
            // 推送更新
            notifyTaskUpdated(item, progressEvent);
        }

    }

    private void notifyTaskUpdated(final DownloadItem task,
                                   final DownloadProgressEvent progressEvent) {

        postTaskMessage(1101,
                (int) progressEvent.getTotalSize(), (int) progressEvent.getDownloadedSize(), task);

    }

    @Override
    public void onTaskError(DownloadTaskEvent event) {
        DownloadItem item = getTask(event.getTaskId());
        if (item != null) {
            // Error codes 4 and 5 set status 4; codes 6 and 7 set status 2. Any other code leaves
            // the status unchanged but is still persisted and posted.
            if (event.errorCode == 5
                    || event.errorCode == 4) {
                item.status = 4;
            } else if (event.errorCode == 7) {
                item.status = 2;
            } else if (event.errorCode == 6) {
                item.status = 2;
            }
            DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
            // 同步任务进度信息至数据库
            persistTask(item);

            postTaskMessage(1101,
                    (int) progressEvent.getTotalSize(), (int) progressEvent.getDownloadedSize(), item);
        }

    }

    @Override
    public void onTaskRemoved(DownloadTaskEvent event) {

    }

    /**
     * Returns a snapshot copy of the finished view.
     */
    public List<DownloadItem> getFinishedTasks() {
        return new ArrayList<DownloadItem>(finishedTasks);
    }

    /**
     * Returns a snapshot copy of the unfinished view.
     */
    public List<DownloadItem> getUnfinishedTasks() {
        return new ArrayList<DownloadItem>(unfinishedTasks);
    }


}
