/*
 * Lists completed downloads, optionally headed by a synthetic entry that stands for all unfinished
 * downloads, and either opens a tapped item in the local player or, in edit mode, lets the user
 * select items and delete them. onCreate builds the listeners first, then the views and the list
 * adapter that receive them. On every onResume, refreshData rebuilds the shared items list from
 * DownloadManager and registers the adapter's download listener, which onStop removes again.
 * editMode, the per-item selected flags and the bottom buttons are kept in step by toggleEditMode,
 * setAllSelected, toggleItem and updateButtons. Deletion runs only after the user confirms in a
 * dialog.
 */
package com.evvenix.component.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.anzoplayer.VideoPlayerLocal;
import com.evvenix.bean.Params;
import com.evvenix.component.ActivityTracker;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.download.DownloadManager;
import com.evvenix.component.ui.adapter.DownloadFolderAdapter;
import com.evvenix.res.R;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:视频文件夹列表
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class VideoDownloadManagerFolderActivity extends BaseActivity {

    // True while taps toggle selection instead of opening items; it is only flipped inside
    // toggleEditMode, so the menu text, the bottom bar and the adapter change together with it.
    private boolean editMode;

    private ListView listView = null;
    private DownloadFolderAdapter adapter = null;
    // Backing list handed to the adapter; null until the first refreshData, then replaced on each
    // resume, and position 0 may hold the synthetic downloading entry.
    private List<DownloadItem> items;

    private LinearLayout bottomButtonLayout;
    private RelativeLayout folderBgView;
    private TextView allSelectedView;
    private TextView selectDeleteView;
    private TextView rightMenuView;

    // Held as fields because initViews and initListView attach them, so initListeners has to run
    // first or null listeners would be set.
    private View.OnClickListener clickListener;
    private AdapterView.OnItemClickListener itemClickListener;

    // A context that is not an Activity has no task to start into, so NEW_TASK is added only in
    // that case.
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VideoDownloadManagerFolderActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_manager_folder_list);
        // Sets up the ImageLoader singleton with a default configuration from this context before
        // the list adapter is created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ActivityTracker.track(this);

        // Order matters: listeners, then views, then the list view and adapter; the list stays
        // empty until onResume calls refreshData.
        initListeners();
        initViews();
        initData();

    }

    private void initData() {
        initListView();
    }

    private void initViews() {

        allSelectedView = (TextView) findViewById(R.id.all_selected);
        selectDeleteView = (TextView) findViewById(R.id.select_delete);
        rightMenuView = (TextView) findViewById(R.id.right_menu);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);
        folderBgView = (RelativeLayout) findViewById(R.id.download_folder_bgview);
        TextView titleView = (TextView) findViewById(R.id.title);

        rightMenuView.setOnClickListener(clickListener);
        allSelectedView.setOnClickListener(clickListener);
        selectDeleteView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    private void initListeners() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts as a toggle: if every item is already selected it clears all, otherwise it
                // selects all; for example 3 items with 2 selected become 3 selected and the
                // button shows the cancel text.
                if (v.getId() == R.id.all_selected) {
                    boolean allSelected = isAllSelected();
                    setAllSelected(!allSelected);
                    updateButtons();
                } else if (v.getId() == R.id.select_delete) {
                    // The dialog returns at once and deletion happens later in its positive-button
                    // callback, so this refresh only redraws the current selection.
                    showDeleteDialog();
                    adapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.right_menu) {
                    // With no items there is nothing to select, so the edit toggle is ignored.
                    if (items == null || items.size() == 0) {
                        return;
                    }
                    toggleEditMode();
                } else if (v.getId() == R.id.title) {
                    ActivityLauncher.finishActivity(VideoDownloadManagerFolderActivity.this);
                }
            };
        };

        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    toggleItem(position);
                    updateButtons();
                } else {
                    // Outside edit mode, the synthetic entry at position 0 opens
                    // GameManagerActivity, since it has no file of its own to play.
                    if (position == 0 && items.get(position).isDownloadingEntry()) {
                        // open GameManagerActivity
                        ActivityLauncher.startActivity(VideoDownloadManagerFolderActivity.this, GameManagerActivity.class);
                    } else {
                        openItem(position);
                    }

                }
            }

            // Builds the player path from savePath and itemId, adding ".m3u8" for playlist items;
            // for savePath "/sdcard/v" and itemId "7" that is "/sdcard/v/7.m3u8", otherwise
            // "/sdcard/v/7". The other extras are the same in both branches.
            private void openItem(int position) {
                DownloadItem downloadItem = items.get(position);
                Bundle bundle = new Bundle();
                if (downloadItem.isM3u8()) {
                    bundle.putString("url", downloadItem.savePath + "/" + downloadItem.itemId + ".m3u8");
                    bundle.putString("video_type", "offline");
                    bundle.putString("itemid", downloadItem.itemId);
                    bundle.putString("title", downloadItem.title);
                } else {
                    bundle.putString("url", downloadItem.savePath + "/" + downloadItem.itemId);
                    bundle.putString("video_type", "offline");
                    bundle.putString("itemid", downloadItem.itemId);
                    bundle.putString("title", downloadItem.title);
                }
                ActivityLauncher.startActivity(VideoDownloadManagerFolderActivity.this, VideoPlayerLocal.class, bundle);
            }
        };
    }

    // Fills the list with sample items built from a fixed URL array and registers each one with
    // DownloadManager; adapter must already exist because it is refreshed at the end.
    private void loadTestData() {
        String[] urls = {
                "http://pl.youku.com/playlist/m3u8?ts=1431956995&keyframe=0&vid=XOTU4Mjg4NTAw&type=3gphd&ep=cCaXG0CIUMcJ4CvajT8bZCqxcyQHXJZ1knqB%2FIg1BMVAOa%2FQnTnWwQ%3D%3D&sid=24319569958551236c7c8&token=4776&ctype=12&ev=1&oip=3702884569",

                "http://pl.youku.com/playlist/m3u8?ts=1430719982&keyframe=0&vid=XNzI1MTY4NTIw&type=flv&ep=diaXGk6MX8cI5ybdiT8bMSm2dXAMXJZ0vGaE%2FLYLBMVAMa%2FQnzbZww%3D%3D&sid=443071998252112f5d173&token=6884&ctype=12&ev=1&oip=1931218778",

                "http://hc25.aipai.com/user/838/4855838/1942470/card/25567532/card.mp4",

                "http://hc26.aipai.com/user/499/3308499/1503113/card/25563491/card.mp4",

                "http://hc24.aipai.com/user/134/7153134/2094147/card/25567463/card.mp4",

                "http://pl.youku.com/playlist/m3u8?ts=1431956995&keyframe=0&vid=XOTU4Mjg4NTAw&type=3gphd&ep=cCaXG0CIUMcJ4CvajT8bZCqxcyQHXJZ1knqB%2FIg1BMVAOa%2FQnTnWwQ%3D%3D&sid=24319569958551236c7c8&token=4776&ctype=12&ev=1&oip=3702884569",

                "http://www.aipai.com/embed/PDonISshISVqJWQhKA.html?p=zyb&auto=1" };

        for (int i = 0; i < urls.length; i++) {
            DownloadItem model = new DownloadItem();
            model.title = "测试下载" + i;
            model.itemId = String.valueOf(i);
            // Only the first sample gets type 1 and a total size; every other one is type 0.
            if (i == 0) {
                model.type = 1;
                model.totalSize = 2376320;

            } else {
                model.type = 0;
            }

            // Overwrites the title set above: indexes 0 to 3 get fixed titles and every later
            // index gets "unknown".
            switch (i){
                case 0:
            model.title ="CF";
            break;
                case 1:
                    model.title ="DNF";
                    break;
                case 2:
                    model.title ="LOL";
                    break;
                case 3:
                    model.title ="QJNN";
                    break;
                default:
                    model.title ="unknown";
                    break;
            }

            model.url = urls[i];

            model.imageUrl = "http://img0.bdstatic.com/img/image/545c12e45b4e4909599b05b07242902f1418016471.jpg";

            model.status = 2;
            if (items == null) {
                items = new ArrayList<DownloadItem>();
            }
            items.add(model);

            DownloadManager.INSTANCE.addItem(model);
        }
        // data loaded
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();

    }

    // Detaches the listener that refreshData attached on resume, so the DownloadManager singleton
    // stops calling into this adapter while the screen is stopped.
    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            DownloadManager.INSTANCE.removeListener(adapter.downloadListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasProcessed = false;
        switch (item.getItemId()) {
            // While editing, Home only leaves edit mode and still returns false; otherwise it
            // closes the screen and reports the event handled.
            case android.R.id.home: {
                if (editMode) {
                    toggleEditMode();
                } else {
                    ActivityLauncher.finishActivity(this);
                    hasProcessed = true;
                }

                break;
            }
            default: {
                hasProcessed = super.onOptionsItemSelected(item);
            }
        }
        return hasProcessed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasProcessed = false;
        // Back while editing leaves edit mode and consumes the key instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            toggleEditMode();
            hasProcessed = true;
        } else {
            hasProcessed = super.onKeyDown(keyCode, event);
        }
        return hasProcessed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and listeners from the list view and drops both references, so a
        // later refreshData sees a null adapter and does nothing.
        if (listView != null) {
            listView.setAdapter(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnScrollListener(null);
            listView = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public void checkLists(List<DownloadItem> orderedItems, List<DownloadItem> noOrderedItems) {
        if (orderedItems != null && orderedItems.size() > 0) {
            orderedItems.size();
        }

        if (noOrderedItems != null && noOrderedItems.size() > 0) {
            noOrderedItems.size();
        }
    }

    void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        // Adapter starts empty; refreshData supplies items on resume.
        adapter = new DownloadFolderAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    // Keeps the adapter's scrollIdle flag true only while the list is at rest,
                    // updated on each scroll-state change.
                    adapter.scrollIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(itemClickListener);
    }

    public void refreshData() {
        if (adapter != null) {
            // Unfinished items are fetched first because their count decides whether the synthetic
            // entry is added below.
            List<DownloadItem> saveItems = DownloadManager.INSTANCE.getUnfinishedItems();
            // Registered on each resume and removed in onStop, pairing the two lifecycle calls.
            DownloadManager.INSTANCE.addListener(adapter.downloadListener);

            // items becomes the list returned for completed downloads, and the synthetic entry is
            // inserted into that same list object.
            this.items = DownloadManager.INSTANCE.getCompletedItems();

            if (saveItems.size() > 0) {
                // entry at the top of the list standing for the unfinished downloads
                DownloadItem fakeItem = new DownloadItem();

                DownloadItem item = DownloadManager.INSTANCE.getDownloadingItem();
                // If a download is active the entry shows its title and url; otherwise it shows
                // the pause text with progress taken from the last unfinished item, e.g. with 3
                // unfinished items the sizes come from index 2.
                if (item != null) {
                    fakeItem.title = item.title;
                    fakeItem.url = item.url;
                } else {
                    fakeItem.title = getString(R.string.pause);
                    DownloadItem lastItem = saveItems.get(saveItems.size() - 1);
                    if (lastItem != null) {
                        fakeItem.downloadSize = lastItem.downloadSize;
                        fakeItem.totalSize = lastItem.totalSize;
                    }
                }
                // deleteSelected and the item click handler recognise the entry by this flag
                // together with position 0.
                fakeItem.setDownloadingEntry(true);

                items.add(0, fakeItem);
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // The refreshed list may have emptied while editing, which leaves edit mode; otherwise
            // the button labels are recounted against the new items.
            if (editMode) {
                if (items == null || items.size() == 0) {
                    toggleEditMode();
                } else {
                    updateButtons();
                }
            }

            updateEmptyView();

        }
    }

    // Flips the mode, swaps the menu text and bottom bar, and clears every selection in both
    // directions, so each edit session starts with nothing selected.
    private void toggleEditMode() {
        editMode = !editMode;

        if (editMode) {
            rightMenuView.setText(R.string.edit_cancel);
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            rightMenuView.setText(R.string.download_edit);
            bottomButtonLayout.setVisibility(View.GONE);
        }
        adapter.setEditMode(editMode);
        setAllSelected(false);
        updateButtons();

    }

    // Requires items to be non-null; callers reach it only after the list has been loaded.
    private void setAllSelected(boolean selected) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(selected);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    // For an empty list the selected count equals the size (0 == 0), so the all-select button
    // shows the cancel text.
    private void updateButtons() {
        int selectedCount = 0;
        for (DownloadItem item : items) {
            if (item.isSelected()) {
                selectedCount++;
            }
        }
        if (items.size() == selectedCount) {
            allSelectedView.setText(R.string.all_cancel);
        } else {
            allSelectedView.setText(R.string.all_sel);
        }
        if (selectedCount == 0) {
            selectDeleteView.setEnabled(false);
            selectDeleteView.setText(R.string.all_del);
        } else {
            selectDeleteView.setEnabled(true);
            // E.g. with 2 items selected the delete_count format string is filled with 2 and the
            // button is enabled.
            selectDeleteView.setText(String.format(getString(R.string.delete_count), selectedCount));
        }
    }

    // Returns true for an empty list, since no item is found unselected.
    private boolean isAllSelected() {
        boolean selectedAll = true;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSelected()) {
                selectedAll = false;
                break;
            }
        }
        return selectedAll;
    }

    // position from the list view is used directly as the index into items.
    private void toggleItem(int position) {
        DownloadItem item = items.get(position);
        item.setSelected(!item.isSelected());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    // Splits items into selected ones, which are deleted from DownloadManager, and unselected
    // ones, which are kept in their order.
    private void deleteSelected() {
        List<DownloadItem> newItems = new ArrayList<DownloadItem>();

        for (int i = 0; i < items.size(); i++) {
            DownloadItem item = items.get(i);
            if (item.isSelected()) {
                // A selected synthetic entry deletes every unfinished download at once; the raw
                // cast requires the returned list to be an ArrayList.
                if (i == 0 && item.isDownloadingEntry()) {
                    // fake item to be deleted
                    List<DownloadItem> downloadItems = DownloadManager.INSTANCE.getUnfinishedItems();
                    if (downloadItems != null && !downloadItems.isEmpty()) {
                        DownloadManager.INSTANCE.deleteItems((ArrayList) downloadItems);
                    }
                } else {
                    DownloadManager.INSTANCE.deleteItem(items.get(i));
                }
            } else {
                newItems.add(item);
            }
        }

        // Refills the same list object in place, keeping only unselected items.
        items.clear();
        items.addAll(newItems);
        adapter.setItems(items);
        // Delete is only reachable in edit mode, so this leaves it, and its setAllSelected call
        // also notifies the adapter of the shortened list.
        toggleEditMode();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (items == null || items.size() == 0) {
            // Old children are removed first so repeated calls do not stack several empty views.
            folderBgView.removeAllViews();
            folderBgView.setVisibility(View.VISIBLE);

            View emptyView = EmptyViewFactory.createEmptyView(this, R.drawable.video_no_download,
                    getString(R.string.video_download_empty), getResources().getColor(R.color.t_2));
            folderBgView.addView(emptyView);
        } else {
            folderBgView.setVisibility(View.GONE);
        }
    }

    // Only the positive button acts; cancelling or the negative button leaves the selection
    // unchanged.
    private void showDeleteDialog() {
        DialogButtonListener2 listener = new DialogButtonListener2() {

            @Override
            public void onPositiveButtonClicked(int requestCode, Params params) {
                deleteSelected();
            }

            @Override
            public void onNeutralButtonClicked(int requestCode, Params params) {

            }

            @Override
            public void onNegativeButtonClicked(int requestCode, Params params) {

            }
        };

        SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setMessage(R.string.video_delete_mess)
                .setNegativeButtonText(R.string.video_cancel_del).setPositiveButtonText(R.string.video_continue_del).setCancelable(true);
        SimpleDialogFragment dialogFragment = builder.create();
        dialogFragment.setButtonListener(listener);
        builder.show(dialogFragment);
    }
}
