/*
 * Stores download items in one SQLite table, one row per task id, behind static query-all, insert,
 * update and delete calls. Each call goes through database(), which keeps one helper bound to the
 * application context from ActivityTracker and replaces it when that context object changes.
 * queryAll and values map the same thirteen columns to and from DownloadItem fields, so a new
 * column must be added to the table and to both methods.
 */
package com.evvenix.component.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenix.component.ActivityTracker;
import com.evvenix.component.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored download tasks: one row a task, keyed by its task id, in the application's database
 * (opened again when the application context changes).
 */
public class DownloadTaskDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "download_task";
    /**
     * Shared by all static calls and replaced only inside database().
     */
    private static DownloadTaskDatabase sInstance;

    /**
     * Kept so database() can tell whether the application context has changed.
     */
    private final Context context;

    private DownloadTaskDatabase(Context context) {
        super(context, "download_task.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_id is the primary key, so a second row with the same task id is refused.
        db.execSQL("CREATE TABLE " + TABLE + " (task_id TEXT PRIMARY KEY NOT NULL, item_id TEXT, title TEXT,"
                + " url TEXT, image_url TEXT, save_path TEXT, file_path TEXT, video_format INTEGER, type INTEGER,"
                + " status INTEGER, download_size INTEGER, total_size INTEGER, file_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so two threads cannot each build a helper and one be lost unclosed.
     */
    private static synchronized SQLiteDatabase database() {
        Context context = ActivityTracker.getAppContext();
        // Compared by reference: a different context object always opens a new helper.
        if (sInstance == null || sInstance.context != context) {
            if (sInstance != null) {
                // Closes the old helper so its connection does not stay open.
                sInstance.close();
            }
            sInstance = new DownloadTaskDatabase(context);
        }
        return sInstance.getWritableDatabase();
    }

    /** Every stored task in the order they were added. */
    public static DownloadItem[] queryAll() {
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        // Orders by SQLite's built-in rowid, which every row of this table has next to task_id.
        Cursor cursor = database().query(TABLE, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            DownloadItem item = new DownloadItem();
            item.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
            item.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.url = cursor.getString(cursor.getColumnIndex("url"));
            item.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
            item.savePath = cursor.getString(cursor.getColumnIndex("save_path"));
            item.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
            item.videoFormat = cursor.getInt(cursor.getColumnIndex("video_format"));
            item.type = cursor.getInt(cursor.getColumnIndex("type"));
            item.status = cursor.getInt(cursor.getColumnIndex("status"));
            // Sizes are read as long, matching the long fields and the INTEGER columns.
            item.downloadSize = cursor.getLong(cursor.getColumnIndex("download_size"));
            item.totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
            item.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
            items.add(item);
        }
        cursor.close();
        // Returns an empty array when the table has no rows.
        return items.toArray(new DownloadItem[items.size()]);
    }

    public static void insert(DownloadItem item) {
        // A duplicate task id breaks the key, so SQLiteDatabase.insert returns -1; the result is
        // ignored and the stored row is left as it was.
        database().insert(TABLE, null, values(item));
    }

    public static void update(DownloadItem item) {
        // Rewrites every column of the row with this task id; with no such row nothing is stored,
        // since update does not insert.
        database().update(TABLE, values(item), "task_id = ?", new String[]{item.taskId});
    }

    /** True when a row went. */
    public static boolean delete(String taskId) {
        // The delete count is above 0 only when a row with this id existed.
        return database().delete(TABLE, "task_id = ?", new String[]{taskId}) > 0;
    }

    private static ContentValues values(DownloadItem item) {
        ContentValues values = new ContentValues();
        // The key goes into the values too, so an update writes the same task id back.
        values.put("task_id", item.taskId);
        values.put("item_id", item.itemId);
        values.put("title", item.title);
        values.put("url", item.url);
        values.put("image_url", item.imageUrl);
        values.put("save_path", item.savePath);
        values.put("file_path", item.getFilePath());
        values.put("video_format", item.videoFormat);
        values.put("type", item.type);
        values.put("status", item.status);
        values.put("download_size", item.downloadSize);
        values.put("total_size", item.totalSize);
        values.put("file_size", item.fileSize);
        return values;
    }
}
