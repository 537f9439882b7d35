/*
 * Turns text dragged onto the notes list from outside into a note in the current folder. On
 * entering the list a placeholder note is inserted into the database and animated into the list,
 * and on exit it is deleted again. A drop inside the placeholder row writes the dropped text into
 * that note, while a drag that ends without a successful result deletes it. draggedNoteId ties
 * these steps together, and row lookups go through findPositionOfNote, which only searches the
 * list's attached child views.
 */
package com.mitara.notes.dslv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesDbUtils;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.v2.list.ListFragment;
import com.mitara.notes.v2.list.ListItemView;
import com.mitara.notes.v2.list.NotesListView;

public class SidebarDragListener implements NotesListView.DragEventHandler {
    private static final String TAG = "O000000o";

    private ListFragment fragment;
    private NotesListView listView;
    private Context context;
    private NotesDataManager dataManager;

    /**
     * Id of the placeholder row, or -1 when none is inserted; set by addDroppedNote and cleared by
     * finishDrag or after a successful drop.
     */
    private long draggedNoteId = -1;

    public SidebarDragListener(ListFragment fragment, NotesListView listView) {
        this.listView = listView;
        this.fragment = fragment;
        this.context = NotesApplication.getAppContext();
        this.dataManager = new NotesDataManager(this.context);
    }

