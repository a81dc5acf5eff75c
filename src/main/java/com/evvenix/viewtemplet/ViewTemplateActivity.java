package com.evvenix.viewtemplet;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.res.R;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.ResponseCallback;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.GameDao;
import com.evvenix.ui.BaseActivity;
import com.evvenix.viewtemplet.adapter.AListViewFourAdapter;
import com.evvenix.viewtemplet.adapter.AListViewOneAdapter;
import com.evvenix.viewtemplet.adapter.AListViewThreeAdapter;
import com.evvenix.viewtemplet.adapter.AListViewTwoAdapter;
import com.evvenix.viewtemplet.adapter.GridOneAdapter;
import com.evvenix.viewtemplet.adapter.GridSixAdapter;
import com.evvenix.viewtemplet.adapter.GridTwoAdapter;
import com.evvenix.viewtemplet.adapter.ImageWallAdapter;
import com.evvenix.viewtemplet.bean.AGridViewOneBean;
import com.evvenix.viewtemplet.bean.AGridViewSixBean;
import com.evvenix.viewtemplet.bean.AGridViewTwoBean;
import com.evvenix.viewtemplet.bean.AListViewFourBean;
import com.evvenix.viewtemplet.bean.AListViewOneBean;
import com.evvenix.viewtemplet.bean.AListViewThreeBean.AListViewThreeItemBean;
import com.evvenix.viewtemplet.bean.AListViewTwoBean;
import com.evvenix.viewtemplet.bean.RingListBean;
import com.evvenix.viewtemplet.bean.ViewTemplateBean;
import com.evvenix.viewtemplet.listener.AlbumItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view template "VIEWTEMPLET_PARAM_ID" (router code 103): its title in the action bar and its
 * rows, drawn by the adapter its type names, in a list ("alistview..." types) or a grid of three
 * columns. A template that can't be loaded shows the retry text, which loads it again; an album
 * row opens its topic.
 */
public class ViewTemplateActivity extends BaseActivity implements ResponseCallback, AlbumItemClickListener {

    private GameDao mGameDao;
    private AbsListView mListView;
    private AbsListView mGridView;
    private TextView mStateView;
    private List<AListViewThreeItemBean> mAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_template);
        setActionBar();
        mListView = (AbsListView) findViewById(R.id.vt_list);
        mGridView = (AbsListView) findViewById(R.id.vt_grid);
        mStateView = (TextView) findViewById(R.id.vt_state);
        mStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        mGameDao = new GameDao(this);
        mGameDao.setListener(this);
        load();
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[id]", getIntent().getStringExtra("VIEWTEMPLET_PARAM_ID"));
        mGameDao.getViewTemplate(params, 100);
    }

    @Override
    public void onStart(int requestCode) {
        mStateView.setText(R.string.global_loading);
        mStateView.setClickable(false);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        ViewTemplateBean.Data data = ((ViewTemplateBean) result).getData();
        getSupportActionBar().setTitle(data.getTitle());
        String type = data.getType();
        ListAdapter adapter;
        switch (type) {
            case "alistviewone":
                adapter = new AListViewOneAdapter(this, data.getList(AListViewOneBean.AListViewOneItemBean.class));
                break;
            case "alistviewtwo":
                adapter = new AListViewTwoAdapter(this, data.getList(AListViewTwoBean.AListViewTwoItemBean.class));
                break;
            case "alistviewthree":
                mAlbum = data.getList(AListViewThreeItemBean.class);
                adapter = new AListViewThreeAdapter(this, mAlbum, this);
                break;
            case "alistviewfour":
                adapter = new AListViewFourAdapter(this, data.getList(AListViewFourBean.AListViewFourItemBean.class));
                break;
            case "agridviewone":
                adapter = new GridOneAdapter(this, data.getList(AGridViewOneBean.AGridViewOneListItemBean.class));
                break;
            case "agridviewtwo":
                adapter = new GridTwoAdapter(this, data.getList(AGridViewTwoBean.AGridViewTwoMasterBean.class));
                break;
            case "agridviewsix":
                adapter = new GridSixAdapter(this, data.getList(AGridViewSixBean.AGridViewSixListItemBean.class));
                break;
            case "imagewall":
                adapter = new ImageWallAdapter(this, data.getList(RingListBean.RingMasterModel.class));
                break;
            default:
                adapter = null;
        }
        if (adapter == null || adapter.isEmpty()) {
            mStateView.setText(R.string.vt_empty);
            return;
        }
        AbsListView view = type.startsWith("alistview") ? mListView : mGridView;
        view.setAdapter(adapter);
        view.setVisibility(View.VISIBLE);
        mStateView.setVisibility(View.GONE);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        mStateView.setText(R.string.global_retry);
        mStateView.setClickable(true);
    }

    /** A tap on an album row opens its topic. */
    @Override
    public void onItemClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", mAlbum.get(position).getId());
        ActivityLauncher.startActivity(this, TopicDetailActivity.class, bundle);
    }
}
