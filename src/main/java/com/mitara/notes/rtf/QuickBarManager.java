/*
 * Process-wide singleton that remembers the current note item and hands it to a QuickBarController
 * built for whichever QuickBar is attached. Items can be set before any bar is attached; attach
 * replays the remembered item into the new controller. Without a controller, setFormatMode and
 * hide do nothing.
 */
package com.mitara.notes.rtf;

import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.detail.NotesMixedViewItem;

public class QuickBarManager {
    private NotesMixedViewItem currentItem;

    private QuickBarController quickBarController;

    private QuickBarManager() {

    }

    /**
     * Holder class gives lazy, thread-safe creation on the first getInstance call through JVM
     * class initialisation.
     */
    private static class InstanceHolder {
        private static QuickBarManager INSTANCE = new QuickBarManager();
    }

    public static QuickBarManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public interface OnFormatChangeListener {
        void onFormatButtonChecked(DetailNoteTextLayout v, final int format, boolean checked);
    }

    public void setFormatMode(int mode) {
        if (quickBarController != null) {
            quickBarController.showWithFormat(mode);
        }
    }

    public void setItem(NotesMixedViewItem item) {
        // Setting the same item again is a no-op, so the controller does not re-bind listeners or
        // reset the buttons.
        if (currentItem != item) {
            currentItem = item;
            if (quickBarController != null) {
                quickBarController.setItem(item);
            }
        }

    }

    /**
     * A null view is ignored. The old controller is first given a null item so it drops its
     * listeners; the new one then takes over the current item.
     */
    public void attach(QuickBar view, OnFormatChangeListener callback) {
        if (view != null) {
            if (quickBarController != null) {
                quickBarController.setItem(null);
            }
            quickBarController = new QuickBarController(view, callback);
            quickBarController.setItem(currentItem);
        }
    }

    public void hide() {
        if (quickBarController != null) {
            quickBarController.hide();
        }
    }

    /**
     * Clears only when the given item is the current one, so a stale clear from an item no longer
     * selected leaves the newer selection alone.
     */
    public void clearItem(NotesMixedViewItem item) {
        if (currentItem == item) {
            currentItem = null;
            if (quickBarController != null) {
                quickBarController.setItem(null);
            }
        }
    }


}
