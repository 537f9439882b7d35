/*
 * Popup menu base that keeps a weak copy of its anchor view and leaves placement to subclasses
 * through showMenu. show2 falls back to the last known anchor when none is given. prepareShow
 * detaches the menu panel from any earlier parent before it is shown again.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.utils.NotesHelper;

import java.lang.ref.WeakReference;

import mitara.widget.support.SmartisanListPopupMenuCompat;

public abstract class AnchoredPopupMenu extends SmartisanListPopupMenuCompat {

    protected Context context;
    /**
     * Weak, so the menu does not keep the anchor view alive; it is written in setAnchorView and
     * read in getAnchorView only when the superclass reports no anchor.
     */
    private WeakReference<View> anchorViewRef;

    public AnchoredPopupMenu(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * If the anchor is null and there is no remembered anchor, nothing is shown and showMenu is
     * not called.
     */
    public void show2(View anchor) {
        // use old anchor view if not specified
        if (anchor == null) {
            anchor = getAnchorView();
        }

        if (anchor != null) {
            setAnchorView(anchor);
            showMenu();
        }
    }

    protected abstract void showMenu();

    /**
     * 45.5 dp converted to pixels for this context, e.g. 91 px at density 2; FolderSyncMenu
     * subtracts it from the anchor height.
     */
    public int getMenuOffset() {
        int menuOffset = NotesHelper.dp2px(context, 45.5f);
        return menuOffset;
    }

    @Override
    public View getAnchorView() {
        View anchorView = super.getAnchorView();
        if (anchorView == null) {
            anchorView = (anchorViewRef == null) ? null : anchorViewRef.get();
        }
        return anchorView;
    }

    @Override
    protected void prepareShow() {
        super.prepareShow();
        // Removes the panel from whatever parent still holds it, so the next show starts with an
        // unattached panel.
        if (mMenuPanelView != null) {
            ViewGroup parent = (ViewGroup) mMenuPanelView.getParent();
            if (parent != null) {
                parent.removeView(mMenuPanelView);
            }
        }
    }

    @Override
    public void setAnchorView(View anchorView) {
        super.setAnchorView(anchorView);
        anchorViewRef = new WeakReference<View>(anchorView);
    }

}
