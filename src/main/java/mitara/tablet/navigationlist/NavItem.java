/*
 * Base for each row of the navigation list: the adapter matches recycled views by view type,
 * inflates with createView, fills with bindView and forwards clicks. Rows are neither draggable
 * nor fixed unless a subclass overrides this.
 */
package mitara.tablet.navigationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class NavItem {

    /**
     * @return view type used by the adapter for recycling of views
     */
    public abstract int getViewType();

    public abstract View createView(LayoutInflater inflater, ViewGroup root);

    public abstract void bindView(int itemPos, View view);

    public boolean isDraggable() {
        return false;
    }
    
    public boolean isFixed() {
        return false;
    }

    public abstract void onItemClicked(View view);

    public abstract int getGroupId();

}
