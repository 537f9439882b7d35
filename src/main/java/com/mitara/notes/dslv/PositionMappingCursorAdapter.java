/*
 * Shows a cursor's rows in the order the user has dragged them into, without changing the cursor
 * itself. positionMap sends a visible position to a cursor position, and a position it lacks maps
 * to itself. removedPositions holds the cursor rows the user has removed, which lowers getCount.
 * drop and remove rewrite the map and then compact it, and every row lookup goes through the map.
 * Changing, swapping or refreshing the cursor clears both, because their positions refer to the
 * old cursor.
 */
package com.mitara.notes.dslv;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;

/**
 * Base class for Adapters used in conjunction with
 * DragSortListView. This class will translate visible item positions
 * to the appropriate underlying item positions that have been
 * dragged by the user.
 *
 */
public abstract class PositionMappingCursorAdapter extends CursorAdapter
                                                   implements DragSortListView.DragSortListener {
    
    private SparseIntArray positionMap;
    private ArrayList<Integer> removedPositions;
    
    public PositionMappingCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        
        positionMap = new SparseIntArray();
        removedPositions = new ArrayList<Integer>();
    }

    /**
     * Resets all position mapping internal data, as if for a new
     * cursor.
     */
    private void resetMapping() {
        positionMap.clear();
        removedPositions.clear();
    }
    
    /**
     * Drops entries that map a position to itself, since a missing key already reads as that
     * position. Keys are gathered first and deleted afterwards because deleting inside the first
     * loop would shift the indices that keyAt and valueAt walk.
     */
    private void compactMapping() {
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        int N = positionMap.size();
        for (int i = 0; i < N; i++) {
            if (positionMap.keyAt(i) == positionMap.valueAt(i)) {
                toRemove.add(positionMap.keyAt(i));
            }
        }
        
        int M = toRemove.size();
        for (int i = 0; i < M; i++) {
            positionMap.delete(toRemove.get(i));
        }
    }

    @Override
    public void remove(int which) {
        
        int indexInCursor = positionMap.get(which, which);
        
        // The contains check keeps a repeated removal of the same cursor row from lowering
        // getCount twice.
        if (!removedPositions.contains(indexInCursor)) {
            removedPositions.add(indexInCursor);
        }

        // N is read after the add, so it is already the reduced count. Example with five rows and
        // no earlier moves, remove(1): N is 4, positions 1, 2 and 3 take 2, 3 and 4, and key 4 is
        // deleted, so rows 0 to 3 show cursor rows 0, 2, 3 and 4.
        int N = getCount();        
        for (int i = which; i < N; i++) {
            positionMap.put(i, positionMap.get(i+1, i+1));
        }
        positionMap.delete(N);
        
        compactMapping();

        notifyDataSetChanged();
    }
    
    @Override
    public void drag(int from, int to) {
        // Intentionally empty; positions are remapped in drop() and remove().
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        resetMapping();
    }

    @Override
    public void drop(int from, int to) {
        // Shift the mapped positions between from and to by one, then place the moved item at to.
        if (from == to) {
            return;
        }
        
        int orig = positionMap.get(from, from);
        
        // Each position from from down to to+1 takes its lower neighbour's entry, walking downward
        // so each read comes before that key is written. Example drop(3, 1) from identity: 3 gets
        // 2, 2 gets 1, then 1 gets 3, showing 0, 3, 1, 2.
        if (from > to) {
            int i = from;
            while (i > to) {
                positionMap.put(i, positionMap.get(i-1, i-1));
                i--;
            }
        } else {
            // Mirror case walking upward: drop(1, 3) sets 1 to 2, 2 to 3 and 3 to 1.
            int i = from;
            while (i < to) {
                positionMap.put(i, positionMap.get(i+1, i+1));
                i++;
            }
        }
        
        positionMap.put(to, orig);
        
        compactMapping();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount() - removedPositions.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(positionMap.get(position, position), convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(positionMap.get(position, position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(positionMap.get(position, position));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return super.getView(positionMap.get(position, position), view, parent);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        resetMapping();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor c = super.swapCursor(newCursor);
        resetMapping();
        return c;
    }
}
