/*
 * A horizontally swipeable list of notes built on HorizontalScrollListView and tied to a
 * NotesListAdapter. When enabled, it paints a background drawable under the rows during drags and
 * offsets it on every scroll so the pattern moves with the items. It tracks filter mode, which
 * turns dragging off, and remembers the checked position. For sharing, it maps list positions to
 * adapter items by subtracting the header count and returns a note's text or starts building its
 * image. Row heights are summed from a single cached item height, so regular rows are treated as
 * equal in height.
 */
package com.mitara.notes.v2.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.hslv.HorizontalScrollListView;
import com.mitara.notes.share.ShareImageBuilder;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.widget.NoteBackgroundDrawable;

import java.io.File;
import java.io.IOException;

import mitara.util.StorageUtils;

public class NotesListView extends HorizontalScrollListView {
    private static final String TAG = NotesListView.class.getSimpleName();

    public interface DragEventHandler {
        public boolean handleDragEvent(DragEvent event);
    }

    private NotesListAdapter adapter;
    /**
     * Optional; when set it receives drag events for both the list and its empty view.
     */
    private DragEventHandler dragEventHandler;
    private NoteBackgroundDrawable backgroundDrawable;
    private boolean filterMode = false;
    private boolean dragBgShown = false;
    private boolean enableDragBg = false;

    /**
     * Position passed to the last setItemChecked(true), or -1 after an uncheck.
     */
    private int checkedPosition = -1;

