/*
 * Show-and-query contract UpdateDialog implements; its showDialog also notifies the controller.
 */
package com.ss.android.update;

public interface UpdateDialogActions {
    void showDialog();

    boolean isDialogShowing();
}
