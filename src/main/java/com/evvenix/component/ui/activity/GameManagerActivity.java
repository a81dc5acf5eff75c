/*
 * Shows the download list and lets the user pause or start all downloads, pick items in an edit
 * mode and delete them after a confirmation dialog. onCreate builds the views and a
 * DownloadAdapter, and onResume reloads items from DownloadManager.INSTANCE into downloadItems.
 * The adapter's listener is registered in refreshList and removed in onStop. The item list, the
 * adapter and mIsEdited are shared by every selection method, and each of those methods expects
 * downloadItems to have been loaded first. DownloadLimitListener callbacks turn download limits
 * into toasts or a non-wifi dialog whose positive button resumes that download.
 */
package com.evvenix.component.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.bean.Params;
import com.evvenix.common.R;
import com.evvenix.component.ActivityTracker;
import com.evvenix.component.download.DownloadLimitListener;
import com.evvenix.component.download.DownloadManager;
import com.evvenix.component.model.DownloadItem;
import com.evvenix.component.ui.adapter.DownloadAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GameManagerActivity extends BaseActivity implements DownloadLimitListener, DialogButtonListener2 {

	/**
	 * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
	 * not an Activity, such as a service or the application context.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GameManagerActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private TextView mEditBtn;// 编辑管理
	private TextView mChooseAll;// 全选
	private TextView tvDelete;// 刪除

	private LinearLayout llRight;
	private LinearLayout llLeft;
	
	
	private RelativeLayout emptyViewContainer;// 空视图
	/**
	 * True while the list is in edit mode, where the bottom bar replaces the top bar and items can
	 * be selected.
	 */
	private boolean mIsEdited = false;
	List<DownloadItem> downloadItems;
	private ListView listView = null;
	private DownloadAdapter adapter = null;
	private View.OnClickListener clickListener;

	private Handler handler = new Handler() {
	};

	/**
	 * Request code given to the non-wifi dialog built in onLimitNotWifi.
	 */
	private static int requestCode = 100;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.game_manager_download_list);
		ActivityTracker.track(this);
		initViews();
		// The adapter has to exist before onResume, because refreshList and onStop do nothing when
		// adapter is null.
		initList();
	}

	private void initViews() {
		createClickListener();

		mEditBtn = (TextView) findViewById(R.id.right_menu);
		mChooseAll = (TextView) findViewById(R.id.all_selected);
		tvDelete = (TextView) findViewById(R.id.select_delete);
		llRight = (LinearLayout) findViewById(R.id.download_manager_bottom_ll);
		llLeft = (LinearLayout)findViewById(R.id.download_manager_top_ll);
		emptyViewContainer = (RelativeLayout) findViewById(R.id.download_manager_bgview);
		TextView tvAllPause = (TextView) findViewById(R.id.all_pause);
		TextView tvAllStart = (TextView) findViewById(R.id.all_start);
		
		TextView tvTile = (TextView)findViewById(R.id.title);

		mEditBtn.setOnClickListener(clickListener);
		mChooseAll.setOnClickListener(clickListener);
		tvDelete.setOnClickListener(clickListener);
		tvAllPause.setOnClickListener(clickListener);
		tvAllStart.setOnClickListener(clickListener);
		tvTile.setOnClickListener(clickListener);
		
		
	}

	/**
	 * 初始化点击事件
	 */
	private void createClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.all_pause) {
					DownloadManager.INSTANCE.pauseAll();
				} else if (v.getId() == R.id.all_start) {
					DownloadManager.INSTANCE.startAll();
				} 
				else if(v.getId() == R.id.right_menu){
					// With no items there is nothing to edit, so the toggle is ignored.
					if(downloadItems !=null && downloadItems.size() !=0){
						toggleEditMode();
					}
				}
				else if (v.getId() == R.id.all_selected) {// 全选或者取消全选
					// Acts as a toggle: if 2 of 3 items are selected, isAllSelected is false and
					// all 3 become selected. If all are selected, all become unselected.
					boolean isAllSeleted = isAllSelected();
					selectAll(!isAllSeleted);
					updateSelectionState();
				} else if (v.getId() == R.id.select_delete) {// 删除
					showDeleteConfirm();
					adapter.notifyDataSetChanged();
				}else if(v.getId() == R.id.title){
					ActivityLauncher.finishActivity(GameManagerActivity.this);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null) {
			// Pairs with addListener in refreshList, so the adapter gets manager updates only
			// between onResume and onStop.
			DownloadManager.INSTANCE.removeListener(adapter.listener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the adapter and listeners and then nulls the fields, so later calls to
		// refreshList and onStop skip their work.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, Back leaves edit mode instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsEdited) {
			toggleEditMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initList() {
		initListView();
	}

	public void checkLists(List<DownloadItem> downloadItems2, List<DownloadItem> preLoading) {
		if (downloadItems2 != null && downloadItems2.size() > 0) {
			downloadItems2.size();

		}
		if (preLoading != null && preLoading.size() > 0) {
			preLoading.size();

		}
	}

	void initListView() {
		listView = (ListView) findViewById(R.id.listview);

		adapter = new DownloadAdapter(this, this);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					// adapter.idle is true only while the list is not scrolling.
					adapter.idle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});
	}

	public void refreshList() {
		if (adapter != null) {
			// Runs on every onResume and is undone in onStop.
			DownloadManager.INSTANCE.addListener(adapter.listener);
			downloadItems = DownloadManager.INSTANCE.getAll();

			adapter.setItems(downloadItems);
			adapter.notifyDataSetChanged();
			// If the items vanished while in edit mode, the mode is left. Otherwise the labels are
			// recounted against the newly loaded list.
			if(mIsEdited){
				if(downloadItems !=null && downloadItems.size() !=0){
					updateSelectionState();
				}else{
					toggleEditMode();
				}
				
			}
			// Type 1 selects the empty view that uses the video_download_over string.
			updateEmptyView(1);
			
		}
	}

	/**
	 * Type 0, used after a delete, shows the video_delete_empty text, and type 1 shows
	 * video_download_over. The container is cleared first so repeated calls do not stack views.
	 * With items present, the top bar is shown only outside edit mode.
	 */
	private void updateEmptyView(int type) {
		if(downloadItems == null || downloadItems.size() == 0){
			emptyViewContainer.removeAllViews();
			emptyViewContainer.setVisibility(View.VISIBLE);
			llLeft.setVisibility(View.GONE);
			if(type == 0){
				View emptyView = EmptyViewFactory.createEmptyView(this,
						R.drawable.video_download_over, getString(R.string.video_delete_empty), getResources().getColor(R.color.t_2));
				emptyViewContainer.addView(emptyView);
			}else if(type == 1){
				View emptyView = EmptyViewFactory.createEmptyView(this,
						R.drawable.video_download_over, getString(R.string.video_download_over), getResources().getColor(R.color.t_2));
				emptyViewContainer.addView(emptyView);
			}
				
		}else{
			llLeft.setVisibility(mIsEdited ? View.GONE : View.VISIBLE);
			emptyViewContainer.setVisibility(View.GONE);
			
		}
	}
	
	private void showDeleteConfirm(){
		// Only the positive button acts. It deletes the items that are selected at the moment it
		// is clicked.
		DialogButtonListener2 mListener = new DialogButtonListener2() {
			@Override
			public void onPositiveButtonClicked(int requestCode, Params params) {
				// 确定删除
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
				.setMessage(R.string.video_delete_mess).setNegativeButtonText(R.string.video_cancel_del).setPositiveButtonText(R.string.video_continue_del).setCancelable(true);
		SimpleDialogFragment delDialogFragment = builder.create();
		delDialogFragment.setButtonListener(mListener);
		builder.show(delDialogFragment);
	}

	/**
	 * Every switch clears all selections, so each edit session starts with nothing chosen and the
	 * delete button disabled.
	 */
	private void toggleEditMode() {
		mIsEdited = !mIsEdited;
		if (mIsEdited) {
			mEditBtn.setText(R.string.edit_cancel);
			llRight.setVisibility(View.VISIBLE);
			llLeft.setVisibility(View.GONE);
			
		} else {
			mEditBtn.setText(R.string.download_edit);
			llLeft.setVisibility(View.VISIBLE);
			llRight.setVisibility(View.GONE);
			
		}
		adapter.setEditMode(mIsEdited);
		selectAll(false);
		updateSelectionState();
	
	}

	/**
	 * Counts the selected items to set both labels. For example, with 3 items and 2 selected,
	 * mChooseAll shows all_sel and tvDelete is enabled with 2 formatted into delete_count. With 3
	 * of 3 it shows all_cancel. With 0 selected, the delete button is disabled and shows all_del.
	 * An empty list counts as fully selected.
	 */
	public void updateSelectionState() {
		int selectedCount = 0;
		for (DownloadItem item : downloadItems) {
			if (item.isSelected()) {
				selectedCount++;
			}
		}

		if (downloadItems.size() == selectedCount) {
			mChooseAll.setText(R.string.all_cancel);
		} else {
			mChooseAll.setText(R.string.all_sel);
		}
		if (selectedCount == 0) {
			tvDelete.setEnabled(false);
			tvDelete.setText(R.string.all_del);
		} else {
			tvDelete.setEnabled(true);
			tvDelete.setText(String.format(getString(R.string.delete_count), selectedCount));
		}

	}

	/**
	 * Returns true for an empty list, since no item fails the check.
	 */
	private boolean isAllSelected() {
		for (int i = 0; i < downloadItems.size(); i++) {
			DownloadItem item = downloadItems.get(i);
			if (!item.isSelected())
				return false;
		}

		return true;
	}

	// 全选或取消全选
	private void selectAll(boolean selected) {
		for (int i = 0; i < downloadItems.size(); i++) {
			DownloadItem item = downloadItems.get(i);
			item.setSelected(selected);
		}
		// Gives the adapter the same list again and redraws it, so the checkmarks match the new
		// flags.
		adapter.setItems(downloadItems);
		adapter.notifyDataSetChanged();
	}

	// 切换指定位置的选中状态
	public void toggleItemSelection(int position) {
		// position indexes downloadItems directly and must be inside its bounds. This method does
		// not update the labels, so updateSelectionState has to be called afterwards for the
		// counts to change.
		DownloadItem item = downloadItems.get(position);
		item.setSelected(!item.isSelected());
		adapter.setItems(downloadItems);
		adapter.notifyDataSetChanged();
	}

	private void deleteSelected() {
		// 剔除已被删除的
		List<DownloadItem> newGrpItems = new ArrayList<DownloadItem>();
		for (int i = 0; i < downloadItems.size(); i++) {
			DownloadItem item = downloadItems.get(i);
			if (item.isSelected()) {
				DownloadManager.INSTANCE.deleteItem(downloadItems.get(i));
			} else {
				newGrpItems.add(item);
			}
		}
		// Refills the existing list object in place rather than replacing it, so other code
		// holding downloadItems sees the remaining items.
		downloadItems.clear();
		downloadItems.addAll(newGrpItems);
		adapter.setItems(downloadItems);
		// Flipping the mode also clears selections and resets the labels. updateEmptyView(0) then
		// shows the delete-specific empty view if nothing is left.
		toggleEditMode();
		updateEmptyView(0);
	}


	@Override
	public void onLimitNotWifi(DownloadItem task) {
		// The task is wrapped in Params so that the positive button can restart this same
		// download.
		Params params = new Params(task);
		SimpleDialogFragment.Builder builder = SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
				.setTitle(R.string.dialog_tip_title).setMessage("在非wifi环境下观看视频，可能会耗费您一定流量，是否继续？").setPositiveButtonText(R.string.positive_button).setRequestCode(requestCode)
				.setParams(params).setNegativeButtonText(R.string.negative_button).setRequestCode(requestCode);
		builder.show();
	}

	@Override
	public void onLimitStorageLow(DownloadItem task) {
		ToastUtil.showToast(this, "存储空间不足");
	}

	@Override
	public void onLimitNetworkDisconnect(DownloadItem task) {
		ToastUtil.showToast(this, "网络连接异常");
	}

	@Override
	public void onNeutralButtonClicked(int code, Params params) {
		
	}

	@Override
	public void onNegativeButtonClicked(int code, Params params) {
		
	}

	@Override
	public void onPositiveButtonClicked(int code, Params params) {
		// Casts params.obj to DownloadItem, so the Params of any dialog that reaches this method
		// must carry the task as its obj. Passing this lets DownloadManager report further limits
		// back to this activity.
		DownloadManager.INSTANCE.startDownload((DownloadItem) params.obj, this, true);
	}
}
