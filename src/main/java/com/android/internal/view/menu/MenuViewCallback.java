package com.android.internal.view.menu;

/**
 * Shows, dismisses and reports the visibility of a menu view.
 */
public interface MenuViewCallback {
    /**
     * Reports whether the menu view is currently shown.
     */
    public boolean isShowing();
    
    public void show();

    public void dismiss();

}
