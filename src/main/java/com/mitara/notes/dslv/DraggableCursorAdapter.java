/*
 * Serves the rows of a Cursor to a DragSortListView and applies drops as a map from screen
 * position to cursor position. getItem moves the cursor to the mapped row and returns the cursor
 * itself. getItemId and getView read from that moved cursor, so they must finish before another
 * getItem call moves it. swapCursor clears the map, since the mapped positions hold only for the
 * cursor they were made against.
 */
package com.mitara.notes.dslv;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Cursor-backed adapter for a DragSortListView. A drop only remaps rows on screen (the cursor keeps
 * its order, so subclasses can store the move against it); a new cursor clears the mapping.
 * swapCursor reports whether the cursor changed and closes the one it replaces.
 */
public abstract class DraggableCursorAdapter extends BaseAdapter implements DragSortListView.DropListener {
    protected Context mContext;
    private Cursor cursor;
    /**
     * Holds only positions changed by drops; an unmapped position reads the cursor row of the same
     * index.
     */
    private final SparseIntArray positionMap = new SparseIntArray();

    public DraggableCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        mContext = context;
        cursor = c;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    public boolean swapCursor(Cursor newCursor) {
        // Passing the current cursor changes nothing and returns false.
        if (newCursor == cursor) {
            return false;
        }
        Cursor old = cursor;
        cursor = newCursor;
        positionMap.clear();
        if (old != null && !old.isClosed()) {
            old.close();
        }
        if (newCursor != null) {
            notifyDataSetChanged();
        } else {
            // A null cursor invalidates the data instead of reporting a change.
            notifyDataSetInvalidated();
        }
        return true;
    }

    public void changeCursor(Cursor newCursor) {
        swapCursor(newCursor);
    }

    private int map(int position) {
        return positionMap.get(position, position);
    }

    @Override
    public int getCount() {
        // A missing or closed cursor shows as an empty list.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(map(position))) {
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (getItem(position) == null) {
            return 0;
        }
        int idColumn = cursor.getColumnIndex("_id");
        // Without an _id column the position serves as the id.
        return idColumn < 0 ? position : cursor.getLong(idColumn);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) == null) {
            // A position the cursor cannot reach is an error rather than a stale bind.
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View v = convertView != null ? convertView : newView(mContext, cursor, parent);
        bindView(v, mContext, cursor);
        return v;
    }

    /** Shows row from at position to, shifting the rows between by one. */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        // Reads through the current map so repeated drops compose: from 1 to 3 with an empty map
        // shows cursor rows 2, 3, 1 at positions 1, 2, 3, and a drop from 3 back to 1 restores 1,
        // 2, 3.
        int moved = map(from);
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            positionMap.put(i, map(i + step));
        }
        positionMap.put(to, moved);
        notifyDataSetChanged();
    }
}
