package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.adapter.MessageListAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The message centre: one row for the system announcements and one for the topic notifications,
 * each with its newest text and unread count; a row opens its list. The newest announcement seen
 * there is kept as the mark above which announcements count as unread; the server keeps which
 * notices were read.
 */
public class MessageCenterActivity extends BaseActivity implements ResponseCallback, AdapterView.OnItemClickListener {

    private static final int REQUEST_ANNOUNCEMENTS = 1;
    private static final int REQUEST_NOTIFICATIONS = 2;
    private static final String PREFS = "message_center";
    private static final String KEY_ANNOUNCEMENT_MARK = "announcement_max_id";

    private final List<MessageBean> mRows = new ArrayList<MessageBean>();
    private MessageListAdapter mAdapter;
    private MessageDao mMessageDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        setActionBar();
        getSupportActionBar().setTitle(getString(R.string.main_menu_messages));
        mAdapter = new MessageListAdapter(this, mRows);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        mMessageDao = new MessageDao(this);
        mMessageDao.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[max_id]", prefs().getString(KEY_ANNOUNCEMENT_MARK, "0"));
        mMessageDao.getMessageSummary(params, 100);
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        mRows.clear();
        for (MessageBean row : ((MessageListBean) result).getData()) {
            row.isShowTip = true;
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        NetworkUtil.showNetworkUnavailable(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageBean row = mRows.get(position);
        row.isShowTip = false;
        mAdapter.notifyDataSetChanged();
        if ("notification".equals(row.getType())) {
            ActivityLauncher.startActivityForResult(this, TopicMessagesActivity.class, REQUEST_NOTIFICATIONS);
        } else {
            ActivityLauncher.startActivityForResult(this, AdminMessagesActivity.class, REQUEST_ANNOUNCEMENTS);
        }
    }

    /** AdminMessagesActivity hands back the newest announcement it showed as "max_id". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String maxId = data == null ? null : data.getStringExtra("max_id");
        if (requestCode == REQUEST_ANNOUNCEMENTS && maxId != null && !"0".equals(maxId)) {
            prefs().edit().putString(KEY_ANNOUNCEMENT_MARK, maxId).commit();
        }
    }
}
