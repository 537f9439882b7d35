/*
 * Adapts a notes cursor to rows made by a ListItemView.ItemViewFactory: newView stores each new
 * ListItemView as its layout's tag, and bindView reads it back, resets it, binds the cursor row as
 * NotesData and attaches an ItemButtonCallback holding that row's position. Row actions then reach
 * the single ItemButtonClickListener, selection listeners run after every bind, and drops go to
 * the cursor change listener.
 */
package com.mitara.notes.v2.list;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.data.NotesData;
import com.mitara.notes.dslv.DraggableCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor adapter backing the notes list. Each row is a {@link ListItemView}
 * whose button clicks are forwarded with the row position.
 */
public class NotesListAdapter2 extends DraggableCursorAdapter implements NotesListAdapter {
    private static final String TAG = "O00000Oo";
    private String keyword;
    /**
     * Duplicates by equals are skipped and none are removed, so each one runs on every bind.
     */
    private List<ItemSelectionListener> bindListeners = new ArrayList<ItemSelectionListener>();
    private CursorChangeListener dropListener;
    private ListItemView.ItemViewFactory itemViewFactory;
    private CursorFilter cursorFilter;
    private ItemButtonClickListener itemButtonClickListener;

    public NotesListAdapter2(Context context, Cursor c) {
        super(context, c, false);
    }

    @Override
    public Cursor getCursor2() {
        return getCursor();
    }

    @Override
    public void setOnCursorChangeListener(CursorChangeListener l) {
        dropListener = l;
    }

    @Override
    public void setOnItemSelectionListener(ItemSelectionListener l) {
        if (!bindListeners.contains(l)) {
            bindListeners.add(l);
        }
    }

    /**
     * Stores the factory that newView uses; it must be set before the first row is created.
     */
    @Override
    public void setOnItemSwipeListener(ListItemView.ItemViewFactory l) {
        this.itemViewFactory = l;
    }

    @Override
    public void setFilterText(String filterText) {
        this.keyword = filterText;
    }

    @Override
    public boolean changeCursorIfAccepted(Cursor newCursor) {
        // A rejecting filter keeps the current cursor and returns false; with no filter every
        // cursor is taken.
        if(cursorFilter != null && !cursorFilter.accept(newCursor)) {
            return false;
        }
        changeCursor(newCursor);
        return true;
    }

    /**
     * Return an instance of NoteData
     *
     * @param position
     *            Item position in the list
     * @return The NoteData instance, or null if the item is not a cursor.
     */
    public NotesData getNoteData(int position) {
        // super.getItem avoids recursion, since this class's getItem calls back here; each call
        // builds a new NotesData.
        Object item = super.getItem(position);
        if (item instanceof Cursor) {
            Cursor cs = (Cursor) item;
            return new NotesData(cs);
        }
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ListItemView v = (ListItemView) view.getTag();
        // Clears a collapsed height or changed alpha left by the layout's previous use.
        v.resetLayout();
        // A new callback per bind captures the current position, so a recycled row reports its
        // current position.
        v.setOnButtonClickListener(new ItemButtonCallback(cursor.getPosition()));
        v.bindNote(new NotesData(cursor), keyword);
        // Runs after bindNote so listeners see the new note.
        for(ItemSelectionListener l : bindListeners) {
            l.onSelectionChanged(v);
        }
    }

    @Override
    public void drop(int start, int end) {
        super.drop(start, end);
        // The listener is told only after super.drop has run, with the current cursor and both
        // indices.
        if(dropListener != null) {
            Cursor c = getCursor();
            dropListener.onCursorRangeChanged(c, start, end);
        }
    }

    @Override
    public Object getItem(int position) {
        Object item = getNoteData(position);
        return item;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ListItemView v = itemViewFactory.createItemView();
        View layout = v.getItemViewLayout();
        layout.setTag(v);
        return layout;
    }

    @Override
    public void setOnItemButtonClickListener(ItemButtonClickListener buttonClickListener) {
        this.itemButtonClickListener = buttonClickListener;
    }
    /**
     * Forwards row actions with the bind-time position: delete to onItemSelected, fav to
     * onItemSelectedChanged, restore to onItemChecked, top to onItemCheckedChanged, complete to
     * onItemLongPressed; each is dropped while no listener is set.
     */
    public class ItemButtonCallback implements ListItemView.ItemActionListener {
        private int position;

        ItemButtonCallback(int modelPosition){
            this.position = modelPosition;
        }

        @Override
        public void onDeleteClick(ListItemView view) {
            if(itemButtonClickListener != null){
                itemButtonClickListener.onItemSelected(position, view);
            }
        }

        @Override
        public void onFavChanged(ListItemView view, boolean newValue) {
            if(itemButtonClickListener != null){
                itemButtonClickListener.onItemSelectedChanged(position, view, newValue);
            }
        }

        @Override
        public void onRestoreClick(ListItemView view) {
            if(itemButtonClickListener != null){
                itemButtonClickListener.onItemChecked(position, view);
            }
        }

        @Override
        public void onTopChanged(ListItemView view, boolean newValue) {
            if(itemButtonClickListener != null){
                itemButtonClickListener.onItemCheckedChanged(position, view, newValue);
            }
        }

        @Override
        public void onCompleteClick(ListItemView view) {
            if(itemButtonClickListener != null){
                itemButtonClickListener.onItemLongPressed(position, view);
            }
        }
    };
}
