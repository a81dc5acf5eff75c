/*
 * Binds grid cells that each show a name and a remote picture, reusing the vt_agridviewthree_item
 * layout. Each bind clears the recycled image and starts a load for the item's pic URL with no
 * check on that URL.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.ViewFinder;
import com.evvenix.res.R;
import com.evvenix.viewtemplet.bean.AGridViewOneBean.AGridViewOneListItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridOneAdapter extends BaseAdapter {
    private final List<AGridViewOneListItemBean> items;
    private final LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return this.getBean(position);
    }

    /**
     * The raw List is kept unchecked and by reference, so its elements must be
     * AGridViewOneListItemBean instances.
     */
    public GridOneAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AGridViewOneListItemBean getBean(int position) {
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
            // Inflated with a null root, so the grid gives the cell default layout params.
            view = inflater.inflate(R.layout.vt_agridviewthree_item, null);
        }

        AGridViewOneListItemBean bean = items.get(position);
        TextView title = (TextView) ViewFinder.find(view, R.id.name);
        ImageView img = (ImageView) ViewFinder.find(view, R.id.img);
        // The placeholder background stays visible behind the image while no bitmap is set.
        img.setBackgroundResource(R.drawable.mid_global_game_default_failed);
        // Removes the previous item's bitmap so a recycled cell does not show it while the new
        // load runs.
        img.setImageBitmap(null);
        // Unlike the list adapter for single-picture rows, the pic value is passed to ImageLoader
        // as it is, so a null or empty URL is handled by ImageLoader and ITEM_OPTIONS.
        ImageLoader.getInstance().displayImage(bean.getPic(), img, ImageDisplayOptions.ITEM_OPTIONS);
        title.setText(bean.getName());
        return view;
    }
}