    /**
     * Rows are expected to be DragSortItemView wrappers whose first child is the ListItemView; a
     * null view, another view type or a failed cast gives null.
     */
    private ListItemView getListItem(View dragSortItemView) {
        try {
            return (ListItemView) ((DragSortItemView) dragSortItemView).getChildAt(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The database row is deleted first in every case; if the row is not on screen or has no
     * ListItemView, the method returns without animating or reloading the cursor. Otherwise it
     * queries the current folder and, while the fragment is attached, swipes the row out, hides it
     * and runs the list's remove animation.
     */
    private void deleteNote(long noteId) {
        NotesDbUtils.deleteNote(noteId);
        final int position = findPositionOfNote(noteId);
        if (position < 0) return;
        final View child = listView.getChildAt(position);
        final ListItemView itemView = getListItem(child);
        if (itemView == null) return;
        dataManager.queryNoteById(NotesHelper.getCurrentFolder().getId(), new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(final Cursor cursor) {
                if (!fragment.isAttached()) return false;
                itemView.animateSwipe(false, new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        itemView.setHidden(true);
                        listView.animateRemove(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Clears animations on children with an index up to the deleted
                                // row, so only the rows after it keep animating.
                                for (int i = listView.getChildCount() - 1; i >= 0; i--) {
                                    if (i <= position) {
                                        listView.getChildAt(i).clearAnimation();
                                    }
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The new cursor is installed only once the remove animation has
                                // finished.
                                fragment.updateCursor(cursor, false);
                            }
                        });
                    }
                });
                return true;
            }
        });
    }

    private void addDroppedNote(NotesData note) {
        // Scrolls to the start before inserting; the later lookup of the new row only searches
        // attached children.
        listView.setSelectionFromTop(0, 0);
        // The returned id marks the placeholder for every later step of this drag.
        draggedNoteId = NotesDbUtils.insertNote(note);
        dataManager.queryNoteById(NotesHelper.getCurrentFolder().getId(), new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(final Cursor cursor) {
                if (!fragment.isAttached()) return false;
                // The new cursor is installed before the insert animation so the inserted row can
                // be found among the children when the animation starts.
                fragment.updateCursor(cursor, false);
                listView.animateInsert(new SimpleAnimationListener() {
                    // Shared between the start and end callbacks; it stays null when the
                    // placeholder row is not on screen, and then both callbacks leave the row
                    // alone.
                    private ListItemView itemView;

                    @Override
                    public void onAnimationStart(Animation animation) {
                        int position = findPositionOfNote(draggedNoteId);
                        if (position >= 0) {
                            final View child = listView.getChildAt(position);
                            itemView = getListItem(child);
                            for (int i = listView.getChildCount() - 1; i >= 0; i--) {
                                if (i <= position) {
                                    listView.getChildAt(i).clearAnimation();
                                }
                            }
                        }
                        // The placeholder's content stays invisible while the other rows move,
                        // then is made visible and swiped in when the animation ends.
                        if (itemView != null) {
                            itemView.getItemViewLayout().setAlpha(0.0f);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (itemView != null) {
                            itemView.getItemViewLayout().setAlpha(1.0f);
                            itemView.animateSwipe(true, null);
                        }
                    }
                });
                return true;
            }
        });
    }

    private void setDragEnabled(boolean enabled) {
        fragment.setDragEnabled(enabled);
    }

    private boolean createNoteFromText(String text) {
        if (fragment == null) return false;

        final NotesData note;
        // Any failure to reach the placeholder's bound note, including a null from
        // findDraggedItem, makes the drop fail with false.
        try {
            note = findDraggedItem().getBindNoteData();
            note.setDetail(text);
        } catch (Exception e) {
            return false;
        }
        // Dropping into the calling folder shows a toast and clears the call timestamp that
        // createDefaultNote gave the placeholder.
        if (NotesHelper.isInCallingFolder()) {
            showToast(R.string.drag_sidebar_save_toast);
            NotesDbUtils.clearCallTimestamp(note.getNoteId());
        }
        long noteId = note.getNoteId();
        // Whitespace-only text is stored as an empty detail, while the title is always derived
        // from the text. The update is asynchronous, so returning true only means it was queued.
        note.setDetail(TextUtils.isEmpty(text.trim()) ? "" : text);
        note.setTitle(NotesHelper.getNoteSummary(text));
        note.setRtfStyle("");
        note.setModifyTime(System.currentTimeMillis());
        ContentValues contentValues = NoteSaver.toContentValues(note);
        dataManager.updateNote(noteId, contentValues, new NotesAsyncHelper.UpdateCallback() {

            @Override
            public void onUpdated(int count) {
                if (fragment.isAttached()) {
                    fragment.notifyNoteChanged(note, true, "");
                }
            }
        });
        return true;
    }

    /**
     * Scans from the last attached child down and returns the child index of the first match, or
     * -1; children without a bound note are skipped.
     */
    private int findPositionOfNote(long id) {
        for (int i = listView.getChildCount() - 1; i >= 0; i--) {
            final View child = listView.getChildAt(i);
            final ListItemView itemView = getListItem(child);
            NotesData noteData = null;
            try {
                noteData = itemView.getBindNoteData();
            } catch (Exception e) {
            }
            if (noteData != null && noteData.getNoteId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the placeholder: title and detail both use the sidebar string, the note is starred
     * only in the star folder, and system folders are stored with folder type 1 while other
     * folders use their own id.
     */
    private NotesData createDefaultNote() {
        NotesData note = new NotesData();
        String title = context.getResources().getString(R.string.drag_sidebar_title);
        note.setTitle(title);
        note.setDetail(title);
        note.setModifyTime(System.currentTimeMillis());
        note.setFavorite(NotesHelper.isInStarFolder());
        FolderIdName folder = NotesHelper.getCurrentFolder();
        if (NotesHelper.isInCallingFolder()) {
            note.setCallTimestamp(System.currentTimeMillis());
        }
        note.setFolderType(NotesHelper.isSystemFolder(folder.getId()) ? 1 : folder.getId());
        note.setFolderSyncId(folder.getName());
        return note;
    }

    private void onDragStarted(DragEvent dragEvent) {
        setDragEnabled(true);
    }

    private void onDragLocation(DragEvent dragEvent) {
        // do nothing
    }

    private ListItemView findDraggedItem() {
        int position = findPositionOfNote(draggedNoteId);
        if (position < 0) return null;
        final View child = listView.getChildAt(position);
        return getListItem(child);
    }

    private void onDragEntered(DragEvent dragEvent) {
        addDroppedNote(createDefaultNote());
    }

    private void onDragExited(DragEvent dragEvent) {
        finishDrag();
    }

    private void onDragEnded(DragEvent dragEvent) {
        // A successful drop keeps the note, so only the id is forgotten; any other ending deletes
        // the placeholder. Drag mode is switched off in both cases.
        if (!dragEvent.getResult()) {
            finishDrag();
        } else {
            draggedNoteId = -1;
        }
        setDragEnabled(false);
    }

    /**
     * The drop counts only if its point lies inside the placeholder row's container and the clip
     * carries non-empty text; returning false here leaves the drag result false, so onDragEnded
     * deletes the placeholder.
     */
    private boolean onDrop(DragEvent dragEvent) {
        if (!isDropInsideView(dragEvent)) {
            DebugLog.logDebug("Drop pointer does not match view rect");
            return false;
        }
        String text = getDropText(dragEvent);
        if (TextUtils.isEmpty(text)) return false;
        return createNoteFromText(text);
    }

    private String getDropText(DragEvent dragEvent) {
        try {
            return dragEvent.getClipData().getItemAt(0).getText().toString();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean hasValidDragData(DragEvent dragEvent) {
        // ACTION_DRAG_ENDED always passes this check so the end-of-drag cleanup can run; every
        // other event needs a non-empty "bubbles" string array in the clip description extras, and
        // any missing piece gives false.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) return true;
        try {
            return dragEvent.getClipDescription().getExtras().getStringArray("bubbles").length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isDropInsideView(DragEvent dragEvent) {
        View parent = null;
        try {
            // Any failure here, such as no placeholder row on screen, leaves parent null and
            // rejects the drop.
            parent = (View) findDraggedItem().getItemViewLayout().getParent();
        } catch (Exception e) {
        }
        if (parent == null) return false;
        Rect rect = new Rect();
        // The hit rect is in the coordinates of the container's own parent, and the event point is
        // compared against it directly.
        parent.getHitRect(rect);
        return rect.contains((int) dragEvent.getX(), (int) dragEvent.getY());
    }

    public void finishDrag() {
        // Deletes the placeholder row and plays its removal, then forgets its id so a later drop
        // or end does not reuse it.
        deleteNote(draggedNoteId);
        draggedNoteId = -1;
    }

    @Override
    public boolean handleDragEvent(DragEvent dragEvent) {
        if (!hasValidDragData(dragEvent)) return false;
        // In the recycle bin every event that passes the data check, including the end of a drag,
        // is refused with a toast.
        if (NotesHelper.isInRecycleBin()) {
            showToast(R.string.drag_sidebar_recyclebin_toast);
            return false;
        }
        // Actions not listed still report true; only a drop reports its own outcome.
        boolean handled = true;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                onDragStarted(dragEvent);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                onDragEnded(dragEvent);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                onDragLocation(dragEvent);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                onDragEntered(dragEvent);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                onDragExited(dragEvent);
                break;
            case DragEvent.ACTION_DROP:
                return onDrop(dragEvent);
        }
        return handled;
    }
}
