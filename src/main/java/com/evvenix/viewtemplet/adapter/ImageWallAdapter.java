/*
 * Binds picture entries into image-only rows, each loading the entry's resource thumbnail with
 * THUMB_OPTIONS and a DefaultImageLoadingListener. The image view is cached in a ViewHolder tag,
 * so recycled rows skip the lookup.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.res.R;
import com.evvenix.support.lib.pullToRefresh.ui.BaseListAdapter;
import com.evvenix.ui.DefaultImageLoadingListener;
import com.evvenix.viewtemplet.bean.RingListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageWallAdapter extends BaseListAdapter<RingListBean.RingMasterModel> {

    public ImageWallAdapter(Context context, List<RingListBean.RingMasterModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    public int getCount() {
        // Rows follow the current size of the list held by BaseListAdapter.
        return getList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.imagewall_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_wallpager);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder background is drawn whenever no bitmap is set, including while the
        // thumbnail loads.
        holder.imageView.setBackgroundResource(R.drawable.max_global_game_default_failed);
        RingListBean.RingMasterModel item = getList().get(position);
        // Clears the recycled row's bitmap before the new load so the old picture does not show.
        holder.imageView.setImageBitmap(null);
        // A new DefaultImageLoadingListener is created for each bind.
        ImageLoader.getInstance().displayImage(item.getResource_thumb(), holder.imageView,
                ImageDisplayOptions.THUMB_OPTIONS, new DefaultImageLoadingListener());
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
