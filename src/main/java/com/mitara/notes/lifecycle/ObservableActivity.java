/*
 * A FragmentActivity that owns a private LifecycleDispatcher and relays each of its six lifecycle
 * callbacks to it, always before the superclass call, so observers run ahead of the framework's
 * own handling of that event. isAlive reports whether the activity is still usable.
 */
package com.mitara.notes.lifecycle;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ObservableActivity extends FragmentActivity {
    private final LifecycleDispatcher mLifecycle = new LifecycleDispatcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLifecycle.dispatchCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        mLifecycle.dispatchStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        mLifecycle.dispatchResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mLifecycle.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycle.dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycle.dispatchDestroy();
        super.onDestroy();
    }

    public boolean isAlive() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); earlier versions can only
        // check isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(isDestroyed() || isFinishing());
        } else {
            return !isFinishing();
        }
    }
}
