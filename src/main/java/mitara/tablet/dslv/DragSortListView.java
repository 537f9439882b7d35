/*
 * List view that lifts a row into a floating view drawn over the list, moves it with the finger,
 * and ends with a drop or a removal. startDrag hides the source row and takes over touch events.
 * onTouchEvent moves the float along the axes the flags allow, and dispatchDraw paints it at
 * mFloatLoc with mFloatAlpha. stopDrag restores the row, frees the float and tells the adapter. A
 * non-null mFloatView is the one sign that a drag is running, and stopDrag must clear it before a
 * new drag can start.
 */
package mitara.tablet.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place or thrown sideways to remove them (after
 * bauerca's drag-sort-listview). A FloatViewProvider makes the image that follows the finger; the
 * adapter, when it is a DropListener / RemoveListener, is told the result. Positions exclude
 * header views. Drag flags: 1|2 allow moving along x (removal), 4|8 along y (sorting).
 */
public class DragSortListView extends ListView {

    public interface FloatViewProvider {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);

        int getFloatOffsetX();

        int getFloatOffsetY();
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private FloatViewProvider mFloatViewManager;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private boolean mDragEnabled = true;
    private boolean mTouchIntercepted;
    private View mFloatView;
    private View mSrcView;
    /**
     * Adapter position of the dragged row, headers excluded, and -1 outside a drag.
     */
    private int mSrcPos = -1;
    private int mDragFlags;
    private int mDeltaX;
    private int mDeltaY;
    /**
     * mFloatLoc is the float view's top-left in list coordinates, and mSrcLoc keeps where the row
     * started.
     */
    private final Point mFloatLoc = new Point();
    private final Point mSrcLoc = new Point();
    private final Point mTouchLoc = new Point();
    private float mFloatAlpha = 1.0f;
    private int mItemHeightCollapsed = 1;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewProvider manager) {
        mFloatViewManager = manager;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Listeners come only from the adapter's own types. With an adapter that implements
        // neither, drops and removals do nothing.
        mDropListener = adapter instanceof DropListener ? (DropListener) adapter : null;
        mRemoveListener = adapter instanceof RemoveListener ? (RemoveListener) adapter : null;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** True while a drag owns the touch stream. */
    public boolean isTouchIntercepted() {
        return mTouchIntercepted;
    }

    public float getFloatAlpha() {
        return mFloatAlpha;
    }

    public void setFloatAlpha(float alpha) {
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0, and invalidate() repaints the
        // float at once.
        mFloatAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    /** Height the dragged row's slot keeps while its image floats. */
    public void setItemHeightCollapsed(int height) {
        // Values below 1 become 1.
        mItemHeightCollapsed = Math.max(1, height);
    }

    public boolean isDragging() {
        return mFloatView != null;
    }

    /**
     * Starts dragging the row at position; deltaX/deltaY is where in the row the finger is.
     * False when a drag is running, dragging is off or no float view can be made.
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        // Refused while a float exists, so only one drag runs at a time. A null float view from
        // the provider is also refused, without changing any state.
        if (!mDragEnabled || mFloatView != null || mFloatViewManager == null) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        mSrcPos = position;
        mDragFlags = dragFlags;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mFloatView = floatView;
        // The float is measured at the list's full width and its natural height, then laid out at
        // the origin, because dispatchDraw draws it rather than a parent laying it out.
        floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        // Converts the adapter position to a child index by adding headers and subtracting the
        // first visible position. For example, 1 header, first visible 3 and position 5 give child
        // 3. An off-screen row gives null, and no source row is hidden.
        mSrcView = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (mSrcView != null) {
            mFloatLoc.set(mSrcView.getLeft(), mSrcView.getTop());
            mSrcLoc.set(mFloatLoc.x, mFloatLoc.y);
            mSrcView.setVisibility(View.INVISIBLE);
        }
        // From here on, onInterceptTouchEvent claims every event, so child rows stop getting
        // touches.
        mTouchIntercepted = true;
        invalidate();
        return true;
    }

    /**
     * Ends the drag: with remove the row is removed, otherwise it is dropped where the float
     * view's middle is. False when no drag was running.
     */
    public boolean stopDrag(boolean remove, float velocityX) {
        if (mFloatView == null) {
            return false;
        }
        // The target is read before the state is cleared, because targetPosition needs
        // mFloatView's height.
        int from = mSrcPos;
        int to = targetPosition();
        if (mSrcView != null) {
            mSrcView.setVisibility(View.VISIBLE);
        }
        mFloatViewManager.onDestroyFloatView(mFloatView);
        // State is cleared before any listener is called, so isDragging() is already false inside
        // drop or remove and a new drag may start from there.
        mFloatView = null;
        mSrcView = null;
        mSrcPos = -1;
        mTouchIntercepted = false;
        // Removal uses the source position and ignores where the float is.
        if (remove) {
            removeItem(from);
        } else if (to >= 0 && to != from && mDropListener != null) {
            mDropListener.drop(from, to);
        }
        invalidate();
        return true;
    }

    public void removeItem(int which) {
        if (mRemoveListener != null) {
            mRemoveListener.remove(which);
        }
    }

    private int targetPosition() {
        // Uses the float's vertical middle at the list's horizontal middle, with y clamped inside
        // the list, and clamps a header or footer hit to the first or last data row. With 2
        // headers, 5 data rows and no footers, last is 4, list position 3 gives 1, and header
        // position 1 gives 0.
        int y = mFloatLoc.y + mFloatView.getHeight() / 2;
        int pos = pointToPosition(getWidth() / 2, Math.max(0, Math.min(y, getHeight() - 1)));
        if (pos == INVALID_POSITION) {
            // A point on a divider or past the last row maps to no position, and the row then
            // stays where it was.
            return mSrcPos;
        }
        int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        return Math.max(0, Math.min(pos - getHeaderViewsCount(), last));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag every event is intercepted, so the list receives the gesture instead of a
        // child.
        return mFloatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFloatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTouchLoc.set((int) ev.getX(), (int) ev.getY());
                // Flags 1 or 2 free the x axis and 4 or 8 free the y axis. An axis that is not
                // allowed keeps its start value, so flags 4 drag only vertically.
                if ((mDragFlags & 3) != 0) {
                    // Subtracting where in the row the finger first was keeps the float from
                    // jumping to the finger.
                    mFloatLoc.x = mTouchLoc.x - mDeltaX;
                }
                if ((mDragFlags & 12) != 0) {
                    mFloatLoc.y = mTouchLoc.y - mDeltaY;
                }
                // The provider gets the field objects themselves, not copies, so any change it
                // makes to floatPoint moves the float.
                mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The drop lands at the float's current place, and a velocity of 0 is passed.
                stopDrag(false, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // a cancelled gesture puts the row back where it was
                mFloatLoc.set(mSrcLoc.x, mSrcLoc.y);
                stopDrag(false, 0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            // The float is drawn after the children, so it sits on top of them, through an alpha
            // layer. For example, alpha 0.5 gives a layer alpha of 127.
            int save = canvas.saveLayerAlpha(null, (int) (255 * mFloatAlpha));
            // The canvas is moved to the float's top-left, because the float was laid out at the
            // origin.
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            mFloatView.draw(canvas);
            // restoreToCount undoes both the layer and the translation.
            canvas.restoreToCount(save);
        }
    }
}
