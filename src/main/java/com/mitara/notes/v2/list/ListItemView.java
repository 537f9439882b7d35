/*
 * Contract for one notes-list row: it binds a NotesData with an optional search keyword, exposes
 * its root View, shows a delete panel, can be hidden, animates a swipe and reports button actions.
 */
package com.mitara.notes.v2.list;

import android.view.View;
import android.view.animation.Animation;

import com.mitara.notes.data.NotesData;

public interface ListItemView {
    public NotesData getBindNoteData();
    public View getItemViewLayout();
    public void bindNote(NotesData data, String keyword);
    public void setDeleteButtonsLayoutVisible(boolean v);
    public void setOnButtonClickListener(ItemActionListener l);
    public void setHidden(boolean hidden);
    public void animateSwipe(boolean showDelete, Animation.AnimationListener listener);
    public void resetLayout();

    /**
     * Each callback passes the row itself, so receivers can read its bound note.
     */
    public interface ItemActionListener {
        public void onDeleteClick(ListItemView v);
        public void onFavChanged(ListItemView v, boolean fav);
        public void onRestoreClick(ListItemView v);
        public void onTopChanged(ListItemView v, boolean top);
        void onCompleteClick(ListItemView v);
    }
    public interface ItemViewFactory {
        public ListItemView createItemView();
    }
}
