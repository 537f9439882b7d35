/*
 * Grid view that turns a long press into a drag when drag is enabled and a listener is set.
 * startDrag hides the pressed item and asks the listener for a floating view built from the item's
 * first ImageView. onTouchEvent then moves that view, reports each crossing of the border line in
 * window coordinates, and calls onDrop on release. mDragIndex stays at -1 except during a drag,
 * which blocks a second drag and sends touches to the normal grid handling.
 */
package mitara.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * A grid whose items can be long-pressed and dragged (when drag is enabled). The listener makes
 * the floating view from the item's icon; moving the finger above the border line "crosses" it,
 * and lifting it there drops the item inside. A dropped item comes back when the listener runs
 * the click listener it was handed.
 */
public class DragGridView extends GridView {

    public interface DragListener {
        View createDragView(ImageView icon);

        void onDragPressed();

        void onDrop(int droppedIndex, boolean inside, View.OnClickListener listener);

        void onBorderCross(boolean crossed);

        void onTouchRelease();
    }

    private DragListener mListener;
    private boolean mDragEnabled;
    private int mBorder;
    private int mDropX;
    private int mDropY;
    /**
     * -1 means no drag, and putBack() resets it to -1.
     */
    private int mDragIndex = -1;
    private View mDragItem;
    private View mDragView;
    private boolean mCrossed;
    private final int[] mLocation = new int[2];

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> startDrag(position, view));
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    /** Window y above which a dragged item counts as inside the drop zone. */
    public void setBorder(int border) {
        mBorder = border;
    }

    /** Where a dropped item's floating view rests. */
    public void setDropPosition(int x, int y) {
        mDropX = x;
        mDropY = y;
    }

    /** Moves the floating view of a dropped item by the given offset from its rest position. */
    public void updateAnimatorOffset(int deltaX, int deltaY) {
        if (mDragView != null) {
            // mDragView is not cleared when a drag ends, so this still animates the last dragged
            // item's floating view.
            mDragView.animate().x(mDropX + deltaX).y(mDropY + deltaY).start();
        }
    }

    /**
     * Depth-first search that returns the first ImageView in child order, or null when the item
     * has none.
     */
    private static ImageView findIcon(View item) {
        if (item instanceof ImageView) {
            return (ImageView) item;
        }
        if (item instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) item).getChildCount(); i++) {
                ImageView icon = findIcon(((ViewGroup) item).getChildAt(i));
                if (icon != null) {
                    return icon;
                }
            }
        }
        return null;
    }

    private boolean startDrag(int position, View item) {
        // Returning false lets the long press go on as normal. A running drag keeps its index, so
        // a second long press is refused.
        if (!mDragEnabled || mListener == null || mDragIndex >= 0) {
            return false;
        }
        ImageView icon = findIcon(item);
        // An item without an icon still drags, but it has no floating view to move.
        mDragView = icon == null ? null : mListener.createDragView(icon);
        mDragIndex = position;
        mDragItem = item;
        mCrossed = false;
        // The item is hidden, not removed, so its grid slot stays while the floating view stands
        // in for it.
        item.setVisibility(View.INVISIBLE);
        mListener.onDragPressed();
        return true;
    }

    private void putBack() {
        if (mDragItem != null) {
            mDragItem.setVisibility(View.VISIBLE);
        }
        mDragItem = null;
        // Clearing the index ends the drag for onTouchEvent, which passes the next gestures to the
        // grid again.
        mDragIndex = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragIndex < 0) {
            return super.onTouchEvent(ev);
        }
        getLocationInWindow(mLocation);
        // Touch y is in view coordinates. Adding the view's window y puts it on the same scale as
        // mBorder, e.g. a touch at y 40 in a view at window y 300 gives 340.
        float windowY = ev.getY() + mLocation[1];
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    // Subtracting half the floating view's size centres it on the window-based
                    // touch point.
                    mDragView.setX(ev.getX() + mLocation[0] - mDragView.getWidth() / 2f);
                    mDragView.setY(windowY - mDragView.getHeight() / 2f);
                }
                boolean crossed = windowY < mBorder;
                // The listener hears only changes of side, not every move on the same side.
                if (crossed != mCrossed) {
                    mCrossed = crossed;
                    mListener.onBorderCross(crossed);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never counts as inside, even above the border.
                boolean inside = mCrossed && ev.getActionMasked() == MotionEvent.ACTION_UP;
                int index = mDragIndex;
                // For an inside drop, the item stays hidden until the listener runs the given
                // click listener. Otherwise it is shown again at once, and a later run of that
                // listener only shows it again and clears the index once more.
                mListener.onDrop(index, inside, v -> putBack());
                if (!inside) {
                    putBack();
                }
                break;
            default:
                break;
        }
        // Every event of a drag is consumed, so the grid neither scrolls nor clicks while an item
        // is dragged.
        return true;
    }
}
