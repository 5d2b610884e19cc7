package com.android.tv.torroza.ui.menu;

import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;

import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.ui.models.CardListRow;

import java.util.function.Supplier;

/**
 * The keys the menu's card rows (NewsFragment, SettingsFragment) pass to the side menu: LEFT on the
 * first card of a row, or BACK on any card, opens it. The keys still reach the row.
 */
final class SideMenuKeys {
    private SideMenuKeys() {
    }

    /** The callback is read when a key comes, since the menu hands it over after the rows are made. */
    static OnItemViewSelectedListener openSideMenu(Supplier<NavigationMenuCallback> callback) {
        return (itemViewHolder, item, rowViewHolder, row) -> {
            if (itemViewHolder == null) {
                return;
            }
            final int selectedItemIndex = ((ArrayObjectAdapter) ((CardListRow) row).getAdapter()).indexOf(item);
            itemViewHolder.view.setOnKeyListener((v, keyCode, event) -> {
                NavigationMenuCallback navigationMenuCallback = callback.get();
                if (event.getAction() == KeyEvent.ACTION_DOWN && navigationMenuCallback != null) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selectedItemIndex == 0)) {
                        navigationMenuCallback.navMenuToggle(true);
                    }
                }
                return false;
            });
        };
    }
}
