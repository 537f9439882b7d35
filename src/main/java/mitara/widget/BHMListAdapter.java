/*
 * Each item supplies its own view, view type, type count and enabled state, so this adapter only
 * looks up the item at a position and delegates to it. It works on its own copy of the items,
 * filled by setItemList.
 */
package mitara.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BHMListAdapter<E extends BHMDrawerItem> extends BaseAdapter {

    private List<E> mItemList = new ArrayList();

    public BHMListAdapter() {
    }

    public BHMListAdapter(List<E> items) {
        setItemList(items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, which the other methods turn into defaults.
        if (position >= mItemList.size()) {
            return null;
        }
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (getItem(position) != null) {
            return ((E) getItem(position)).hashCode();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return ((E) getItem(position)).getViewType();
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) == null) {
            return null;
        }
        return ((E) getItem(position)).getView(convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Only the first item's count is used; an empty list gives 1.
        return getItem(0) == null ? 1 : ((E) getItem(0)).getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null && ((E) getItem(position)).isEnabled();
    }

    public void setItemList(List<E> list) {
        // Null keeps the current items; otherwise the elements are copied, so later changes to the
        // passed list are not seen.
        if (list != null) {
            mItemList.clear();
            mItemList.addAll(list);
        }
    }
}
