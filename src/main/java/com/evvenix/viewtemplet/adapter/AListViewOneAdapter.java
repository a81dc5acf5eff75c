/*
 * Binds a list of items into rows that each show a title and a remote picture loaded through
 * Universal Image Loader. Rows are recycled, so each bind resets the image view to its placeholder
 * state before an optional load starts.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.ViewFinder;
import com.evvenix.res.R;
import com.evvenix.viewtemplet.bean.AListViewOneBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AListViewOneAdapter extends BaseAdapter {
    private final List<AListViewOneBean.AListViewOneItemBean> items;
    private final LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return this.getBean(position);
    }

    /**
     * The raw List is stored unchecked and by reference, so its elements must be
     * AListViewOneItemBean instances.
     */
    public AListViewOneAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AListViewOneBean.AListViewOneItemBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with a null root drops the layout root's own layout params, so the list
            // supplies default ones.
            view = inflater.inflate(R.layout.vt_alistviewone_item, null);
        }

        AListViewOneBean.AListViewOneItemBean bean = items.get(position);
        TextView title = (TextView) ViewFinder.find(view, R.id.title);
        ImageView img = (ImageView) ViewFinder.find(view, R.id.img);
        // The placeholder background shows whenever no bitmap is set, including while a load runs
        // and when the item has no picture.
        img.setBackgroundResource(R.drawable.max_global_default_failed_ws);
        // Clears a bitmap left over from the recycled row so it does not appear for this item.
        img.setImageBitmap(null);
        // A load starts only when exinfo exists and its pic is non-empty; otherwise the row keeps
        // the placeholder.
        if (bean.getExinfo() != null && !TextUtils.isEmpty(bean.getExinfo().getPic())) {
            ImageLoader.getInstance().displayImage(bean.getExinfo().getPic(), img, ImageDisplayOptions.ITEM_OPTIONS);
        }
        title.setText(bean.getName());
        return view;
    }
}