    public NotesListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Keeps the drag background aligned with the rows on each scroll; the single-argument
        // constructor registers no such listener.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                updateBackgroundOffset();
            }
        });
    }

    public NotesListView(Context context) {
        super(context);
    }

    /**
     * Shifts the background by the pixels scrolled past header position 0: the full height of rows
     * 1 through the first visible one, minus the part of the first visible row that is still on
     * screen.
     */
    private void updateBackgroundOffset() {
        if (backgroundDrawable != null) {
            int offsetY = measureRangeHeight(1, getFirstVisiblePosition());
            View v = getChildAt(0);

            int firstCorrect = 0;
            // Example: 100 px rows, no dividers, first visible position 3 with top -30 gives 300 -
            // 70 = 230, which is rows 1 and 2 plus the 30 px hidden part of row 3.
            if (offsetY > 0 && v != null) {
                firstCorrect = v.getHeight() + v.getTop();
                int itemHeight = getItemHeight();
                if (itemHeight > 0) {
                    firstCorrect %= itemHeight;
                }
            }
            offsetY -= firstCorrect;

            backgroundDrawable.offsetContent(offsetY);
        }
    }

    /**
     * Built lazily, and only once, when drag backgrounds are enabled; it has a transparent header
     * slice the height of position 1 and content based on the clip drawable, its intrinsic width
     * and the item height.
     */
    private void ensureBackgroundDrawable() {
        if (enableDragBg && backgroundDrawable == null) {
            int headerHeight = getHeightForPositionInternal(1);
            int itemHeight = getItemHeight();

            int width = getWidth();
            int bottomSpace = (int)getContext().getResources().getDimension(R.dimen.list_clip_item_padding_bottom);
            int topSpace = (int)getContext().getResources().getDimension(R.dimen.list_clip_item_padding_top);

            backgroundDrawable = new NoteBackgroundDrawable.Builder(getContext())
                    .setHeader(android.R.color.transparent, new Rect(0, 0, width, headerHeight), headerHeight)
                    .setContent(R.drawable.note_item_clip_up, new Rect(0, topSpace, getContext().getResources().getDrawable(R.drawable.note_item_clip_up).getIntrinsicWidth(),
                    itemHeight - bottomSpace), itemHeight)
                    .build();
        }
    }

    /**
     * Sums row heights from first to last inclusive, with last == -1 meaning the final row, and
     * adds a divider before every row except position 0. The adapter count here includes header
     * and footer rows. Rows between the headers and footers use the cached item height; the others
     * are measured one by one. An empty adapter gives 0.
     */
    protected int measureRangeHeight(int first, int last) {
        ListAdapter adapter = getAdapter();
        int h = 0;
        if (adapter != null && adapter.getCount() > 0) {
            int dividerHeight = getDividerHeight();
            if (last == -1) {
                last = adapter.getCount() - 1;
            }
            final int count = adapter.getCount();
            final int headerCount = getHeaderViewsCount();
            final int footerCount = getFooterViewsCount();
            for (int i = first; i <= last; ++i) {
                if (i > 0) {
                    h += dividerHeight;
                }
                if (i >= headerCount && i < (count - footerCount)) {
                    h += getItemHeight();
                } else {
                    h += getHeightForPositionInternal(i);
                }
            }
        }
        return h;
    }

    /**
     * Returns whether the adapter took the cursor, and refreshes the list only in that case.
     */
    public boolean updateCursor(Cursor cursor, boolean showTop) {
        boolean result = adapter.swapCursor(cursor);
        if (result) {
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    public boolean isFilterMode() {
        return filterMode;
    }

    public boolean isDragBgShown() {
        return dragBgShown;
    }

    /**
     * Rows are refreshed first so they can redraw against isDragBgShown; the background is then
     * bounded to the list's width and to the visible rows' height, capped at the list bottom.
     */
    public void showDragBackground() {
        dragBgShown = true;
        adapter.notifyDataSetChanged();
        ensureBackgroundDrawable();
        if (backgroundDrawable != null && adapter != null && adapter.getCount() > 0) {
            int h = measureRangeHeight(getFirstVisiblePosition(), getLastVisiblePosition());
            int bottom = Math.min(getTop() + h, getBottom());
            backgroundDrawable.setBounds(getLeft(), getTop(), getRight(), bottom);
            backgroundDrawable.setVisible(true, false);
            updateBackgroundOffset();
        }
    }

    /**
     * Keeps the drawable for reuse and only hides it.
     */
    public void hideDragBackground() {
        dragBgShown = false;
        adapter.notifyDataSetChanged();
        if (backgroundDrawable != null) {
            backgroundDrawable.setVisible(false, false);
        }
    }

    /**
     * Repeated calls do nothing; entering filter mode disables dragging and jumps to the first
     * position.
     */
    public void enterFilterMode() {
        if (filterMode) {
            return;
        }
        filterMode = true;
        setFilterModeEnabled(true);
        setDragEnabled(!filterMode);
        setSelection(0);
    }

    public void exitFilterMode() {
        if (!filterMode) {
            return;
        }
        filterMode = false;
        setFilterModeEnabled(false);
        setDragEnabled(!filterMode);
    }

    @Override
    protected boolean isInFilterMode() {
        return filterMode;
    }

    /**
     * A handler, when set, takes every drag event instead of the default handling.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        if (dragEventHandler != null) {
            return dragEventHandler.handleDragEvent(event);
        }
        return super.onDragEvent(event);
    }

    /**
     * Drawn before the list content so that rows paint over the background.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter set here must implement NotesListAdapter, or the cast throws.
        this.adapter = (NotesListAdapter)adapter;
    }

    public void setDragEventHandler(DragEventHandler dragEventHandler) {
        this.dragEventHandler = dragEventHandler;
    }

    @Override
    public void setEmptyView(View emptyView) {
        super.setEmptyView(emptyView);
        if (emptyView != null) {
            // Lets drops land while the list is empty; without a handler the empty view declines
            // the drag.
            emptyView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return dragEventHandler != null ? dragEventHandler.handleDragEvent(event) : false;
                }
            });
        }
    }

    public void setEnableDragBg(boolean enbale) {
        enableDragBg = enbale;
    }

    /**
     * Mirrors the checked state locally so getCheckedItemPosition can return it.
     */
    @Override
    public void setItemChecked(int position, boolean value) {
        if (value) {
            checkedPosition = position;
        } else {
            checkedPosition = -1;
        }
        super.setItemChecked(position, value);
    }

    /**
     * With nothing checked, it falls back to the first row after the headers and stores it, so
     * later calls return that row until setItemChecked changes it.
     */
    @Override
    public int getCheckedItemPosition() {
        if (checkedPosition == -1) {
            // Default to the first item after the headers.
            checkedPosition = getHeaderViewsCount();
        }
        return checkedPosition;
    }

    @Override
    public int getDragTopOffset() {
        return 0;
    }

    /**
     * Zero means not yet known. A zero measurement is not stored and is retried on the next call.
     */
    private int itemHeightCache = 0;
    public int getItemHeight() {
        // Regular items share one height, so the first computed value is cached.
        if (0 == itemHeightCache) {
            ListAdapter adapter = getAdapter();
            if (adapter == null || adapter.getCount() <= 0) {
                return 0;
            }
            int count = adapter.getCount();
            final int headerCount = getHeaderViewsCount();
            final int footerCount = getFooterViewsCount();
            // Measured from the last row before the footers, and only when at least one regular
            // row exists.
            if (count > headerCount + footerCount) {
                itemHeightCache = getHeightForPositionInternal(count - 1 - footerCount);
            }
        }
        return itemHeightCache;
    }

    /**
     * Writes the note id into saveInfo, then builds the share image on the thread pool; the method
     * returns before the image exists, and a non-note position returns at once without starting
     * the task.
     */
    @Override
    public File getItemImageContent(int position, final String fileName, final Bundle saveInfo) {
        int realPosition = position - getHeaderViewsCount();
        Object object = adapter.getItem(realPosition);
        if (!(object instanceof NotesData)) {
            return null;
        }
        final NotesData noteData = (NotesData)object;
        saveInfo.putInt("_id", (int)noteData.getNoteId());
        // Build the share image on a background thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            protected Void processShare(Void... drawables) {
                File result = new ShareImageBuilder(NotesListView.this.getContext()).generateShareImage(noteData);
                if (result == null) {
                    return null;
                }

                // The built image is moved to fileName only when storage is writable and a name
                // was given; an existing target is reused, and the result of renameTo is not
                // checked.
                if (StorageUtils.isStorageWritable(NotesApplication.getAppContext()) && !TextUtils.isEmpty(fileName)) {
                    try {
                        File target = new File(fileName);
                        if (!target.exists()) {
                            target.createNewFile();
                        }
                        result.renameTo(target);
                    } catch (IOException e) {
                        DebugLog.logMessage(TAG + "-Fail to rename shared file, ex: " + e.toString());
                    }
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return processShare(params);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    /**
     * Returns the note's detail text and writes its id into saveInfo, or returns null when the
     * item at that position is not a note.
     */
    @Override
    public String getItemTextContent(int position, Bundle saveInfo) {
        position = position - getHeaderViewsCount();
        Object object = adapter.getItem(position);
        NotesData noteData = null;
        if (object instanceof NotesData) {
            noteData = (NotesData)object;
        }
        if (noteData != null) {
            saveInfo.putInt("_id", (int)noteData.getNoteId());
            return noteData.getDetail();
        }
        return null;
    }

    /**
     * True only for a note with a non-empty thumbnail path.
     */
    @Override
    public boolean isImageItem(int position) {
        position = position - getHeaderViewsCount();
        Object object = adapter.getItem(position);
        NotesData noteData = null;
        if (object instanceof NotesData) {
            noteData = (NotesData)object;
        }
        return noteData != null && !TextUtils.isEmpty(noteData.getThumbPic());
    }

    /**
     * Accepts invalidations from the background drawable so redraw requests for it reach this
     * view.
     */
    @Override
    public boolean verifyDrawable(Drawable drawable) {
        return drawable == backgroundDrawable || super.verifyDrawable(drawable);
    }
}
