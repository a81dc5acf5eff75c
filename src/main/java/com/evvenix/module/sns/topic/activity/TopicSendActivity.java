/*
 * Screen for writing and posting a topic: a title, a length-capped body, and images picked in
 * PhotoChooseActivity. Picked paths arrive in onActivityResult and are compressed into
 * uploadUrlList. On the send menu item, each compressed file is uploaded in turn through TopicDao
 * as request 101, with the results coming back to onSuccess. Each returned id goes into
 * mUploadIds, and after the last upload sendTopic posts the text with those ids as request 100.
 * mIsSending and SendTimeLimitHelper block repeat sends; the error, empty-response and cancel
 * paths clear mIsSending and reset the limit.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BaseObjectBean;
import com.evvenix.bean.Params;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.listener.DelImageListener;
import com.evvenix.module.sns.topic.utils.ToolBarHelper;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ImageCompressUtil;
import com.evvenix.support.component.util.LoadingProgress;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.lib.chatwidget.StatusBarUtils;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogButtonListener2;
import com.evvenix.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发表话题页面
 */
public class TopicSendActivity extends BaseActivity implements View.OnClickListener, DelImageListener, ResponseCallback, DialogButtonListener2 {
	/**
	 * Passed as the tag on image uploads, so cancelRequest(TAG) in cancelListener can stop an
	 * upload in flight.
	 */
	public static String TAG = "TopicSendActivity";

	private EditText titleEditText;
	protected ToolBarLayout mToolBarLayout;
	private ImageButton imageBtn;
	private ImageButton emoticonBtn;

	private Button imageCountBtn;

	protected AutoCompleteTextView mEditView;
	protected RelativeLayout mMainView;

	private TopicDao topicDao;

	/**
	 * Paths returned by the picker or by the toolbar after a deletion; entries equal to
	 * ToolBarLayout.MORE_SIGN are skipped when counting and compressing.
	 */
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Compressed file paths in urlList order, without MORE_SIGN entries; these are what get
	 * uploaded.
	 */
	private List<String> uploadUrlList = new ArrayList<String>();
	/**
	 * Index into uploadUrlList of the upload now in flight; onSuccess advances it one step per
	 * finished upload.
	 */
	private int mUploadPos = 0;
	/**
	 * Server ids of the uploaded images, added as each upload succeeds and sent as image_ids by
	 * sendTopic.
	 */
	private List<String> mUploadIds = new ArrayList<String>();
	private String mTitle;
	/**
	 * Taken from the "from" extra and may be null when the extra is absent, hence the null check
	 * before comparing it to "topic_detail".
	 */
	private String mType = "";

	private LoadingProgress mLoadingProgressUtil;
	/**
	 * True from a send tap until a response, error or cancel; it refuses a second send while one
	 * is running.
	 */
	private boolean mIsSending = false;

