package android.support.v7.internal.view.menu;

import android.os.Build;
import android.widget.PopupMenu;

/**
 * Stand-in for appcompat-v7's internal MenuPopupHelper, which is not on Maven Central: forcing the
 * icons on hands on to the framework PopupMenu, which has that call from API 29.
 */
public class MenuPopupHelper {

    private final PopupMenu mMenu;

    public MenuPopupHelper(PopupMenu menu) {
        mMenu = menu;
    }

    public void setForceShowIcon(boolean forceShow) {
        // Below API 29 this stub ignores the call, unlike appcompat, which forces icons at any
        // level.
        if (Build.VERSION.SDK_INT >= 29) {
            mMenu.setForceShowIcon(forceShow);
        }
    }
}
