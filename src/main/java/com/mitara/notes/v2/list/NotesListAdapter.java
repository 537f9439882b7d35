/*
 * Contract for the cursor-backed adapter that NotesListView drives: it swaps or filters cursors,
 * takes a filter string, and reports item button presses, selection changes and cursor range
 * changes through the listener types declared here.
 */
package com.mitara.notes.v2.list;

import android.database.Cursor;
import android.widget.ListAdapter;

public interface NotesListAdapter extends ListAdapter {

    /**
     * Decides per cursor whether changeCursorIfAccepted may install it.
     */
    public interface CursorFilter {
        boolean accept(Cursor cursor);
    }

    public interface CursorChangeListener {
        /**
         * Receives the changed cursor along with the start and end of the changed range.
         */
        void onCursorRangeChanged(Cursor cursor, int start, int end);
    }

    public interface ItemButtonClickListener {
        void onItemSelected(int position, ListItemView view);

        void onItemSelectedChanged(int position, ListItemView view, boolean selected);

        void onItemChecked(int position, ListItemView view);

        void onItemCheckedChanged(int position, ListItemView view, boolean checked);

        void onItemLongPressed(int position, ListItemView view);
    }

    public interface ItemSelectionListener {
        void onSelectionChanged(ListItemView v);
    }

    void setOnCursorChangeListener(CursorChangeListener listener);

    void setOnItemButtonClickListener(ItemButtonClickListener listener);

    void setOnItemSelectionListener(ItemSelectionListener listener);

    void setOnItemSwipeListener(ListItemView.ItemViewFactory factory);

    void setFilterText(String text);

    /**
     * NotesListView.updateCursor calls notifyDataSetChanged only when this returns true.
     */
    boolean swapCursor(Cursor cursor);

    /** Takes the cursor unless a filter refuses it; returns whether it was taken. */
    boolean changeCursorIfAccepted(Cursor cursor);

    void notifyDataSetChanged();

    Cursor getCursor2();
}