	/**
	 * Runs when the loading dialog is cancelled: it stops tagged requests and resets the limit so
	 * the user can send again at once.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			topicDao.cancelRequest(TAG);// 取消请求
			SendTimeLimitHelper.getInstance().resetLimitTime(0);
			mIsSending = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_send_layout);
		topicDao = new TopicDao(this);
		topicDao.setListener(this);
		if (getIntent() != null) {
			mType = getIntent().getStringExtra("from");
		}
		setActionBar();
		mActionBar.setTitle(getString(R.string.send_new_topic));
		imageBtn = (ImageButton) findViewById(R.id.menu_image);
		emoticonBtn = (ImageButton) findViewById(R.id.menu_emoticon);
		imageCountBtn = (Button) findViewById(R.id.image_count);
		titleEditText = (EditText) findViewById(R.id.topic_title);

		if (mType != null && mType.equals("topic_detail")) {
			titleEditText.setVisibility(View.GONE);
		}

		titleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Truncates over-long input. With a limit of 30 and 35 characters pasted, setText
				// keeps the first 30 and the cursor moves to the end. setText fires this watcher
				// again, but the length then equals the limit, so it does not recurse further.
				if (ImageDisplayOptions.TITLE_MAX_LENGTH < s.toString().length()) {
					titleEditText.setText(s.toString().substring(0, ImageDisplayOptions.TITLE_MAX_LENGTH));
					Selection.setSelection(titleEditText.getText(), ImageDisplayOptions.TITLE_MAX_LENGTH);
				}
			}
		});

		mEditView = (AutoCompleteTextView) findViewById(R.id.status_new_content);

		mEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same truncation as the title, using the content limit.
				if (ImageDisplayOptions.CONTENT_MAX_LENGTH < s.toString().length()) {
					mEditView.setText(s.toString().substring(0, ImageDisplayOptions.CONTENT_MAX_LENGTH));
					Selection.setSelection(mEditView.getText(), ImageDisplayOptions.CONTENT_MAX_LENGTH);
				}
			}
		});

		imageBtn.setOnClickListener(this);
		emoticonBtn.setOnClickListener(this);
		mToolBarLayout = (ToolBarLayout) findViewById(R.id.smiley_picker);
		// Binds the toolbar to the root layout and the body field, so emoticons are inserted into
		// the body and not the title.
		mToolBarLayout.setEditText(this, (LinearLayout) findViewById(R.id.root_layout), mEditView);
		mMainView = (RelativeLayout) findViewById(R.id.container);

		mEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolBarHelper.hideToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, mEditView, true);
			}
		});

		// Opens the keyboard on the title, so typing starts there.
		StatusBarUtils.showSoftInput(titleEditText);
		titleEditText.requestFocus();
		titleEditText.setFocusable(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_menu_send, menu);
		return true;
	}

	/**
	 * Blank title and body after trimming, with no compressed images, finish at once; anything
	 * else asks first through dialog 1004, and onPositiveButtonClicked finishes on confirm.
	 */
	public void showEditAttention() {
		if (TextUtils.isEmpty(titleEditText.getText().toString().trim()) && TextUtils.isEmpty(mEditView.getText().toString().trim()) && uploadUrlList.isEmpty()) {
			finish();
		} else {
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(R.string.dialog_tip_title).setMessage(R.string.cancel_send_attention).setPositiveButtonText(R.string.cancel_edit).setNegativeButtonText(R.string.negative_button).setRequestCode(1004).setTag("").show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			flag = true;
			showEditAttention();
		} else if (id == R.id.menu_send) {
			flag = true;
			// The checks run in this order: title required, network, then rate limit or a send in
			// flight. The limit countdown and loading start only after all three pass.
			mTitle = titleEditText.getText().toString().trim();

			if (TextUtils.isEmpty(mTitle)) {
				ToastUtil.showToast(TopicSendActivity.this, getString(R.string.topic_title_empty));
				return flag;
			}

			if (!NetworkUtil.isNetworkAvailable(this)) {
				NetworkUtil.showNetworkUnavailable(this);
				return flag;
			}

			if (!SendTimeLimitHelper.getInstance().isSendTopicEnable() || mIsSending) {
				ToastUtil.showToast(TopicSendActivity.this, getString(R.string.comment_too_often));
				return flag;
			}

			// Starting the countdown before any request makes a quick second tap fail the check
			// above; the error paths reset it.
			SendTimeLimitHelper.getInstance().countdownLimitTime(0);
			showLoading();
			mIsSending = true;
			// Resets the cursor and ids, so a send after an earlier failure starts from the first
			// image without stale ids.
			mUploadPos = 0;
			mUploadIds.clear();
			// With 3 images: image 0 uploads; its onSuccess moves to 1, then 2. After image 2,
			// mUploadPos equals size - 1, so sendTopic follows.
			if (uploadUrlList != null && uploadUrlList.size() > 0) {
				queueUploadImage(uploadUrlList.get(mUploadPos));
			} else {
				sendTopic();
			}

		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * 显示loading
	 */
	private void showLoading() {
		// The progress is created once and reused; the cancel listener is reattached on every
		// show.
		if (mLoadingProgressUtil == null) {
			mLoadingProgressUtil = new LoadingProgress(TopicSendActivity.this);
		}
		mLoadingProgressUtil.show(getString(R.string.sending_comment));
		mLoadingProgressUtil.setOnCancelListener(cancelListener);
	}

	/**
	 * 隐藏loading
	 */
	private void hideLoading() {
		if (mLoadingProgressUtil != null) {
			mLoadingProgressUtil.dismiss();
		}
	}

	/**
	 * Uploads one file as attachment_type 0 under request code 101; the result goes to onSuccess,
	 * which chains the next upload.
	 */
	private void queueUploadImage(String path) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("params[attachment_type]", "0");

		File file = null;

		try {
			file = new File(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (file == null) {
			ToastUtil.showToast(this, "图片压缩失败");
		}

		topicDao.upLoadImage(101, file, params, TAG);
	}

	/**
	 * Uses mTitle captured at the send tap but reads the body now. Ids go out as
	 * params[image_ids][0], [1], … in upload order.
	 */
	private void sendTopic() {
		String content = mEditView.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("params[title]", mTitle);
		params.put("params[content]", content);

		for (int i = 0; i < mUploadIds.size(); i++) {
			params.put("params[image_ids][" + i + "]", mUploadIds.get(i));
		}
		topicDao.sendTopic(params, 100);
	}

	@Override
	public void onClick(View v) {
		// Toggles the emoticon panel; opening it deselects the image button so only one toolbar
		// button is selected.
		if (v.getId() == R.id.menu_emoticon) {
			if (mToolBarLayout.isShowEmojiLayout()) {
				emoticonBtn.setSelected(false);
				ToolBarHelper.hideToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, mEditView, true);
				mToolBarLayout.hiddenEmojiLayout();
			} else {
				emoticonBtn.setSelected(true);
				imageBtn.setSelected(false);
				if (urlList.size() > 0) {
					mToolBarLayout.showEmojiLayout();
				} else {
					mToolBarLayout.showEmojiLayout();
				}
				ToolBarHelper.showToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, StatusBarUtils.isKeyboardShown(TopicSendActivity.this));
			}

		} else if (v.getId() == R.id.menu_image) {

			if (mToolBarLayout.isShowImageLayout()) {
				// With the image panel showing and real images picked (list non-empty and not
				// starting with MORE_SIGN), a tap closes the toolbar; otherwise the picker opens
				// with request code 2.
				if (urlList.size() > 0 && !ToolBarLayout.MORE_SIGN.equals(urlList.get(0))) {
					imageBtn.setSelected(false);
					ToolBarHelper.hideToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, mEditView, true);
					mToolBarLayout.showEmojiLayout();

				} else {
					ActivityLauncher.startActivityForResult(this, PhotoChooseActivity.class, 2);
				}

			} else {
				// With the image panel hidden, a tap shows the existing images if any, otherwise
				// goes straight to the picker.
				imageBtn.setSelected(true);
				emoticonBtn.setSelected(false);
				if (urlList.size() > 0 && !ToolBarLayout.MORE_SIGN.equals(urlList.get(0))) {
					ToolBarHelper.showToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, StatusBarUtils.isKeyboardShown(TopicSendActivity.this));
					mToolBarLayout.hiddenEmojiLayout();
				} else {
					ActivityLauncher.startActivityForResult(this, PhotoChooseActivity.class, 2);
				}

			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open toolbar; only a back with it closed reaches the discard check.
		if (mToolBarLayout.isShown()) {
			ToolBarHelper.hideToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, mEditView, false);
		} else {
			showEditAttention();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode 2, not requestCode; any other result just clears both toolbar
		// button selections.
		if (resultCode == 2) {
			urlList = data.getStringArrayListExtra("image_path_array");
			if (urlList != null && urlList.size() > 0) {
				imageCountBtn.setVisibility(View.VISIBLE);
				// The counter excludes MORE_SIGN entries: a list of two paths plus MORE_SIGN shows
				// 2.
				int size = urlList.size();
				for (String path : urlList) {
					if (path.equals(ToolBarLayout.MORE_SIGN)) {
						size--;
					}
				}
				imageCountBtn.setText(String.valueOf(size));
				ToolBarHelper.showToolBar(TopicSendActivity.this, mToolBarLayout, mMainView, StatusBarUtils.isKeyboardShown(TopicSendActivity.this));
				mToolBarLayout.hiddenEmojiLayout();
				imageBtn.setSelected(true);
				emoticonBtn.setSelected(false);
				// The toolbar grid gets the full list, MORE_SIGN entries included.
				mToolBarLayout.initEmojiData(urlList, TopicSendActivity.this);
			}

			// Called from the UI thread, so this runs at once and compresses synchronously. An
			// exception leaves uploadUrlList holding only the images compressed before it, and is
			// told to the user.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (uploadUrlList != null) {
							uploadUrlList.clear();
							if (urlList.size() > 0) {
								for (String path : urlList) {
									if (!path.equals(ToolBarLayout.MORE_SIGN)) {
										uploadUrlList.add(
												ImageCompressUtil.compressImage(path, ImageDisplayOptions.IMAGE_MAX_WIDTH, ImageDisplayOptions.IMAGE_MAX_HEIGHT));
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(TopicSendActivity.this, "图片压缩失败");
					}
				}
			});
		} else {
			imageBtn.setSelected(false);
			emoticonBtn.setSelected(false);
		}
	}

