/*
 * Base activity that scopes a tablet-switch receiver to the started state, applies an exit
 * animation carried in the launching intent, and calls hidden Activity heap-trim methods through
 * reflection when creating and destroying. The receiver is built with this activity as its
 * listener, and onSwitchToTablet hands the launch back to that receiver.
 */
package com.mitara.notes;

import android.os.Bundle;

import com.draberen.libcommon.LogHelper;
import com.mitara.notes.lifecycle.ObservableActivity;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.ReflectionUtils;

import java.lang.reflect.Method;

public class BaseActivity extends ObservableActivity implements SwitchToTabletReceiver.OnSwitchToTabletListener {

    /**
     * Registered in onStart and unregistered in onStop, so the receiver is active only while the
     * activity is started.
     */
    private SwitchToTabletReceiver mReceiver = new SwitchToTabletReceiver(this);
    @Override
    public void finish() {
        super.finish();
        if (getIntent() != null) {
            try {
                // The array is read as enter and exit animation ids; an array shorter than two
                // throws, and the catch lets finish complete with the default transition.
                int[] anim = getIntent().getIntArrayExtra("mitara.intent.extra.ANIM_RESOURCE_ID");
                if (anim != null) {
                    overridePendingTransition(anim[0], anim[1]);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Method cancelTrimMethod = ReflectionUtils.findDeclaredMethod(
                    "android.app.Activity", "cancelTrimHeap", null);
            // When the lookup returns null the call is skipped, and any reflection failure is only
            // logged, so onCreate never fails here.
            if (cancelTrimMethod == null) {
                return;
            }
            cancelTrimMethod.setAccessible(true);
            cancelTrimMethod.invoke(this);
        } catch (Exception e) {
            DebugLog.logDebug("cancelTrimHeap error", e);
        }
    }

    @Override
    protected void onStart() {
        mReceiver.registerReceiver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mReceiver.unregister();
        super.onStop();
        LogHelper.flush();
    }

    @Override
    protected void onDestroy() {
        // Runs after super.onDestroy; it returns early and only logs on failure, the same way as
        // the call in onCreate.
        super.onDestroy();
        try {
            Method trimMethod = ReflectionUtils.findDeclaredMethod(
                    "android.app.Activity", "scheduleTrimHeap", null);
            if (trimMethod == null) {
                return;
            }
            trimMethod.setAccessible(true);
            trimMethod.invoke(this);
        } catch (Exception e) {
            DebugLog.logDebug("scheduleTrimHeap error", e);
        }
    }

    @Override
    public void onSwitchToTablet() {
        mReceiver.launchExtendNotes(this);
    }
}
