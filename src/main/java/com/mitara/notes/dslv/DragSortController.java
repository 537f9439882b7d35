/*
 * Turns gestures on a DragSortListView into drags, and draws each dragged row as a bitmap inside a
 * reused ImageView. Each touch given to onTouch goes to the GestureDetector. onDown records which
 * data row's handle was hit and that row's origin, and then onDown, onScroll or onLongPress calls
 * startDrag, depending on dragInitMode. startDrag turns the sort and remove switches into
 * direction flags and hands the row to the list. The list then calls onCreateFloatView for the
 * picture and onDestroyFloatView when the drag ends. hitPos and dragging are shared by these
 * callbacks, so one gesture starts at most one drag.
 */
package com.mitara.notes.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Turns touches on a DragSortListView into drags and supplies the float view (a bitmap copy of the
 * row). dragInitMode is ON_DOWN (0), which starts a drag at once, or a set of bit flags: ON_DRAG
 * starts it after moving past the touch slop, ON_LONG_PRESS on long press, and both
 * (ON_DRAG | ON_LONG_PRESS = 3) on whichever comes first. A drag starts only from the view with
 * dragHandleId (0: anywhere on the row).
 */
public class DragSortController implements View.OnTouchListener, GestureDetector.OnGestureListener,
        DragSortListView.FloatViewManager {
    /**
     * ON_DOWN is zero, so the bit tests in onScroll and onLongPress both fail for it and only
     * onDown can start a drag in that mode.
     */
    public static final int ON_DOWN = 0, ON_DRAG = 1, ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private final GestureDetector detector;
    private final int touchSlop;
    private int dragHandleId;
    private int dragInitMode;
    private boolean sortEnabled = true;
    private boolean removeEnabled = false;
    /**
     * List position (headers included) of the row whose handle was under the last down event, or
     * -1; the later gesture callbacks read it.
     */
    private int hitPos = -1;
    /**
     * Row origin captured by viewIdHitPosition; subtracting it from the touch gives the finger's
     * offset inside the row, e.g. top 120 and touch y 150 give deltaY 30.
     */
    private int itemX, itemY;
    private int touchX, touchY;
    /**
     * True from a successful startDrag until the gesture's up or cancel, so onScroll and
     * onLongPress do not start a second drag in one gesture.
     */
    private boolean dragging;
    private int backgroundColor = Color.BLACK;
    private ImageView floatImage;
    private Bitmap floatBitmap;

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        detector = new GestureDetector(listView.getContext(), this);
        detector.setIsLongpressEnabled(true);
        // onScroll starts a drag only after vertical movement exceeds this slop in pixels.
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return removeEnabled;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Space kept above the row copy in the float view. */
    public int getPaddingTop() {
        return 0;
    }

    public int getPaddingBottom() {
        return 0;
    }

    /** position: list position, headers included; deltaX/Y: touch offset inside the row. */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        // Sorting permits vertical motion and removing permits horizontal motion; with both off
        // the flags stay 0 and the list pins the float view to the source row.
        int flags = 0;
        if (sortEnabled) {
            flags |= DragSortListView.DRAG_POS_Y | DragSortListView.DRAG_NEG_Y;
        }
        if (removeEnabled) {
            flags |= DragSortListView.DRAG_POS_X | DragSortListView.DRAG_NEG_X;
        }
        // position includes headers, while the list's startDrag takes a data position and adds the
        // header count back.
        dragging = listView.startDrag(position - listView.getHeaderViewsCount(), flags, deltaX, deltaY);
        return dragging;
    }

    /** Drags the row's content out of the list (as text or picture) instead of sorting it. */
    public void startDragItemData() {
        startDragItemData(false);
    }

    public void startDragItemData(boolean fromTouch) {
        // Both sources are list positions with headers; -1 (no hit, or no drag running) starts
        // nothing.
        int pos = fromTouch ? hitPos : listView.getDragSrcPosition();
        if (pos >= 0) {
            listView.startDragItemData(pos);
        }
    }

    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    public int dragHandleHitPosition(MotionEvent ev) {
        return viewIdHitPosition(ev, dragHandleId);
    }

    /** List position of the data row whose view with this id lies under the touch, or -1. */
    public int viewIdHitPosition(MotionEvent ev, int id) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int pos = listView.pointToPosition(x, y);
        int headers = listView.getHeaderViewsCount();
        int last = listView.getCount() - listView.getFooterViewsCount();
        // Headers, footers and gaps are never draggable; with 1 header, 10 items and 1 footer only
        // positions 1 to 10 pass.
        if (pos == DragSortListView.INVALID_POSITION || pos < headers || pos >= last) {
            return -1;
        }
        View row = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        // Id 0 makes the whole row the handle; a row without a view of that id cannot start a
        // drag.
        View handle = id == 0 ? row : row.findViewById(id);
        if (handle == null) {
            return -1;
        }
        int[] loc = new int[2];
        handle.getLocationOnScreen(loc);
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        // Screen coordinates are compared because the handle's location is read on screen; a touch
        // exactly on its right or bottom edge counts as outside.
        if (rawX < loc[0] || rawY < loc[1] || rawX >= loc[0] + handle.getWidth()
                || rawY >= loc[1] + handle.getHeight()) {
            return -1;
        }
        // Stored only on a hit, so itemX and itemY always belong to the row last returned.
        itemX = row.getLeft();
        itemY = row.getTop();
        return pos;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // While drags are disabled the detector sees nothing, so hitPos keeps its last value.
        if (!listView.isDragEnabled()) {
            return false;
        }
        // The detector must see every event, including up, to detect scrolls and long presses.
        detector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning false leaves the list's own touch handling in place.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // Re-evaluated on every down; a down off any handle leaves -1 and disables the later
        // triggers for this gesture.
        hitPos = startDragPosition(ev);
        if (hitPos != -1 && dragInitMode == ON_DOWN) {
            startDrag(hitPos, (int) ev.getX() - itemX, (int) ev.getY() - itemY);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only vertical distance from the down event counts, so a sideways swipe never starts a
        // drag here.
        if (e1 != null && e2 != null && hitPos != -1 && (dragInitMode & ON_DRAG) != 0 && !dragging
                && Math.abs(e2.getY() - e1.getY()) > touchSlop) {
            startDrag(hitPos, (int) e2.getX() - itemX, (int) e2.getY() - itemY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // With ON_DRAG | ON_LONG_PRESS, whichever callback runs first starts the drag and the
        // dragging guard blocks the other.
        if (hitPos != -1 && (dragInitMode & ON_LONG_PRESS) != 0 && !dragging) {
            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            startDrag(hitPos, touchX - itemX, touchY - itemY);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        // position is a data position, so headers are added back before finding the child; an
        // off-screen or unmeasured row gives null and no drag starts.
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        // Clearing the pressed state keeps the press highlight out of the copied bitmap.
        row.setPressed(false);
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(floatBitmap));
        if (floatImage == null) {
            floatImage = new ImageView(listView.getContext());
        }
        floatImage.setBackgroundColor(backgroundColor);
        floatImage.setPadding(0, 0, 0, 0);
        floatImage.setImageBitmap(floatBitmap);
        // Exact layout params make the list's startDrag measure the float view at the row's size.
        floatImage.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
        return floatImage;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView, int position) {
        if (floatImage != null) {
            // The drawable is detached before recycling, so the ImageView no longer references a
            // recycled bitmap.
            floatImage.setImageDrawable(null);
        }
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }
}
