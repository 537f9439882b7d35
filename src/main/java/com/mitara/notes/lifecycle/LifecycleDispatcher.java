/*
 * Keeps an ordered list of observers and fans each host lifecycle event out to those observers
 * that also implement one matching listener interface: start calls SyncListener.onSync, create
 * passes the saved state to BundleResultListener.onResult, resume calls FolderRefreshListener,
 * pause FolderDeleteListener, stop DismissListener and destroy FolderCreateListener. An observer
 * implementing several of these interfaces receives each matching event. addObserver and
 * removeObserver first call MainThreadUtils.ensureOnMainThread, while the dispatch methods make no
 * such call and reach observers in registration order.
 */
package com.mitara.notes.lifecycle;

import android.os.Bundle;

import com.mitara.notes.utils.MainThreadUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BundleResultListener;
import unnamed.FolderCreateListener;
import unnamed.FolderDeleteListener;
import unnamed.FolderRefreshListener;
import unnamed.SyncListener;
import unnamed.DismissListener;

public class LifecycleDispatcher {
    /**
     * Registration order is call order; addObserver keeps the list free of equal duplicates.
     */
    protected final List<LifecycleObserver> observers = new ArrayList<>();

    public void dispatchStart() {
        // The for-each iterator throws ConcurrentModificationException if the list changes
        // mid-loop, so a callback must not add or remove observers.
        for (LifecycleObserver obs : observers) {
            if (obs instanceof SyncListener) {
                ((SyncListener) obs).onSync();
            }
        }
    }

    public void dispatchCreate(final Bundle savedInstanceState) {
        for (LifecycleObserver obs : observers) {
            if (obs instanceof BundleResultListener) {
                ((BundleResultListener) obs).onResult(savedInstanceState);
            }
        }
    }

    /**
     * Must be called on the main thread; adding an observer that is already registered does nothing.
     */
    public <T extends LifecycleObserver> void addObserver(final T obs) {
        MainThreadUtils.ensureOnMainThread();
        // contains compares with equals, so an observer equal to a registered one is ignored even
        // when it is a different instance.
        if (!observers.contains(obs)) {
            observers.add(obs);
        }
    }

    public <T extends LifecycleObserver> void removeObserver(final T obs) {
        MainThreadUtils.ensureOnMainThread();
        if (observers.contains(obs)) {
            observers.remove(obs);
        }
    }

    public void dispatchResume() {
        for (LifecycleObserver obs : observers) {
            if (obs instanceof FolderRefreshListener) {
                ((FolderRefreshListener) obs).onRefreshRequested();
            }
        }
    }

    public void dispatchStop() {
        for (LifecycleObserver obs : observers) {
            if (obs instanceof DismissListener) {
                ((DismissListener) obs).onDismiss();
            }
        }
    }

    public void dispatchPause() {
        for (LifecycleObserver obs : observers) {
            if (obs instanceof FolderDeleteListener) {
                ((FolderDeleteListener) obs).onDeleteRequested();
            }
        }
    }

    public void dispatchDestroy() {
        for (LifecycleObserver obs : observers) {
            if (obs instanceof FolderCreateListener) {
                ((FolderCreateListener) obs).onCreateRequested();
            }
        }
    }

}
