/*
 * Binds grid cells that show a role picture, a name and two type icons, and sizes each cell from
 * the screen width. All three images load through Universal Image Loader with ITEM_OPTIONS. The
 * cell's layout params are replaced on every bind rather than taken from the inflated layout.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.ViewFinder;
import com.evvenix.res.R;
import com.evvenix.support.component.util.DensityUtil;
import com.evvenix.viewtemplet.bean.AGridViewSixBean.AGridViewSixListItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridSixAdapter extends BaseAdapter {
    private final List<AGridViewSixListItemBean> items;
    private final LayoutInflater inflater;

    /**
     * Cast to Activity in getView to read the screen width, so it must be an Activity.
     */
    private Context context;

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public GridSixAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AGridViewSixListItemBean getBean(int position) {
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
            // Inflated with a null root; the layout params set at the end of getView decide the
            // cell size.
            view = inflater.inflate(R.layout.vt_agridviewsix_item, null);
        }

        AGridViewSixListItemBean bean = items
                .get(position);
        ImageView type2IconView = (ImageView) ViewFinder.find(view, R.id.type2_icon);
        TextView nameView = (TextView) ViewFinder.find(view, R.id.role_name);
        ImageView type1IconView = (ImageView) ViewFinder.find(view, R.id.type1_icon);
        ImageView pic = (ImageView) ViewFinder.find(view, R.id.role_img);
        // Clears the recycled bitmap from the main picture before its new load starts.
        pic.setImageBitmap(null);
        
        // Each of the three images is requested on every bind, so recycled cells get this item's
        // picture and icons.
        ImageLoader.getInstance().displayImage(bean.getPic(),pic, ImageDisplayOptions.ITEM_OPTIONS);
        ImageLoader.getInstance().displayImage(bean.getType1_icon(),type1IconView,ImageDisplayOptions.ITEM_OPTIONS);
        ImageLoader.getInstance().displayImage(bean.getType2_icon(),type2IconView,ImageDisplayOptions.ITEM_OPTIONS);

        nameView.setText(bean.getName());

        // cell height is 1.33 times its width
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                DensityUtil.getScreenWidth((android.app.Activity) context) / 3 - 32,
                (int) (((DensityUtil.getScreenWidth((android.app.Activity) context) / 3) - 32) * 1.33));

        // The params are rebuilt on every bind, so the cell size follows the current result of
        // the screen width rather than one fixed at construction.
        view.setLayoutParams(layoutParams);
        // For a 1080-pixel screen width, integer division gives 360, so the cell is 328 wide and
        // (int)(328 * 1.33) = 436 tall, with the product truncated rather than rounded.
        // AbsListView.LayoutParams is used because the cell is a child of a GridView.
        return view;
    }
}
