/*
 * Base header that holds the NotesData being shown and registers itself as that object's listener.
 * setNoteData binds the new data fully (isRebind true). Change notifications lead to a rebind with
 * isRebind false, through rebindNoteData.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mitara.notes.data.NotesData;

public abstract class DetailHeaderView extends RelativeLayout implements NotesData.NotesDataListener, HeaderBar {
    private NotesData noteData;

    protected HeaderBar.ButtonClickListener headerButtonListener;

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDataChanged(final NotesData data) {
        // Posting defers the rebind to the view's message queue. By then setNoteData may have
        // switched to another object, which the identity check below catches.
        post(new Runnable() {

            @Override
            public void run() {
                // Don't rebind the header when the note data is out of date.
                if (noteData != data) {
                    return;
                }

                rebindNoteData(data);
            }
        });
    }

    protected abstract void bindNoteData(NotesData noteData, boolean isRebind);

    protected void rebindNoteData(NotesData noteData) {
        bindNoteData(noteData, false);
    }

    public void setNoteData(NotesData noteData) {
        // The listener is detached from the old note first, so that note no longer posts rebinds
        // into this view.
        if (this.noteData != null) {
            this.noteData.removeListener(this);
        }

        this.noteData = noteData;
        if (this.noteData != null) {
            this.noteData.addListener(this);
            bindNoteData(this.noteData, true);
        }
    }

    @Override
    public void setOnHeaderBarButtonClickListener(HeaderBar.ButtonClickListener listener) {
        headerButtonListener = listener;
    }

}
