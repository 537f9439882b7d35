/*
 * Base fragment that builds a NotesDataManager from the application context and answers whether
 * its view is alive and whether a transition animation is running.
 */
package com.mitara.notes;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;

import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.lifecycle.ObservableFragment;

public class BaseFragment extends ObservableFragment {
    /**
     * Built in onCreate, or retried in onActivityCreated if no activity was available then;
     * getNotesDao returns null until one of them succeeds.
     */
    private NotesDataManager mNotesDao;
    /**
     * Assigned by subclasses; isTransactionRunning treats null as not running.
     */
    protected Animator mTransactionAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity a = getActivity();
        if (a != null) {
            mNotesDao = new NotesDataManager(a.getApplicationContext());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mNotesDao == null) {
            Activity a = getActivity();
            if (a != null) {
                mNotesDao = new NotesDataManager(a.getApplicationContext());
            }
        }
    }

    public NotesDataManager getNotesDao() {
        return mNotesDao;
    }

    public boolean isAlive() {
        // Needs both an attachment and an inflated view, so it is false before onCreateView and
        // after the view is gone.
        return isAttached() && getView() != null;
    }

    public boolean isTransactionRunning() {
        return mTransactionAnimation != null && mTransactionAnimation.isRunning();
    }

}
