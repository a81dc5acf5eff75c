/*
 * Binds menu entries into equal-height grid cells that show a drawable-resource icon, a name and a
 * "new" marker. The name colour and divider colours are reapplied on every bind. The cell height
 * is one third of the screen width, measured once in the constructor, and one shared LayoutParams
 * instance sizes every container. Entries with an empty name become blank cells of the same size.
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

import com.evvenix.res.R;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.viewtemplet.bean.MoreItemBean;

import java.util.ArrayList;

public class MoreItemAdapter extends BaseAdapter {
    private ArrayList<MoreItemBean> itemList;
    private LayoutInflater inflater;
    private Context context;
    private LinearLayout.LayoutParams layoutParams;

    public MoreItemAdapter(Context context, ArrayList<MoreItemBean> itemList) {
        super();
        this.itemList = itemList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The context must be an Activity for this cast; a 720-pixel wide screen gives a height of
        // 720 / 3 = 240.
        int itemHeight = DensityUtil.getScreenWidth((Activity) context) / 3;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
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
            // The holder is filled only when a cell is inflated; recycled cells read it back from
            // the tag.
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

        MoreItemBean moreItemBean = itemList.get(position);
        // An empty or null name hides the icon, name and marker, while the container keeps its
        // size.
        if (TextUtils.isEmpty(moreItemBean.getName())) {
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.newTipsView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            // The marker follows the boolean isNew on every bind, so a recycled cell does not keep
            // the last entry's marker.
            if (moreItemBean.isNew()) {
                holder.newTipsView.setVisibility(View.VISIBLE);
            } else {
                holder.newTipsView.setVisibility(View.GONE);
            }
            holder.nameView.setText(moreItemBean.getName());
            // The icon is a drawable resource id drawn as the view's background, not a loaded
            // bitmap.
            holder.iconView.setBackgroundResource(moreItemBean.getIcon());
        }
        // This line and the ones below run for every cell, blank or not, so each recycled cell
        // gets the same text colour, divider colours and size.
        holder.nameView.setTextColor(-12565941);
        // Clearing the foreground bitmap leaves only the background resource visible in the icon.
        holder.iconView.setImageBitmap(null);
        holder.rightDividerView.setBackgroundColor(-2367772);
        holder.bottomDividerView.setBackgroundColor(-2367772);
        // Every container shares this one params object, so all cells get the height computed in
        // the constructor.
        holder.containerView.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * Views found once per inflated cell and reused through the tag on later binds.
     */
    private static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View newTipsView;
        public View containerView;
        public View bottomDividerView;
        public View rightDividerView;
    }
}
