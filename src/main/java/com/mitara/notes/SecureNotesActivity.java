/*
 * Note-editing screen that, when the CALLER extra is KEYGUARD or PANEL_LOCK, is shown over the
 * lock screen and watches for the device starting to go to sleep. On that broadcast it finishes
 * and then kills its own process. onStart drops both the show-when-locked flag and the receiver
 * once the keyguard is no longer locked, unless the launch intent carries flag bit 0x1000.
 * receiverRegistered keeps registration and unregistration paired, and finish suppresses the exit
 * animation on API 23 and above.
 */
package com.mitara.notes;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import com.mitara.notes.utils.NotesHelper;

public class SecureNotesActivity extends CreateNotesActivity {

    private Handler mainHandler = new Handler();

    /**
     * True while the activity runs in lock-screen mode; onStart can clear it after leaving that
     * mode, which also stops onDestroy from unregistering a second time.
     */
    private boolean fromKeyguard;

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.os.action.ON_STARTED_GOING_TO_SLEEP".equals(intent.getAction())) {
                finish();
                // The kill is posted to a later turn of the main looper, so it runs after
                // onReceive has returned and finish has been requested.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        killSelf();
                    }
                });
            }
        }
    };

    private boolean receiverRegistered = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();
        String callerString = NotesHelper.getExtra(launchIntent, "CALLER");
        boolean caller = ("KEYGUARD".equals(callerString) ||
                "PANEL_LOCK".equals(callerString));
        fromKeyguard = caller;
        if (fromKeyguard) {
            showWhenLocked();
            registerScreenOffReceiver();
        }
    }

    void showWhenLocked() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting this bit through the window attributes lets the window appear above the
        // keyguard; hideWhenLocked clears the same bit.
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(params);
    }

    void hideWhenLocked() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(params);
    }

    public void killSelf() {
        Process.killProcess(Process.myPid());
    }

    private void registerScreenOffReceiver() {
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter("android.os.action.ON_STARTED_GOING_TO_SLEEP");
        registerReceiver(screenOffReceiver, filter);
    }

    private void unregisterScreenOffReceiver() {
        // Guards against calling unregisterReceiver on a receiver that is not registered, which
        // the framework rejects with an IllegalArgumentException.
        if (!receiverRegistered) {
            return;
        }
        unregisterReceiver(screenOffReceiver);
        receiverRegistered = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fromKeyguard) {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (!km.isKeyguardLocked() && (getIntent().getFlags() & 0x1000) == 0) {
                fromKeyguard = false;
                hideWhenLocked();
                unregisterScreenOffReceiver();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fromKeyguard) {
            unregisterScreenOffReceiver();
        }
    }

    /**
     * Returns true only when the given activity is a SecureNotesActivity and the keyguard is
     * locked. In that case its window first stops showing over the lock screen, and
     * SecureEmptyActivity starts in a new task without animation. In every other case nothing
     * happens and the result is false.
     */
    public static boolean redirectToEmptyIfLocked(Activity activity) {
        KeyguardManager km = (KeyguardManager) activity.getSystemService(KEYGUARD_SERVICE);
        boolean isLocked = km.isKeyguardLocked();
        if (activity instanceof SecureNotesActivity && isLocked) {
            ((SecureNotesActivity) activity).hideWhenLocked();
            Intent intent = new Intent();
            intent.setClassName(activity,
                    "com.mitara.notes.SecureEmptyActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("mitara.intent.extra.KEYGUARD_LAUNCH_CAMERA", true);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overridePendingTransition(0, 0);
        }
    }
}
