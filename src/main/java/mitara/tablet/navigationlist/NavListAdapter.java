/*
 * Flattens a list of collapsible headers and their nested children into one row list for a
 * drag-sort list view, and routes clicks, drags, edits and removals to listeners. The headers list
 * is the source; items is rebuilt from it on every notifyDataSetChanged, with spacer rows around
 * and between groups. getView binds each row, tags its view with the row object and attaches drag,
 * edit and arrow or icon listeners. Drops, removals and finished title edits go to ItemObserver
 * instances through an internal observable that looks rows up by position in items.
 */
package mitara.tablet.navigationlist;

import android.database.Observable;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import mitara.tablet.dslv.DragSortListView;

public class NavListAdapter extends BaseAdapter implements DragSortListView.DropListener,
    DragSortListView.RemoveListener, NavListDragSortController.DragChecker {

    public static interface OnItemClickListener {
        void onItemClick(View view, TextItem item);
    }

    public static interface OnItemDragListener {
        boolean onItemDrag(View view, TextItem item, DragEvent event);
    }

    public static interface OnExpandableArrowClickListener {
        void onExpandableArrowClick(View view, ExpandableItem item);
    }

    public static interface OnExpandableIconListener {
        void onExpandableIconClick(View view, ExpandableItem item);
    }

    /**
     * Empty defaults let observers override only the events they need.
     */
    public static abstract class ItemObserver {
        public void onItemRemoved(TextItem item) {
        }

        public void onItemInserted(TextItem item) {
        }
    }

    /**
     * Walks the registered observers from last to first, reading the affected row from the
     * adapter's items by position.
     */
    class ItemObservable extends Observable<ItemObserver> {

        /**
         * Must refer to the owning adapter before any notify call, since rows are read from its
         * items list.
         */
        NavListAdapter adapter;

        public boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public void notifyItemRemoved(int itemPos) {
            for (int i = mObservers.size() - 1; i >= 0; --i) {
                NavItem item = adapter.items.get(itemPos);
                // Only TextItem rows are reported; spacers and headers are passed over.
                if(item instanceof TextItem) {
                    mObservers.get(i).onItemRemoved((TextItem)item);
                }
            }
        }

        public void notifyItemMoved(int from, int to) {
            for (int i = mObservers.size() - 1; i >= 0; --i) {
            }
        }

        public void notifyItemInserted(int itemPos) {
            for (int i = mObservers.size() - 1; i >= 0; --i) {
                NavItem item = adapter.items.get(itemPos);
                if(item instanceof TextItem) {
                    mObservers.get(i).onItemInserted((TextItem)item);
                }
            }
        }
    }

    /**
     * Rows actually shown; rebuilt from headers, so direct changes here are replaced on the next
     * notifyDataSetChanged.
     */
    private ArrayList<NavItem> items;
    /**
     * Top-level groups in display order, the source that items is built from.
     */
    private ArrayList<CollapsibleHeader> headers;
    /**
     * Last clicked text row, kept so its activated state can be cleared when another row is
     * clicked.
     */
    private TextItem selectedItem;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnExpandableArrowClickListener expandableArrowListener;
    private OnItemDragListener itemDragListener;
    private OnExpandableIconListener expandableIconListener;
    private ItemObservable observable;
    /**
     * Spacer height unit: one unit above the first group and below the last, two units between
     * groups.
     */
    private int indent;

    /**
     * Adds the row, then for an expandable row its children depth-first, so a subtree sits
     * directly below its parent; the expandable row's own expanded flag is not consulted here.
     */
    private void addItemRecursive(NavItem item) {
        items.add(item);
        if (item instanceof ExpandableItem) {
            ExpandableItem expandableItem = (ExpandableItem) item;
            if (expandableItem.children != null && !expandableItem.children.isEmpty()) {
                for (NavItem subEntry : expandableItem.children) {
                    addItemRecursive(subEntry);
                }
            }
        }
    }

    /**
     * Example: two headers, the first expanded with children A and B where B is expandable with
     * child C, the second collapsed, give spacer(indent), header1, A, B, C, spacer(2 * indent),
     * header2, spacer(indent).
     */
    public void rebuildItems() {
        items.clear();
        int count = headers.size();
        items.add(new SpacerItem(-1, indent));
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                items.add(new SpacerItem(-1, indent * 2));
            }
            CollapsibleHeader header = headers.get(i);
            items.add(header);
            if (header.expanded && header.children != null) {
                for (NavItem subEntry : header.children) {
                    addItemRecursive(subEntry);
                }
            }
        }
        items.add(new SpacerItem(-1, indent));
    }

    /**
     * RemoveListener callback; the row is only reported to observers and stays in items.
     */
    @Override
    public void remove(int position) {
        if(observable.hasObservers()) {
            observable.notifyItemRemoved(position);
        }
    }

    /**
     * Called from NavigationListView.setAdapter. The clicked view is treated as a wrapper whose
     * first child carries the NavItem tag set in getView.
     */
    void setupClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                View child = ((ViewGroup) view).getChildAt(0);
                NavItem item = (NavItem) child.getTag();
                item.onItemClicked(child);
                // Types below 4 are text, expandable and spacer rows; only TextItem ones among
                // them change the selection and reach the click listener.
                if (item.getViewType() < 4) {
                    if (item instanceof TextItem) {
                        if (selectedItem != null) {
                            // The previous selection is cleared when a different row is clicked.
                            if (selectedItem != item)
                                selectedItem.setActivated(false);
                        }
                        selectedItem = (TextItem) item;
                        // itemClickListener must be set before the first text-row click.
                        itemClickListener.onItemClick(child, (TextItem) item);
                    }
                } else if(item.getViewType() == 5){
                    // A type 5 row rebuilds the row list on click.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean canDrag(int itemPos) {
        if (itemPos < items.size()) {
            // Position beyond the list is refused; otherwise fixed items are refused.
            return !items.get(itemPos).isFixed();
        }
        return false;
    }

    @Override
    public void drop(int originalItemPos, int newItemPos) {
        // Only forwards the move; items is not reordered here.
        if (observable.hasObservers()) {
            observable.notifyItemMoved(originalItemPos, newItemPos);
        }
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids do not follow a row across rebuilds.
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        // Out-of-range positions fall back to type 0 instead of throwing.
        if (pos < items.size()) {
            return items.get(pos).getViewType();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItem item = (NavItem) getItem(position);
        View view = convertView;
        // A recycled view is reused only when the row that last filled it has the same view type;
        // otherwise a fresh view is made and gets its own drag listener.
        if (view == null
                || ((NavItem) convertView.getTag()).getViewType() != item
                        .getViewType()) {
            view = item.createView(inflater, parent);
            view.setOnDragListener(new View.OnDragListener() {

                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // The tag is read at drag time, so the listener follows whichever row the view
                    // shows after later rebinds.
                    NavItem item = (NavItem) v.getTag();
                    if (!item.isDraggable()) {
                        return false;
                    }
                    if (itemDragListener != null && item instanceof TextItem) {
                        return itemDragListener.onItemDrag(v, (TextItem) item,
                                event);
                    }
                    return false;
                }
            });
        }
        // Every bind retags the view, including reused ones; the click handler and TextItem's
        // setActivated and finishEditing find the current row through this tag.
        view.setTag(item);
        item.bindView(position, view);
        // A new change listener replaces the old one on each bind; when a finished edit changes
        // the title, the row's current position is reported to observers as an insertion.
        if (item instanceof TextItem) {
            ((TextItem) item)
                    .setOnItemChangedListener(new TextItem.OnItemChangedListener() {

                        @Override
                        public void onItemChanged(final TextItem item) {
                            // indexOf returns -1 for an item no longer listed, which is
                            // skipped.
                            int itemPos = items.indexOf(item);
                            if (itemPos >= 0) {
                                observable.notifyItemInserted(itemPos);
                            }
                        }
                    });
        }
        // bindView has just stored this row's arrow and icon views, so these listeners land on the
        // view being returned.
        if (item instanceof ExpandableItem) {
            final ExpandableItem expandable = (ExpandableItem) item;
            expandable.getArrowView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (expandableArrowListener != null) {
                        expandableArrowListener.onExpandableArrowClick(v,
                                expandable);
                    }
                }
            });
            expandable.getLeftIconView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (expandableIconListener != null) {
                        expandableIconListener.onExpandableIconClick(v,
                                expandable);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 through 5.
        return 6;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first means the base class refreshes the list against the current headers and
        // expanded flags.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    public void setExpandableItemArrowClickListener(
            OnExpandableArrowClickListener onClickListener) {
        this.expandableArrowListener = onClickListener;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setItemDragListener(OnItemDragListener onItemDragListener) {
        this.itemDragListener = onItemDragListener;
    }

    public void setOnExpandableIconListener(
            OnExpandableIconListener iconListener) {
        this.expandableIconListener = iconListener;
    }

}
