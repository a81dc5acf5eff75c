package com.evvenix.support.lib.pullToRefresh.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the caller's list itself (not a copy), the Context and an
 * inflater. Subclasses give getCount and getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** The backing list; subclasses may put another list here. */
    protected List<T> bean;
    protected LayoutInflater mInflater;
    protected Context mContext;
    /** A short grow-and-back, played on a count when the user adds a vote. */
    protected Animation animation;

    public BaseListAdapter(Context context, List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        bean = list;
        animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
    }

    public List<T> getList() {
        return bean;
    }

    /** The row's item, or null past the end of the list (some adapters draw an extra row). */
    @Override
    public Object getItem(int position) {
        return bean != null && position >= 0 && position < bean.size() ? bean.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
