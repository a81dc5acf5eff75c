/*
 * Binds each DownloadItem to a row with cover, title, size text and an edit-mode check box. Its
 * handler ignores progress and, on a state message, has the activity reload the list, so the size
 * text changes only on a state message or another reload.
 */
package com.evvenix.component.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.R;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the offline-video list: cover, title and size of each finished download; the entry
 * row of the unfinished ones shows its title and their progress.
 */
public class DownloadFolderAdapter extends BaseListAdapter<DownloadItem> {

    private VideoDownloadManagerFolderActivity activity;
    private boolean editMode;

    /** The list is at rest. */
    public boolean scrollIdle = true;

    /** On a state message (1101) the list is read again, so a finished download moves into it. */
    public Handler downloadListener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Progress (1100) is not handled here, so an entry row's byte counts refresh only
            // through refreshData.
            if (msg.what == 1101) {
                activity.refreshData();
            }
        }
    };

    public DownloadFolderAdapter(VideoDownloadManagerFolderActivity activity) {
        super(activity, new ArrayList<DownloadItem>());
        this.activity = activity;
    }

    public void setItems(List<DownloadItem> items) {
        // Swaps the backing list without notifying the view; call notifyDataSetChanged after.
        bean = items;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void release() {
        // Called when the screen ends, so no queued state message calls refreshData afterwards.
        downloadListener.removeCallbacksAndMessages(null);
        activity = null;
    }

    @Override
    public int getCount() {
        return bean.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.download_folder_item, parent, false);
        }
        DownloadItem item = bean.get(position);
        // The image loader fills the cover asynchronously with the videoCoverOptions settings.
        ImageLoader.getInstance().displayImage(item.imageUrl, (ImageView) convertView.findViewById(R.id.download_cover),
                ImageDisplayOptions.videoCoverOptions);
        ((TextView) convertView.findViewById(R.id.download_title)).setText(item.title);
        String size;
        // Example: a finished row shows its total, say 12 MB; the entry row shows 3 MB of 12 MB
        // once a total is known, and the hint text while its total is still 0.
        if (!item.isDownloadingEntry()) {
            size = Formatter.formatFileSize(mContext, item.totalSize);
        } else if (item.totalSize > 0) {
            size = mContext.getString(R.string.download_entry_size, Formatter.formatFileSize(mContext, item.downloadSize),
                    Formatter.formatFileSize(mContext, item.totalSize));
        } else {
            size = mContext.getString(R.string.download_entry_hint);
        }
        ((TextView) convertView.findViewById(R.id.download_size)).setText(size);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.download_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Set on every bind, since a recycled row would otherwise show another item's check.
        check.setChecked(item.isSelected());
        return convertView;
    }
}
