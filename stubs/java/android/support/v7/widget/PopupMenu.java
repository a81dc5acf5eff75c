package android.support.v7.widget;

import android.content.Context;
import android.support.v7.internal.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for appcompat-v7's PopupMenu, which is not on Maven Central: hands the calls on to the
 * framework PopupMenu on the same anchor. Its helper sits in the private field mPopup, as callers
 * reach it by reflection.
 */
public class PopupMenu {

    private final android.widget.PopupMenu mMenu;
    private final MenuPopupHelper mPopup;

    public PopupMenu(Context context, View anchor) {
        mMenu = new android.widget.PopupMenu(context, anchor);
        mPopup = new MenuPopupHelper(mMenu);
    }

    public MenuInflater getMenuInflater() {
        return mMenu.getMenuInflater();
    }

    public Menu getMenu() {
        return mMenu.getMenu();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        mMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A null listener throws here on a click, unlike appcompat, which then returns
                // false.
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void show() {
        mMenu.show();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
