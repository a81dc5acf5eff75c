/*
 * Coordinates downloads for the whole process. init restores persisted items into a
 * DownloadTaskStore and records the .tmp and .apk file paths it finds on disk for each task. It
 * also registers a storage broadcast receiver and starts the download service. Status changes go
 * through taskStore, and each change is then posted to Handler listeners as message 1101, with an
 * optional delay. canDownload and checkStorage check the network and compare free space against
 * the bytes still to download. release tears everything down and clears the singleton, so a later
 * getInstance returns a fresh manager that needs init again.
 */
package com.evvenix.component.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.evvenix.component.ActivityTracker;
import com.evvenix.component.DownloadTaskStore;
import com.evvenix.component.StorageUtil;
import com.evvenix.component.data.db.DownloadTaskDatabase;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.service.DownloadServiceHelper;
import com.evvenix.support.component.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class VideoDownloadManager {
    //更新下载状态
    public static final int MSG_TASK_UPDATE = 1001;
    // 状态
    /**
     * Indicates that this task is waiting for download
     */
    public final static int STATUS_WAITING = 0;
    /**
     * Indicates that this task is downloading
     */
    public final static int STATUS_DOWNLOADING = 1;
    /**
     * Indicates that this download has been completed
     */
    public final static int STATUS_COMPLETED = 3;

    // 状态（内部使用）：内部存储空间不足
    public static final int ERROR_INTERNAL_STORAGE_FULL = 6;
    // 状态（内部使用）：外部存储空间不足
    public static final int ERROR_EXTERNAL_STORAGE_FULL = 7;
    // 状态（内部使用）：外部存储器未挂载
    public static final int ERROR_SDCARD_UNMOUNTED = 8;
    /**
     * Also serves as the lock object in getInstance.
     */
    private static final String TAG = "VideoDownloadManager";
    private static VideoDownloadManager sInstance = null;
    // 存储广播接收器是否已注册
    private static boolean receiverRegistered = false;
    /**
     * Captured from ActivityTracker at construction and set to null by release.
     */
    private Context context = null;
    /**
     * 临时文件路径：key 任务 ID
     */
    private final Map<String, String> tempFilePaths = new ConcurrentHashMap<String, String>();
    /**
     * APK 文件路径：key 任务 ID
     */
    private final Map<String, String> apkFilePaths = new ConcurrentHashMap<String, String>();
    /**
     * 任务状态，key 任务ID
     */
    private final Map<String, Integer> taskStates = new ConcurrentHashMap<String, Integer>();
    /**
     * 任务错误信息
     */
    private final Map<String, Integer> taskErrors = new ConcurrentHashMap<String, Integer>();
    // 监听者
    private final Vector<Handler> handlers = new Vector<Handler>();
    /**
     * 下载缓存集
     */
    public DownloadTaskStore taskStore = null;
    // 等待下载的任务序列
    private final Vector<String> pendingTaskIds = new Vector<String>();
    private final HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();

    /**
     * Sampled once in init.
     */
    private boolean sdCardMounted = true;

    /**
     * SD卡广播接收器
     */
    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || !Intent.ACTION_MEDIA_EJECT.equals(action)) {
            }
        }
    };

    /**
     * 构造函数
     */
    private VideoDownloadManager() {
        this.context = ActivityTracker.getAppContext();
        taskStore = new DownloadTaskStore();
    }

    /**
     * 初始化
     */
    public void init() {
        // Passes a null handler, so no completion message is sent. Tasks are restored before the
        // service starts.
        restoreTasks(null);
        registerStorageReceiver();
        DownloadServiceHelper.start(context);
        sdCardMounted = isExternalStorageMounted();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static VideoDownloadManager getInstance() {
        // Double-checked creation: the second null test inside the lock stops two threads from
        // each building an instance.
        if (sInstance == null) {
            synchronized (TAG) {
                if (sInstance == null) {
                    sInstance = new VideoDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 释放资源
     */
    public static void release() {

        // The service is stopped through ActivityTracker's context, because the context field has
        // just been set to null.
        if (sInstance != null) {
            sInstance.unregisterStorageReceiver();
            sInstance.tempFilePaths.clear();
            sInstance.apkFilePaths.clear();
            sInstance.taskStates.clear();
            sInstance.taskErrors.clear();
            sInstance.handlers.clear();
            sInstance.pendingTaskIds.clear();
            sInstance.context = null;
            sInstance.retryCounts.clear();
            DownloadServiceHelper.stop(ActivityTracker.getAppContext());
            setInstance(null);
        }
    }

    /**
     * 变更任务状态
     *
     * @param taskId
     * @param status
     */
    public void changeStatus(String taskId, int status) {

        // Unknown ids and unchanged statuses are ignored. STATUS_COMPLETED only updates the store.
        // Any other status goes on to changeStatusNow, which finds the status already equal, so it
        // skips a second update and only attaches the file path and notifies listeners.
        final DownloadItem item = taskStore.getTask(taskId);
        if (item != null && item.getStatus() != status) {
            // 更新任务状态
            taskStore.updateTaskStatus(taskId, status);
            if (status != STATUS_COMPLETED) {
                changeStatusNow(taskId, status);
            }
        }
    }


    /**
     * 延时变更任务状态
     *
     * @param taskId
     * @param status
     * @param delayMillis
     */
    public void changeStatusDelayed(String taskId, int status,
                                    int delayMillis) {
        // A null or empty id returns without doing anything.
        if (taskId == null || taskId.length() == 0) {
            return;
        }
        final DownloadItem item = taskStore.getTask(taskId);
        if (item != null) {
            // The temp path takes precedence over the APK path; the item's path is changed only if
            // one of them is found.
            String path = tempFilePaths.get(taskId);
            if (path == null || path.length() == 0) {
                path = apkFilePaths.get(taskId);
            }
            if (path != null) {
                item.setFilePath(path);
            }
            if (item.getStatus() != status) {
                taskStore.updateTaskStatus(taskId, status);
            }
            // Each Handler gets its own 1101 message carrying the item, with no size arguments;
            // sendMessageDelayed sets the target.
            for (int i = 0; i < handlers.size(); i++) {
                final Handler handler = handlers.get(i);
                final Message msg = Message.obtain();
                msg.what = 1101;
                msg.obj = item;
                handler.sendMessageDelayed(msg, delayMillis);
            }
        }
    }

    /**
     * 尽快变更任务状态
     *
     * @param taskId
     * @param status
     */
    public void changeStatusNow(String taskId, int status) {
        changeStatusDelayed(taskId, status, 0);
    }

    /**
     * 从数据库中恢复任务
     *
     * @param handler
     */
    public void restoreTasks(Handler handler) {

        // Clears the store first, so repeated calls rebuild it. The path maps are not cleared;
        // they only gain entries or overwrite them by id.
        final DownloadItem[] items = DownloadTaskDatabase.queryAll();
        taskStore.clear();
        if (items != null && items.length > 0) {
            for (DownloadItem item : items) {
                if (item.getFilePath() != null && item.getFilePath().length() > 0) {
                    File downloadedFile = new File(item.getFilePath());
                    if (downloadedFile.exists()) {
                        if (item.getFilePath().endsWith(".tmp")) {
                            tempFilePaths.put(item.taskId, item.getFilePath());
                        } else if (item.getFilePath().endsWith(".apk")) {
                            apkFilePaths.put(item.taskId, item.getFilePath());
                        }
                        // An existing file fills in a missing size. For example, a 4096-byte .tmp
                        // file and downloadSize 0 give downloadSize 4096. Items whose file is
                        // missing are still added.
                        if (item.downloadSize == 0) {
                            item.downloadSize = (int) downloadedFile.length();
                        }
                    }
                }
                taskStore.addTask(item);
            }
        }
        if (handler != null) {
            // Message 100 is sent only after every item has been added.
            handler.sendEmptyMessage(100);
        }
    }


    /**
     * 检查网络和存储情况
     *
     * @param task
     * @return 错误信息
     */
    public int canDownload(final DownloadItem task) {
        // No network gives 3. Otherwise the storage code is returned, and when storage is fine
        // every branch leaves 0.
        int errorCode;
        if (!NetworkUtil.isNetworkAvailable(ActivityTracker.getAppContext())) {
            errorCode = 3;
        } else {
            errorCode = checkStorage(task);
            if (errorCode == 0) {
                // 如果网络许可
                if (StorageUtil.isWifiConnected()) {
                    // 当前是WIFI环境
                    errorCode = 0;
                } else if (task.getStatus() == 2) {
                    errorCode = 0;
                } else {
                    errorCode = 0;
                }
            }
        }

        return errorCode;
    }

    /**
     * 检查存储状态
     */
    public int checkStorage(final DownloadItem task) {
        int code = 0;
        // For example, a file size of 50,000,000 with 20,000,000 already downloaded needs
        // 30,000,000 free bytes.
        final long remaining = task.getFileSize() - task.downloadSize;
        // 1-检测内置空间
        boolean checkInternal = false;
        // 2-检测非内置扩展空间
        boolean checkExternal = false;
        // A path under /data/data/ is checked against internal space and any other non-empty path
        // against external storage. An empty path checks nothing and returns 0.
        if (task.getFilePath() != null && task.getFilePath().length() > 0) {
            if (task.getFilePath().startsWith("/data/data/")) {
                checkInternal = true;
            } else {
                checkExternal = true;
            }
        }
        // 剩余大小必须能存下
        if (checkInternal && StorageUtil.getInternalFreeSpace() < remaining) {
            code = ERROR_INTERNAL_STORAGE_FULL;
        } else if (checkExternal) {
            // An unmounted card is reported before free space is examined.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                code = ERROR_SDCARD_UNMOUNTED;
            } else if (StorageUtil.getExternalFreeSpace() < remaining) {
                code = ERROR_EXTERNAL_STORAGE_FULL;
            }
        }
        return code;
    }

    /**
     * 注册存储设备广播接收
     */
    private void registerStorageReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry file URIs, so the receiver only matches if the filter has the
        // file scheme.
        intentFilter.addDataScheme("file");
        ActivityTracker.getAppContext().registerReceiver(storageReceiver,
                intentFilter);
        receiverRegistered = true;
    }

    /**
     * 取消广播接收器
     */
    private void unregisterStorageReceiver() {
        if (receiverRegistered) {
            try {
                // Exceptions are printed, and the flag is reset anyway.
                ActivityTracker.getAppContext().unregisterReceiver(storageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
    }

    /**
     * 创建新的下载任务
     *
     * @return
     */
    public DownloadItem newTask() {
        // The new item is not added to taskStore or the database.
        return new DownloadItem();
    }

    /**
     * 判断外置存储是否可进行操作
     *
     * @return
     */
    private boolean isExternalStorageMounted() {

        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Called with null by release, so the next getInstance constructs a new manager.
     */
    private static void setInstance(VideoDownloadManager instance) {
        VideoDownloadManager.sInstance = instance;
    }
}
