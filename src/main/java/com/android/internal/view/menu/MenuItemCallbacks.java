package com.android.internal.view.menu;

/**
 * Holds the menu item callback.
 */
public interface MenuItemCallbacks {
    interface MenuItemCallback {
        boolean isEnabled();

        /**
         * Delivers a selected item together with caller-defined flags.
         */
        void onItemSelected(MenuItemImpl menuImpl, int flags);
    }
}
