/*
 * Paged list of a user's replies, fetched through UserUgcDao with api "user.mypost" and request
 * code 100. pageNum is the shared state: it is sent with each request, onSuccess uses 1 to replace
 * and other values to append, and it advances after each successful load. onStart and onError also
 * pass it to the list to show a loading or retry view. Pull-down restarts at page 1, reaching the
 * last item loads the next page, and tapping a row opens either the second-level comment list or
 * the topic detail.
 */
package com.evvenix.module.sns.topic.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.UserUgcDao;
import com.evvenix.module.sns.topic.adapter.UserReplyListAdapter;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我收到的评论
 */
public class UserCommentActivity extends BaseActivity implements ResponseCallback, RetryListener {
	public static final String TAG = "UserCommentActivity";

	private ArrayList<UserRelpyListBean.UserReplyItemBean> mUserReplyItemBeans = new ArrayList<UserRelpyListBean.UserReplyItemBean>();
	private UserReplyListAdapter mUsrUserReplyListAdapter;

	private String mType;
	private String mUserId;

	private PullToRefreshListView mPullToRefreshListView;
	protected View mLoadingView;
	protected View mRetryView;
	/**
	 * Next page to request; it starts at 1 and is reset to 1 by pull-down.
	 */
	protected int pageNum = 1;
	private UserUgcDao mUserUgcDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_pull_refresh_listview);
		mLoadingView = getLayoutInflater().inflate(R.layout.global_empty_loading, null);
		mRetryView = getLayoutInflater().inflate(R.layout.global_retry_loading, null);
		setActionBar();

		Bundle bundle = getIntent().getExtras();
		// The extras must hold "user_id" and "type"; type "user_reply" or "my_reply" picks the
		// title, and any other value leaves it unset.
		mUserId = bundle.getString("user_id");
		mType = bundle.getString("type");
		// totalCount is fixed at "0", so the title always takes the empty suffix.
		String totalCount = "0";

		String title = "";
		if (totalCount != null && totalCount.equals("0")) {
			title = "";
		} else {
			title = "(" + totalCount + ")";
		}
		if (mType.equals("user_reply")) {
			setTitle(getString(R.string.user_reply) + title);
		} else if (mType.equals("my_reply")) {
			setTitle(getString(R.string.my_reply) + title);
		}
		mUserUgcDao = new UserUgcDao(this);
		mUserUgcDao.setListener(this);
		initView();
		// The first load passes isRefresh true; every later request passes false.
		getList(1, true);
	}

	private void initView() {

		mUsrUserReplyListAdapter = new UserReplyListAdapter(this, mUserReplyItemBeans);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-down is enabled; further pages come from the last-item listener.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setAdapter(mUsrUserReplyListAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(UserCommentActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getHeader().setLastUpdatedLabel(label);
				// pageNum is reset before the request so onSuccess replaces the list instead of
				// appending.
				pageNum = 1;
				getList(pageNum, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		mPullToRefreshListView.initFooter(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Requests pageNum, which onSuccess has already moved past the last loaded page.
				getList(pageNum, false);
			}
		});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions run one ahead of list indexes here, so position 1 reads item 0.
				if (position <= mUserReplyItemBeans.size()) {
					Bundle bundle = new Bundle();
					// A row with a parent_id other than "0" opens that comment's reply list.
					// Otherwise a post_last_id other than "0" opens the topic detail. Rows with
					// both equal to "0" do nothing.
					if (!mUserReplyItemBeans.get(position - 1).getParent_id().equals("0")) {
						bundle.putBoolean("openFromNotify", true);
						bundle.putString("comment_id", mUserReplyItemBeans.get(position - 1).getParent_id());
						ActivityLauncher.startActivity(UserCommentActivity.this, SecondCommentListActivity.class, bundle);
					} else {
						if (!mUserReplyItemBeans.get(position - 1).getPost_last_id().equals("0")) {
							String floor = mUserReplyItemBeans.get(position - 1).getFloor();
							// Opens one floor below the reply: floor "5" gives "4". An unparsable
							// floor falls back to 0, giving "-1".
							int lastFloor = 0;
							try {
								lastFloor = Integer.parseInt(floor);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							lastFloor = lastFloor - 1;
							bundle.putString("mLastFloor", String.valueOf(lastFloor));
							bundle.putString("topic_id", mUserReplyItemBeans.get(position - 1).getTopic_id());
							bundle.putString("from", "message");
							ActivityLauncher.startActivity(UserCommentActivity.this, TopicDetailActivity.class, bundle);
						}
					}
				}

			}
		});

	}

	/**
	 * 获取列表数据
	 * 
	 * @param pageIndex
	 *            页号
	 */
	private void getList(int pageIndex, boolean isRefresh) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("params[userid]", mUserId);
		params.put("params[page]", pageIndex + "");
		params.put("api", "user.mypost");
		mUserUgcDao.getUserReplyList(100, pageIndex, params, isRefresh);
	}

	@Override
	public void onSuccess(int requestCode, BaseBean baseBean) {
		if (baseBean != null) {
			switch (requestCode) {
			case 100:
				try {
					UserRelpyListBean beans = (UserRelpyListBean) baseBean;
					if (beans != null && beans.getData() != null) {
						// Fewer items than list_size marks the last page: list_size 20 with 12
						// returned shows no more data.
						if (beans.getData().size() < beans.getList_size()) {
							mPullToRefreshListView.showNoMoreData();
						}
						// Page 1 clears the list and sets a new adapter over the same backing
						// list; later pages only append.
						if (pageNum == 1) {
							mUserReplyItemBeans.clear();
							mUserReplyItemBeans.addAll(beans.getData());
							mUsrUserReplyListAdapter = new UserReplyListAdapter(this, mUserReplyItemBeans);
							mPullToRefreshListView.setAdapter(mUsrUserReplyListAdapter);
						} else {
							mUserReplyItemBeans.addAll(beans.getData());
						}

						// The empty view is set only when nothing has loaded at all.
						if (mUserReplyItemBeans.isEmpty()) {
							mPullToRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon__2,
									getString(R.string.my_comment_empty)));
						}

						mPullToRefreshListView.onRefreshComplete();// 加载结束
						mUsrUserReplyListAdapter.notifyDataSetChanged();
						// pageNum advances only after a page with data, so a failed page keeps its
						// number for onRequestLoadMoreRetry.
						pageNum++;
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	@Override
	public void onStart(int requestCode) {
		// The list uses pageNum to show the loading view for the page being fetched.
		mPullToRefreshListView.showLoadingView(mLoadingView, pageNum);
	}

	@Override
	public void onError(VolleyError volleyError, int requestCode) {
		mPullToRefreshListView.showRetryView(mRetryView, this, pageNum);
	}

	@Override
	public void onRequestRetry() {
		// The full retry view asks for page 1 again; the load-more retry below repeats the page
		// that failed.
		getList(1, false);
	}

	@Override
	public void onRequestLoadMoreRetry() {
		getList(pageNum, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Home finishes through ActivityLauncher and reports the item as handled.
			ActivityLauncher.finishActivity(this);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

}
