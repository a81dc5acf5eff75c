/*
 * Binds a grid of master items into cells that show an icon, a name and a "new" marker. Each
 * cell's container gets a fixed height of one third of the screen width. That height is measured
 * once in the constructor, and one LayoutParams instance is shared by every cell. Items with an
 * empty name become blank cells that keep the same size.
 */
package com.evvenix.viewtemplet.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.res.R;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.viewtemplet.bean.AGridViewTwoBean.AGridViewTwoMasterBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridTwoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AGridViewTwoMasterBean> masterList;
    private Context context;
    /**
     * Built once, so a later change in screen width is not picked up until a new adapter is
     * created.
     */
    private LinearLayout.LayoutParams layoutParams;

    public GridTwoAdapter(Context context, ArrayList<AGridViewTwoMasterBean> masterList) {
        super();
        this.masterList = masterList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The context must be an Activity for this cast; a 1080-pixel wide screen gives a height
        // of 1080 / 3 = 360.
        int itemHeight = DensityUtil.getScreenWidth((Activity) context) / 3;
        // The MATCH_PARENT width lets the container fill its grid column.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
    }

    @Override
    public int getCount() {
        return masterList.size();
    }

    @Override
    public Object getItem(int position) {
        return masterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent without attaching keeps the layout's own params; the holder
            // is filled once per inflated cell.
            convertView = inflater.inflate(R.layout.more_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.newTipsView = convertView.findViewById(R.id.new_tips);
            holder.containerView = convertView.findViewById(R.id.container);
            holder.bottomDividerView = convertView.findViewById(R.id.bottom_divider);
            holder.rightDividerView = convertView.findViewById(R.id.right_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AGridViewTwoMasterBean moreItemBean = masterList.get(position);
        // An empty or null name hides the icon, name and marker, leaving only the sized container.
        if (TextUtils.isEmpty(moreItemBean.getName())) {
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.newTipsView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            // Only the exact string "1" shows the marker, and getIsNew must be non-null because
            // equals is called on it.
            if (moreItemBean.getIsNew().equals("1")) {
                holder.newTipsView.setVisibility(View.VISIBLE);
            } else {
                holder.newTipsView.setVisibility(View.GONE);
            }
            holder.nameView.setText(moreItemBean.getName());
            // Clears the recycled icon before the new thumbnail load so the previous cell's icon
            // does not show.
            holder.iconView.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(moreItemBean.getIcon(), holder.iconView, ImageDisplayOptions.THUMB_OPTIONS);
        }
        // Applied in both branches so blank cells keep the grid's row height; every container
        // shares this one object, so changing it for one cell changes all of them.
        holder.containerView.setLayoutParams(layoutParams);
        return convertView;
    }

    private static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View newTipsView;
        public View containerView;
        public View bottomDividerView;
        public View rightDividerView;
    }
}
