/*
 * Declares the update-state queries and the available-update dialog a caller can use without the
 * concrete controller.
 */
package com.ss.android.update;

import android.content.Context;

/**
 * Queries about the update state and the "update available" dialog.
 */
public interface UpdateCheckerService {
    boolean isCanUpdate();

    boolean isCanUpdate(boolean force);

    boolean isRealCurrentVersionOut();

    boolean isUpdating();

    void showUpdateAvailDialog(Context context, String checkSource, String checkVersionName);
}