	@Override
	public void onSuccess(int requestCode, BaseBean baseBean) {

		// An empty response counts as a failure. Returning here also ends an upload chain, so no
		// later image or topic post is sent.
		if (baseBean == null) {
			SendTimeLimitHelper.getInstance().resetLimitTime(0);
			hideLoading();
			mIsSending = false;
			return;
		}

		switch (requestCode) {

		case 101:
			BaseObjectBean objectBean = (BaseObjectBean) baseBean;
			// An upload whose response has no data adds no id but the chain still moves on, so the
			// topic can carry fewer ids than images.
			if (objectBean != null && objectBean.getData() != null) {
				mUploadIds.add(objectBean.getData().getId());
			}
			if (mUploadPos < uploadUrlList.size() - 1) {
				mUploadPos++;
				queueUploadImage(uploadUrlList.get(mUploadPos));
			} else {
				sendTopic();
			}
			break;
		case 100:
			hideLoading();
			mIsSending = false;
			// Code "601" shows the too-often toast and drops the ids, leaving the screen open with
			// its text and images.
			if (baseBean.getCode().equals("601")) {
				mUploadIds.clear();
				ToastUtil.showToast(TopicSendActivity.this, getString(R.string.comment_too_often));
				return;
			}
			// On success the screen closes with result code 200 and an empty bundle, then toasts.
			ActivityLauncher.finishWithResult(this, 200, new Bundle());
			ToastUtil.showToast(TopicSendActivity.this, getString(R.string.comment_send_success));
			break;
		default:
			break;
		}
	}

