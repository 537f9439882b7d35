/*
 * A drag-sort list view preset for the navigation list. It makes its own drag controller with
 * sorting and removal on and a transparent float background, and uses it as both float-view
 * manager and touch listener. Setting an adapter links the adapter's canDrag check and click
 * handling to this view.
 */
package mitara.tablet.navigationlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import mitara.tablet.dslv.DragSortListView;

public class NavigationListView extends DragSortListView {

    private NavListDragSortController dragController;

    public NavigationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragController = new NavListDragSortController(this, 0, 2, 1, 0, 0);
        dragController.setRemoveEnabled(true);
        dragController.setSortEnabled(true);
        dragController.setBackgroundColor(Color.TRANSPARENT);
        setFloatViewManager(dragController);
        setOnTouchListener(dragController);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only NavListAdapter is accepted, because the drag checker and click wiring below depend
        // on it.
        if (!(adapter instanceof NavListAdapter)) {
            throw new UnsupportedOperationException("the listview only support HeaderListAdapter");
        }
        super.setAdapter(adapter);
        NavListAdapter navigationListAdapter = (NavListAdapter) adapter;
        dragController.setDragChecker(navigationListAdapter);
        navigationListAdapter.setupClickListener(this);
    }
}
