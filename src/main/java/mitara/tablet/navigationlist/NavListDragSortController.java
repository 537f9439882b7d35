package mitara.tablet.navigationlist;

import android.graphics.Point;
import android.view.View;

import com.mitara.internal.R;

import mitara.tablet.dslv.DragSortController;
import mitara.tablet.dslv.DragSortListView;

/**
 * Drag controller for the navigation list: fades the floated item as it moves sideways and swaps
 * the source row's background when the float crosses the list's middle.
 */
public class NavListDragSortController extends DragSortController {

    private int highlightColor = -1;
    private DragChecker dragChecker;
    private View activeView;
    private int lastX;
    private DragSortListView listView;
    public interface DragChecker {
        boolean canDrag(int position);
    }

    public NavListDragSortController(DragSortListView dslv, int dragHandleId,
            int dragInitMode, int removeMode, int clickRemoveId, int flingHandleId) {
        super(dslv, dragHandleId, dragInitMode, removeMode, clickRemoveId, flingHandleId);
        this.listView = dslv;
        // Calls the superclass member with zero before any drag starts.
        setDragStartMode(0);
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        super.onDestroyFloatView(floatView);
        // Resets the tracked x so the next drag starts measuring crossings from the left edge.
        lastX = 0;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        super.onDragFloatView(floatView, floatPoint, touchPoint);
        if (isRemoveEnabled()) {
            int lastX = this.lastX;
            this.lastX = floatPoint.x;
            // Only the distance from zero matters, so a float moved 100px left or right gives the
            // same alpha and crossing.
            int lastAbsX = lastX > 0 ? lastX : -lastX;
            int curAbsX = floatPoint.x > 0 ? floatPoint.x : -floatPoint.x;
            final int halfWidth = listView.getWidth() / 2;
            if (curAbsX < listView.getWidth()) {
                final int width = listView.getWidth();
                // Example: width 400, curAbsX 100 gives factor 0.75, so alpha is set to 0.5625
                // on this move.
                float factor = (width - curAbsX) * 1.0f / width;
                float floatAlpha = listView.getFloatAlpha();
                // The float alpha is set from the offset alone, so it fades as the float moves
                // further sideways.
                listView.setFloatAlpha(factor * factor);
            }
            // true when the float view crosses the middle of the list in either direction
            boolean gt = false;
            if (lastAbsX <= halfWidth) {
                gt = curAbsX > halfWidth;
            } else {
                gt = curAbsX <= halfWidth;
            }
            if (gt){
                // Crossing outward gives the row the new-item drawable; crossing back inward
                // restores the highlight color.
                if (lastAbsX <= halfWidth) {
                    // activeView is set in onCreateFloatView; a move before that call would throw here.
                    activeView.setBackgroundResource(R.drawable.nav_item_new);
                } else {
                    activeView.setBackgroundColor(highlightColor);
                }
            }
        }
    }

    public void setDragChecker(DragChecker dragChecker) {
        this.dragChecker = dragChecker;
    }

    @Override
    public boolean startDragAt(int itemPos, int deltaX, int deltaY) {
        // The adapter may veto a drag per item; with no checker set, every position may start.
        if (dragChecker != null && !dragChecker.canDrag(itemPos)) {
            return false;
        }
        // flag bits: 12 when sorting is enabled, 3 added when removing is enabled
        int dragFlags = 0;
        if (isSortEnabled()) {
            dragFlags = 12;
        }
        if (isRemoveEnabled()) {
            dragFlags |= 3;
        }
        // The base class works in adapter positions, so list header views are subtracted first.
        boolean flag = startDrag(itemPos - listView.getHeaderViewsCount(), dragFlags,
                deltaX, deltaY);
        // activeView is only set once a float view has been created.
        if (activeView != null) {
            listView.setItemHeightCollapsed(activeView.getMeasuredHeight());
        }
        return flag;
    }

    @Override
    public void setBackgroundColor(int colorRGBA) {
        highlightColor = colorRGBA;
    }

    @Override
    public View onCreateFloatView(int position) {
        activeView = super.onCreateFloatView(position);
        // The source row keeps the highlight color while its float view is shown.
        activeView.setBackgroundColor(highlightColor);
        return activeView;
    }
}
