/*
 * Lets the rows of a ListView be reordered or swiped away by dragging a floating copy. startDrag
 * takes a float view from the FloatViewManager, cancels the list's own touch handling and claims
 * the events. While dragging, every move reaches moveFloat, which clamps the float, picks the
 * target row, auto-scrolls near the edges and slides rows aside with translations. Up ends the
 * drag through stopDrag and the drop or remove listener, and cancel ends it through cancelDrag;
 * both reset the rows in finishDrag and hand the float view back to the manager. srcPos and
 * floatPos are list positions and lose the header count only when listeners are called.
 */
package com.mitara.notes.dslv;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * ListView whose rows can be dragged to a new place. A FloatViewManager (usually a
 * DragSortController, which also turns touches into drags) makes the floating copy; while it moves
 * the rows between the source and the target slide aside, and on release the DropListener gets the
 * data positions (headers excluded). Every adapter view is wrapped in a DragSortItemView.
 */
public class DragSortListView extends ListView {
    /**
     * The X bits let the float leave the left padding edge to the right or left; either Y bit lets
     * it move vertically in both directions.
     */
    public static final int DRAG_POS_X = 0x1, DRAG_NEG_X = 0x2, DRAG_POS_Y = 0x4, DRAG_NEG_Y = 0x8;

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView, int position);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    public interface OnCancelDragListener {
        void onCancelDrag();
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private DragListener dragListener;
    private RemoveListener removeListener;
    private OnCancelDragListener cancelDragListener;
    private boolean dragEnabled = true;
    /**
     * True between a successful startDrag and finishDrag; while set, the list intercepts all
     * touches.
     */
    private boolean dragging;
    private View floatView;
    /**
     * Top-left corner where dispatchDraw draws the float view, in list coordinates.
     */
    private final Point floatLoc = new Point();
    private final Point touchLoc = new Point();
    /**
     * srcPos is the dragged row and floatPos the row it would land on, both list positions with
     * headers, -1 when idle.
     */
    private int srcPos = -1;
    private int floatPos = -1;
    /**
     * Distance the other rows slide, and the base of the auto-scroll step.
     */
    private int srcHeight;
    private int dragFlags;
    private int dragDeltaX, dragDeltaY;
    /**
     * Last touch seen by dispatchTouchEvent, used to place the float when a drag starts
     * mid-gesture.
     */
    private int lastX, lastY;
    /**
     * Center-y limits of the auto-scroll zones; downScrollStart 0 means not computed yet.
     */
    private int upScrollStart, downScrollStart;
    /**
     * One recycled view per view type, used only to measure off-screen rows.
     */
    private final SparseArray<View> measureScraps = new SparseArray<View>();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Cached measure views may belong to the old adapter's view types.
        measureScraps.clear();
        // An adapter that implements a listener interface is registered as that listener
        // automatically, replacing any earlier one.
        if (adapter instanceof DropListener) {
            setDropListener((DropListener) adapter);
        }
        if (adapter instanceof DragListener) {
            setDragListener((DragListener) adapter);
        }
        if (adapter instanceof RemoveListener) {
            setRemoveListener((RemoveListener) adapter);
        }
        // The list only ever sees the wrapper, so every data row it lays out is a
        // DragSortItemView.
        super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
    }

    /** The adapter given to setAdapter, without the header/footer and drag wrappers. */
    public ListAdapter getInputAdapter() {
        ListAdapter a = getAdapter();
        // ListView adds a HeaderViewListAdapter when headers or footers exist, so two layers may
        // need peeling.
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a instanceof AdapterWrapper ? ((AdapterWrapper) a).adapter : a;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    public void setDragSortListener(DragSortListener l) {
        setDropListener(l);
        setDragListener(l);
        setRemoveListener(l);
    }

    public void setOnCancelDragListener(OnCancelDragListener l) {
        cancelDragListener = l;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        // Disabling mid-drag cancels it, restoring rows and notifying the cancel listener.
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragging;
    }

    public int getDragFlags() {
        return dragFlags;
    }

    /** List position (headers included) of the row being dragged, or -1. */
    public int getDragSrcPosition() {
        return srcPos;
    }

    /** Extra rows above a drag position that a float view manager must skip; none here. */
    public int getDragTopOffset() {
        return 0;
    }

    /** Starts dragging data row {@code position}; deltaX/Y is the touch offset inside the row. */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        // Fails while a drag runs, so a second trigger in one gesture is ignored; a null float
        // view from the manager also aborts.
        if (!dragEnabled || dragging || floatViewManager == null) {
            return false;
        }
        View v = floatViewManager.onCreateFloatView(position);
        return v != null && startDrag(position, v, dragFlags, deltaX, deltaY);
    }

    public boolean startDrag(int position, View view, int flags, int deltaX, int deltaY) {
        // The data position becomes a list position; the source row must be on screen.
        int pos = position + getHeaderViewsCount();
        View src = getChildAt(pos - getFirstVisiblePosition());
        if (!dragEnabled || dragging || view == null || src == null) {
            return false;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width comes from the float's layout params when positive, else the list's inner width;
        // height is exact for a positive param, otherwise natural.
        int w = lp != null && lp.width > 0 ? lp.width : getWidth() - getPaddingLeft() - getPaddingRight();
        int hSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
        // Laid out at the origin because dispatchDraw positions it by translating the canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        floatView = view;
        srcPos = floatPos = pos;
        // Including the divider makes the slide one full row step, e.g. a 96 px row with a 2 px
        // divider moves others by 98 px.
        srcHeight = src.getHeight() + getDividerHeight();
        dragFlags = flags;
        dragDeltaX = deltaX;
        dragDeltaY = deltaY;
        dragging = true;
        // The list's own press, scroll and click handling ends here.
        long now = SystemClock.uptimeMillis();
        // Sent to super.onTouchEvent, not this class's override, so the new drag is not itself
        // cancelled by it.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            // Keeps a scrolling parent from taking over the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Places the float under the finger at once, before the next move event.
        moveFloat(lastX, lastY);
        return true;
    }

    /** Ends the drag; the row is dropped at the float position (or removed when remove is true). */
    public boolean stopDrag(boolean remove) {
        if (!dragging) {
            return false;
        }
        int headers = getHeaderViewsCount();
        // With 1 header, dragging list row 3 to list row 5 calls drop(2, 4).
        int from = srcPos - headers;
        int to = floatPos - headers;
        // The listener sees the data as dragged; the float view manager rebuilds it afterwards.
        if (remove) {
            if (removeListener != null) {
                removeListener.remove(from);
            }
        } else if (dropListener != null) {
            dropListener.drop(from, to);
        }
        // On remove the float view manager still receives the float's slot, not the source.
        finishDrag(to);
        return true;
    }

    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        // Cancel reports the source data position, meaning the row ends where it started.
        finishDrag(srcPos - getHeaderViewsCount());
        if (cancelDragListener != null) {
            cancelDragListener.onCancelDrag();
        }
    }

    /** position: the data position the row ends at, given to the float view manager. */
    private void finishDrag(int position) {
        // State is cleared before the manager callback, so isDragging is false and
        // getDragSrcPosition is -1 inside onDestroyFloatView.
        dragging = false;
        srcPos = floatPos = -1;
        // Undoes shuffleRows on every child so no row stays hidden or shifted.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(0);
            getChildAt(i).setVisibility(VISIBLE);
        }
        View v = floatView;
        floatView = null;
        if (floatViewManager != null && v != null) {
            floatViewManager.onDestroyFloatView(v, position);
        }
        invalidate();
    }

    private void moveFloat(int x, int y) {
        // The float's corner keeps the touch offset given to startDrag.
        floatLoc.set(x - dragDeltaX, y - dragDeltaY);
        touchLoc.set(x, y);
        if (floatViewManager != null) {
            // The manager sees the requested position before the direction and edge limits below
            // are applied.
            floatViewManager.onDragFloatView(floatView, floatLoc, touchLoc);
        }
        if (!dragging) {
            return;
        }
        int padLeft = getPaddingLeft();
        // A missing X bit blocks motion in that direction away from the left padding edge; with
        // neither bit the float stays at padLeft.
        if (((dragFlags & DRAG_POS_X) == 0 && floatLoc.x > padLeft)
                || ((dragFlags & DRAG_NEG_X) == 0 && floatLoc.x < padLeft)) {
            floatLoc.x = padLeft;
        }
        View src = getChildAt(srcPos - getFirstVisiblePosition());
        // With neither Y bit the float stays on the source row's top.
        if ((dragFlags & (DRAG_POS_Y | DRAG_NEG_Y)) == 0 && src != null) {
            floatLoc.y = src.getTop();
        }
        int floatHeight = floatView.getHeight();
        // Clamped so the float's center stays inside the padded list; with height 600, no padding
        // and a 100 px float, y ranges from -50 to 550.
        floatLoc.y = Math.max(getPaddingTop() - floatHeight / 2,
                Math.min(floatLoc.y, getHeight() - getPaddingBottom() - floatHeight / 2));
        int centerY = floatLoc.y + floatHeight / 2;
        // The target follows the float's center, not the finger.
        int target = findTargetPosition(centerY);
        if (target != floatPos) {
            int old = floatPos;
            floatPos = target;
            if (dragListener != null) {
                // The drag listener gets data positions only when the target changes, not on every
                // move.
                dragListener.drag(old - getHeaderViewsCount(), target - getHeaderViewsCount());
            }
        }
        // A zero limit means onSizeChanged has not run yet, so the zones are computed here.
        if (downScrollStart == 0) {
            updateScrollStarts();
        }
        // Each move event inside a zone scrolls by a quarter of the source height, at least 1 px;
        // srcHeight 80 scrolls 20 px per event.
        if (centerY < upScrollStart && canScrollList(-1)) {
            scrollListBy(-Math.max(1, srcHeight / 4));
        } else if (centerY > downScrollStart && canScrollList(1)) {
            scrollListBy(Math.max(1, srcHeight / 4));
        }
        // Reapplied after scrolling because the visible children may have changed.
        shuffleRows();
        invalidate();
    }

    private int findTargetPosition(int y) {
        int first = getFirstVisiblePosition();
        // Defaults to the last visible row, for a center below all children.
        int target = first + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Rows keep their slot while shifted, so the untranslated bounds are compared.
            if (y < child.getBottom()) {
                target = first + i;
                break;
            }
        }
        // Clamped to data rows so the float never lands among headers or footers.
        int min = getHeaderViewsCount();
        int max = getCount() - getFooterViewsCount() - 1;
        return Math.max(min, Math.min(target, max));
    }

    /** Hides the source row and slides the rows between source and target by one row height. */
    private void shuffleRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = first + i;
            int dy = 0;
            // With srcPos 2 and floatPos 5, rows 3 to 5 move up one step; with srcPos 5 and
            // floatPos 2, rows 2 to 4 move down.
            if (srcPos < floatPos && pos > srcPos && pos <= floatPos) {
                dy = -srcHeight;
            } else if (srcPos > floatPos && pos >= floatPos && pos < srcPos) {
                dy = srcHeight;
            }
            child.setTranslationY(dy);
            // The source row keeps its slot but is hidden, so the float appears to be it.
            child.setVisibility(pos == srcPos ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        // Layout rebinds rows through AdapterWrapper.getView, which clears translations, so the
        // shuffle is reapplied afterwards.
        super.layoutChildren();
        if (dragging) {
            shuffleRows();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the float is on top.
        if (dragging && floatView != null) {
            canvas.save();
            canvas.translate(floatLoc.x, floatLoc.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before dispatch, so a startDrag called from a listener during this event can
        // place the float.
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, intercepting keeps children from the gesture and routes it to
        // onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        // Every event is consumed during a drag.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScrollStarts();
    }

    /** The top and bottom sixth of the list scroll it while a row is dragged there. */
    public void updateScrollStarts() {
        // Inner height 600 with no padding puts the zones above y 100 and below y 500.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        upScrollStart = getPaddingTop() + height / 6;
        downScrollStart = getPaddingTop() + height * 5 / 6;
    }

    /** Measures a row view as this list would lay it out. */
    public void measureItem(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        // Width is the list width less list padding, resolved against the row's own width param;
        // height is exact only for a positive param.
        int wSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getListPaddingLeft() + getListPaddingRight(), lp.width);
        int hSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(wSpec, hSpec);
    }

    /** Height of the row at list position {@code position}, measured when it is off screen. */
    public int getHeightForPositionInternal(int position) {
        // Visible rows report their laid-out height; others are built from the adapter.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child != null) {
            return child.getHeight();
        }
        // getAdapter returns the list's adapter with any header layer, so position counts headers.
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return 0;
        }
        int type = adapter.getItemViewType(position);
        // Negative view types are neither reused nor cached.
        View scrap = type >= 0 ? measureScraps.get(type) : null;
        View v = adapter.getView(position, scrap, this);
        if (type >= 0) {
            // The returned view replaces the cached one so the next measure of this type can reuse
            // it.
            measureScraps.put(type, v);
        }
        measureItem(v);
        return v.getMeasuredHeight();
    }

    /** Plain text of the row at list position, for dragging it out of the list; null if none. */
    public String getItemTextContent(int position, Bundle saveInfo) {
        return null;
    }

    /** Writes the row's picture to fileName (possibly later); null when nothing is written now. */
    public File getItemImageContent(int position, String fileName, Bundle saveInfo) {
        return null;
    }

    public boolean isImageItem(int position) {
        return false;
    }

    /** Starts a system drag carrying the row's picture or text, so it can be dropped elsewhere. */
    public boolean startDragItemData(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        Bundle info = new Bundle();
        ClipData clip;
        if (isImageItem(position)) {
            // A fresh cache file per drag; getItemImageContent writes the picture there and the
            // clip carries its file Uri as image/jpeg.
            File file = new File(getContext().getCacheDir(), "drag_" + System.currentTimeMillis() + ".jpg");
            getItemImageContent(position, file.getPath(), info);
            clip = new ClipData(new ClipDescription("note", new String[]{"image/jpeg"}),
                    new ClipData.Item(Uri.fromFile(file)));
        } else {
            String text = getItemTextContent(position, info);
            // A text row without text starts no drag.
            if (text == null) {
                return false;
            }
            clip = ClipData.newPlainText("note", text);
        }
        // The system drag shows a shadow of the row view and carries info as local state.
        return child.startDragAndDrop(clip, new DragShadowBuilder(child), info, 0);
    }

    /** Wraps each adapter view in a DragSortItemView; everything else goes to the given adapter. */
    private class AdapterWrapper extends BaseAdapter {
        private final ListAdapter adapter;

        AdapterWrapper(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DragSortItemView item;
            // A recycled wrapper offers its old child as convertView; the child is replaced only
            // if the adapter returns a different view.
            if (convertView instanceof DragSortItemView) {
                item = (DragSortItemView) convertView;
                View old = item.getChildAt(0);
                View child = adapter.getView(position, old, DragSortListView.this);
                if (child != old) {
                    item.removeAllViews();
                    item.addView(child);
                }
            } else {
                item = new DragSortItemView(getContext());
                item.addView(adapter.getView(position, null, DragSortListView.this));
            }
            // A recycled wrapper may still be shifted or hidden from a drag, so it is reset here;
            // during a drag layoutChildren reapplies the shuffle.
            item.setTranslationY(0);
            item.setVisibility(View.VISIBLE);
            return item;
        }
    }
}
