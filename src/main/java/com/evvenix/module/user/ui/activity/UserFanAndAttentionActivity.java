/*
 * Loads one list of users for the intent's user, either the fans or the followed users, and shows
 * them as rows of avatar and nickname. mUsers is the list the adapter was built on, so the reply
 * is appended to it and the adapter is told to redraw. A failed request shows the error message
 * and leaves the list empty.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserListBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.dao.UserRequester;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fans ("isMyFans" true) or the followed users of the user "user_id"; "count" goes in the title.
 */
public class UserFanAndAttentionActivity extends BaseActivity implements ResponseCallback {

    private final List<UserBean.UserMasterBean> mUsers = new ArrayList<UserBean.UserMasterBean>();
    private UserListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // A missing extra counts as true, so the screen shows fans unless told otherwise.
        boolean fans = getIntent().getBooleanExtra("isMyFans", true);
        setTitle(getString(fans ? R.string.user_fans_title : R.string.user_attention_title,
                getIntent().getStringExtra("count")));
        ListView list = (ListView) findViewById(R.id.user_list);
        // The empty view shows while the list has no rows, including the time before the reply
        // arrives.
        list.setEmptyView(findViewById(R.id.user_list_empty));
        mAdapter = new UserListAdapter(this, mUsers);
        list.setAdapter(mAdapter);

        UserRequester requester = new UserRequester();
        requester.setListener(this);
        Map<String, String> map = new HashMap<String, String>();
        // The same flag picks both the title and the api, so the title always matches the rows.
        map.put("api", fans ? "user.getfanslist" : "user.getattentionlist");
        map.put("params[touserid]", getIntent().getStringExtra("user_id"));
        requester.getUsers(100, map);
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        // Appends rather than replaces; onCreate sends one request, so the list holds that reply's
        // users.
        mUsers.addAll(((UserListBean) baseBean).getData());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        ToastUtil.showToast(this, error.getMessage());
    }

    /** Rows of an avatar and a nickname. */
    private static class UserListAdapter extends BaseListAdapter<UserBean.UserMasterBean> {

        UserListAdapter(Context context, List<UserBean.UserMasterBean> list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return bean.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled one is given. Name and avatar are set every
            // time, because a recycled row still shows its old values.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_list_item, parent, false);
            }
            UserBean.UserMasterBean user = bean.get(position);
            ((TextView) convertView.findViewById(R.id.user_item_name)).setText(user.getNickName());
            ImageLoader.getInstance().displayImage(user.getAvatar(),
                    (ImageView) convertView.findViewById(R.id.user_item_avatar), ImageDisplayOptions.avatarOptions);
            return convertView;
        }
    }
}
