/*
 * Implements UpdateCheckerService by passing every call, with its arguments unchanged, to the
 * UpdateController singleton and returning that controller's answer.
 */
package com.ss.android.update;

import android.content.Context;

public class SSUpdateChecker implements UpdateCheckerService{
    /**
     * Fetched once, when the checker is constructed, so every method of one checker talks to the
     * same controller object.
     */
    private UpdateController mUpdateHelper = UpdateController.getInstance();

    @Override
    public boolean isCanUpdate() {
        return mUpdateHelper.canUpdate();
    }

    @Override
    public boolean isCanUpdate(boolean force) {
        return mUpdateHelper.canUpdate(force);
    }

    @Override
    public boolean isRealCurrentVersionOut() {
        return mUpdateHelper.isRealCurrentVersionOut();
    }

    @Override
    public boolean isUpdating() {
        return mUpdateHelper.isUpdating();
    }

    @Override
    public void showUpdateAvailDialog(Context mContext, String mCheckSource, String mCheckVersionName) {
        mUpdateHelper.showUpdateAvailDialog(mContext, mCheckSource, mCheckVersionName);
    }
}
