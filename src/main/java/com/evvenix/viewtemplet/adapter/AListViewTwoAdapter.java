/*
 * Binds a list of items into rows that each show only the item's name, looked up through
 * ViewFinder on every bind. The list is held by reference, so its size and entries at bind time
 * decide what is shown.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.ViewFinder;
import com.evvenix.res.R;
import com.evvenix.viewtemplet.bean.AListViewTwoBean;

import java.util.List;

public class AListViewTwoAdapter extends BaseAdapter {
    private final List<AListViewTwoBean.AListViewTwoItemBean> items;
    private final LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return this.getBean(position);
    }

    /**
     * The raw List is assigned unchecked, so each element must be an AListViewTwoItemBean or the
     * cast fails when its row is bound.
     */
    public AListViewTwoAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AListViewTwoBean.AListViewTwoItemBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating against parent without attaching keeps the layout's own params for the
            // row.
            view = inflater.inflate(R.layout.vt_alistviewtwo_fragment_item, parent, false);
        }

        AListViewTwoBean.AListViewTwoItemBean bean = items.get(position);
        TextView nameView = (TextView) ViewFinder.find(view, R.id.name);
        nameView.setText(bean.getName());
        return view;
    }
}
