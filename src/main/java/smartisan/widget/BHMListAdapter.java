/*
 * Adapter that keeps its own list of drawer items and hands view creation, view type, type count
 * and enabled state to the items themselves. Any position at or past the end yields a null item,
 * id 0, type 0, a null view and a disabled row.
 */
package smartisan.widget;

import mitara.widget.BHMDrawerItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BHMListAdapter<E extends BHMDrawerItem> extends BaseAdapter {

    private List<E> mItemList;

    public BHMListAdapter() {
        this.mItemList = new ArrayList<E>();
    }

    public BHMListAdapter(List<E> list) {
        this.mItemList = new ArrayList<E>();
        this.setItemList(list);
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount() {
        return this.mItemList.size();
    }

    public Object getItem(int pos) {
        // Only the upper bound is checked; a negative pos reaches ArrayList.get, which throws
        // IndexOutOfBoundsException.
        if (pos >= this.mItemList.size()) {
            return null;
        }
        return this.mItemList.get(pos);
    }

    public long getItemId(int pos) {
        if (this.getItem(pos) != null) {
            // The id is the item's hashCode, so two items with equal hashes share an id.
            return this.getItem(pos).hashCode();
        }
        return 0;
    }

    public int getItemViewType(int pos) {
        if (this.getItem(pos) != null) {
            return ((BHMDrawerItem) this.getItem(pos)).getViewType();
        }
        return 0;
    }

    public View getView(int pos, View view, ViewGroup parent) {
        if (this.getItem(pos) == null) {
            return null;
        }
        return ((BHMDrawerItem) this.getItem(pos)).getView(view, parent);
    }

    public int getViewTypeCount() {
        // The type count is read from the first item only; an empty list reports 1.
        return this.getItem(0) == null ? 1 : ((BHMDrawerItem) this.getItem(0)).getViewTypeCount();
    }

    public boolean isEnabled(int pos) {
        return this.getItem(pos) != null && ((BHMDrawerItem) this.getItem(pos)).isEnabled();
    }

    public void setItemList(List<E> list) {
        // A null list leaves the current items in place; no change notification is sent here.
        if (list != null) {
            this.mItemList.clear();
            this.mItemList.addAll(list);
        }
    }
}