	/**
	 * 删除缓存文件夹中的文件
	 */
	private void deleteCacheFile() {
		// Deletes only the direct files under MyFolder/Images on external storage. This runs on
		// the stop of a finishing screen.
		File dir = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
		if (dir.exists()) {
			File[] fileList = dir.listFiles();
			if (fileList != null && fileList.length != 0) {
				for (File f : fileList) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Loading is shown by showLoading before requests start, so nothing is needed here.
	 */
	@Override
	public void onStart(int requestCode) {

	}

	@Override
	public void onError(VolleyError volleyError, int requestCode) {
		// Any error, on an upload or the post, ends the whole send; the ids are cleared on the
		// next send tap.
		SendTimeLimitHelper.getInstance().resetLimitTime(0);
		hideLoading();
		mIsSending = false;
	}

	@Override
	public void onDelImageCountClick(ArrayList<String> urlList) {
		if (urlList != null) {
			this.urlList = urlList;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (uploadUrlList != null) {
							uploadUrlList.clear();
							if (TopicSendActivity.this.urlList.size() > 0) {
								for (String path : TopicSendActivity.this.urlList) {
									if (!path.equals(ToolBarLayout.MORE_SIGN)) {
										uploadUrlList.add(
												ImageCompressUtil.compressImage(path, ImageDisplayOptions.IMAGE_MAX_WIDTH, ImageDisplayOptions.IMAGE_MAX_HEIGHT));
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(TopicSendActivity.this, "图片压缩失败");
					}
				}
			});

			imageCountBtn.setText(String.valueOf(urlList.size() - 1));
		}
		// A list of one entry or fewer hides the counter.
		if (urlList != null && urlList.size() <= 1) {
			imageCountBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Params params) {
		// Only 1004, the discard dialog, is handled: confirming it closes the screen without
		// sending.
		switch (requestCode) {
		case 1004:
			finish();
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Params params) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode, Params params) {

	}

	@Override
	protected void onStop() {
		// When finishing, the cache is cleared before the superclass stop.
		if (isFinishing()) deleteCacheFile();
		super.onStop();
	}
}
