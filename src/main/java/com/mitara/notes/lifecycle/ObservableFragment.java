/*
 * Relays the six lifecycle callbacks of a platform android.app.Fragment to a private
 * LifecycleDispatcher, each before the superclass call, as ObservableActivity does for activities.
 * isAttached tells whether the fragment still has a host activity that is neither finishing nor
 * destroyed.
 */
package com.mitara.notes.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class ObservableFragment extends Fragment {
    private final LifecycleDispatcher mLifecycle = new LifecycleDispatcher();

    public boolean isAttached() {
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, and the first test covers that
        // before the host is queried.
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLifecycle.dispatchCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mLifecycle.dispatchDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mLifecycle.dispatchPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mLifecycle.dispatchResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        mLifecycle.dispatchStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        mLifecycle.dispatchStop();
        super.onStop();
    }

}
