/*
 * An action provider that renders no action view and instead fills a submenu with a single share
 * entry each time the menu prepares it.
 */
package com.evvenix.corelib.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.evvenix.corelib.R;

public class ShareActionProvider extends ActionProvider {

    private Context context;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first keeps repeated preparations from stacking duplicate share entries.
        subMenu.clear();
        subMenu.add(context.getString(R.string.global_share)).setIcon(R.drawable.topic_detail_operate_share)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Returning true marks the click as handled by this listener.
                        return true;
                    }
                });
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

}
