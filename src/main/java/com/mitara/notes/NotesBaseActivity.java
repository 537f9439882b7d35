/*
 * Base activity that registers one receiver in onCreate and unregisters it in onDestroy. The
 * receiver turns device storage broadcasts into the storageLow flag plus an onStorageLow hook, and
 * on devices DeviceUtils2 flags it forwards a status-bar click broadcast to onStatusBarClicked. It
 * also reports a delayed tracking event on each start, shows a toast instead of throwing when no
 * activity handles an intent, and clears the image loader memory cache on destroy.
 */
package com.mitara.notes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;

import unnamed.Tracker;

public class NotesBaseActivity extends StatusBarActivity {

    private AlertDialog dialog;

    private boolean storageLow = false;

    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.intent.action.STATUS_BAR_CLICKED".equals(action)) {
                onStatusBarClicked();
            } else if (TextUtils.equals(action, Intent.ACTION_DEVICE_STORAGE_LOW)) {
                DebugLog.logDebug("STORAGE_FULL");
                // With no external files dir the free space cannot be measured, so storage is
                // treated as low.
                File baseDir = NotesApplication.getAppContext().getExternalFilesDir(null);
                if (baseDir == null) {
                    storageLow = true;
                    onStorageLow();
                    return;
                }
                String basePath = baseDir.getAbsolutePath();
                StatFs baseFs = new StatFs(basePath);
                // getAvailableBytes exists from API 18; older devices are treated as low without
                // measuring.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Two divisions by 1024 give whole MiB: 104,857,600 bytes becomes 100, which
                    // is not below 100, so storage counts as not low.
                    long availableSpace = baseFs.getAvailableBytes() / 1024 / 1024;
                    DebugLog.logDebug("blockSize:" + availableSpace + "M");
                    if (availableSpace < 100) {//Less than 100M
                        storageLow = true;
                        onStorageLow();
                    } else {
                        storageLow = false;
                    }
                } else {
                    storageLow = true;
                    onStorageLow();
                }
            } else if (TextUtils.equals(action, Intent.ACTION_DEVICE_STORAGE_OK)) {
                DebugLog.logDebug("STORAGE_OK");
                storageLow = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // The click action is only added on flagged devices, so other devices never reach
        // onStatusBarClicked through this receiver.
        if (DeviceUtils2.isSmartisanOrNotes()) {
            intentFilter.addAction("android.intent.action.STATUS_BAR_CLICKED");
        }
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(storageReceiver, intentFilter);

        DeviceUtils2.updateScreenSize(this);
    }

    /**
     * Both hooks do nothing here; the receiver calls onStorageLow on the main thread after
     * storageLow is already set to true.
     */
    protected void onStatusBarClicked() {
    }

    protected void onStorageLow() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker.reportEventDelayed("setting_status");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // ActivityNotFoundException is caught and shown as a short missing-app toast instead of
        // propagating to the caller.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.missing_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(storageReceiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // ImageLoader is a process-wide singleton, so this clears cached images for every screen,
        // not only this one.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Stays false until a storage broadcast arrives.
     */
    public boolean isStorageLow() {
        return storageLow;
    }
}
