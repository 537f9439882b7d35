/*
 * Like UpdateDialogActions, except showDialog takes a priority, as in AlphaUpdateInstallDialog.
 */
package com.ss.android.update;

public interface UpdateDialogHost {
    void showDialog(int priority);

    boolean isDialogShowing();
}
