/*
 * Binds each DownloadItem to a row, reading its fields afresh on every bind, and redraws the whole
 * list when the main-thread handler gets a download message. Taps go to the activity's selection
 * methods in edit mode and otherwise restart paused or failed items through DownloadManager with
 * the limit listener given at construction. The list is set with setItems, and release disconnects
 * the handler when the screen ends.
 */
package com.evvenix.component.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.R;
import com.evvenix.component.download.DownloadLimitListener;
import com.evvenix.component.download.DownloadManager;
import com.evvenix.component.download.VideoDownloadManager;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.ui.activity.GameManagerActivity;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the download manager: title, progress and state of each task. A tap selects the row
 * in edit mode, or starts a paused or failed task again.
 */
public class DownloadAdapter extends BaseListAdapter<DownloadItem> {

    private GameManagerActivity activity;
    private final DownloadLimitListener limitListener;
    private boolean editMode;

    /** The list is at rest: progress redraws only then. */
    public boolean idle = true;

    /** Redraws the rows on the download messages: 1100 progress, 1101 state. */
    public Handler listener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A skipped progress redraw loses nothing: the next redraw reads each item's current
            // sizes, and a state message always redraws.
            if (msg.what == 1101 || (msg.what == 1100 && idle)) {
                notifyDataSetChanged();
            }
        }
    };

    public DownloadAdapter(GameManagerActivity activity, DownloadLimitListener limitListener) {
        super(activity, new ArrayList<DownloadItem>());
        this.activity = activity;
        this.limitListener = limitListener;
    }

    public void setItems(List<DownloadItem> items) {
        // Swaps the backing list without notifying; the caller calls notifyDataSetChanged to show
        // it.
        bean = items;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void release() {
        // Drops pending messages so no redraw runs after the screen is gone.
        listener.removeCallbacksAndMessages(null);
        activity = null;
    }

    @Override
    public int getCount() {
        return bean.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.download_manager_item, parent, false);
        }
        final DownloadItem item = bean.get(position);
        ((TextView) convertView.findViewById(R.id.download_title)).setText(item.title);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
        // Max and progress are both in bytes, so the bar shows their ratio: 3 MB of 12 MB fills a
        // quarter.
        progress.setMax((int) item.totalSize);
        progress.setProgress((int) item.downloadSize);
        ((TextView) convertView.findViewById(R.id.download_state)).setText(stateText(item));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.download_check);
        // The box is set on every bind because a recycled row would otherwise keep another item's
        // state.
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(item.isSelected());
        // A new listener each bind captures this row's position and item, so a reused view acts on
        // the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    activity.toggleItemSelection(position);
                    activity.updateSelectionState();
                } else if (item.status == 2 || item.status == 4) {
                    // Only paused (2) or failed (4) items restart; taps on waiting, running or
                    // finished rows do nothing.
                    DownloadManager.INSTANCE.startDownload(item, limitListener, false);
                }
            }
        });
        return convertView;
    }

    private String stateText(DownloadItem item) {
        // Status 0 and 1 come from VideoDownloadManager constants; anything other than 0, 1, 2 and
        // 4, such as 3 or 999, reads as finished.
        switch (item.status) {
            case VideoDownloadManager.STATUS_WAITING:
                return mContext.getString(R.string.download_waiting);
            case VideoDownloadManager.STATUS_DOWNLOADING:
                return mContext.getString(R.string.download_running, size(item.downloadSize), size(item.totalSize), size(item.speed));
            case 2:
                return mContext.getString(R.string.pause);
            case 4:
                return mContext.getString(R.string.download_failed);
            default:
                return mContext.getString(R.string.download_finished);
        }
    }

    private String size(long bytes) {
        // Gives a locale-aware size with units, e.g. 1536 bytes as roughly 1.5 kB.
        return Formatter.formatFileSize(mContext, bytes);
    }
}
