/*
 * Builds its panel from menu_popupwindow_layout once in the constructor and keeps references to
 * the list, title, bottom bar and buttons, which callers fill through setters. Showing goes
 * through the base class's createPopupWindow, which wraps mMenuPanelView in a new PopupWindow each
 * time, and then drops that window below the anchor given to setAnchorView. The bottom text view
 * is made on first use and inserted into the panel right after the list.
 */
package mitara.widget.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import smartisan.widget.R;

/**
 * A popup list dropped from an anchor view: an optional title, the list, and an optional bottom
 * bar with a left and a right button.
 */
public class SmartisanListPopupMenuCompat extends SmartisanPopupMenuCompat {

    protected ListView mListView;
    private final TextView mTitle;
    private final View mBottomBar;
    private final TextView mLeftButton;
    private final TextView mRightButton;

    public SmartisanListPopupMenuCompat(Context context) {
        super(context);
        // Assigned before anything calls createPopupWindow, which needs the panel. It is inflated
        // without a root, so the layout's own root layout attributes are not applied.
        mMenuPanelView = LayoutInflater.from(context).inflate(R.layout.menu_popupwindow_layout, null);
        mListView = (ListView) mMenuPanelView.findViewById(R.id.menu_list);
        mTitle = (TextView) mMenuPanelView.findViewById(R.id.menu_title);
        mBottomBar = mMenuPanelView.findViewById(R.id.bottom_action_bar);
        mLeftButton = (TextView) mMenuPanelView.findViewById(R.id.left_btn);
        // Each id must exist in the layout; a missing one leaves its field null, and the setters
        // that use it then throw.
        mRightButton = (TextView) mMenuPanelView.findViewById(R.id.right_btn);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setMenuListTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setMenuListTitleVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden title takes no space.
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomActionBarVisible(boolean visible) {
        mBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private TextView mBottomText;

    /** A line of text under the list (null hides it). */
    public void setBottomText(CharSequence text) {
        if (mBottomText == null) {
            // Made on the first call only; later calls change just its text and visibility.
            mBottomText = new TextView(mContext);
            mBottomText.setGravity(android.view.Gravity.CENTER);
            ViewGroup panel = (ViewGroup) mListView.getParent();
            // Inserted into the list's own parent at the index after the list, so it follows the
            // list in that container.
            panel.addView(mBottomText, panel.indexOfChild(mListView) + 1);
        }
        mBottomText.setText(text);
        // Only null hides it; an empty but non-null text leaves an empty visible line.
        mBottomText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Drops the list below the anchor (direction 0), moved by xOffset/yOffset. arrowPosition is
     * where along the panel the anchor sits (this panel draws no arrow); height > 0 fixes its height.
     */
    public void show(int direction, int xOffset, int yOffset, int arrowPosition, int height) {
        View anchor = getAnchorView();
        // Needs setAnchorView first; a call while the menu is showing does nothing.
        if (anchor == null || isShowing()) {
            return;
        }
        // A new PopupWindow is made on every show, and prepareShow runs again.
        createPopupWindow();
        // Zero or a negative value keeps the wrap-content height set in createPopupWindow.
        if (height > 0) {
            mPopupWindow.setHeight(height);
        }
        // Offsets are in pixels from the anchor's bottom-left corner, as showAsDropDown defines
        // them.
        mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
