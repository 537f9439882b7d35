/*
 * The base of the popup menus. It holds the context, the panel view from the subclass, the content
 * width and the anchor, and makes a fresh PopupWindow on each show. createPopupWindow calls
 * prepareShow, removes the panel from any earlier parent, sets the shadow background on it and
 * sizes the window to the content width plus the shadow's left and right padding. The dismiss
 * listener is stored so that windows made later receive it too.
 */
package mitara.widget.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import smartisan.widget.R;

/**
 * A floating menu panel. The subclass fills mMenuPanelView (and may set mContentAreaWidth before
 * that); prepareShow() runs right before every show. The panel sits on a shadowed background whose
 * side padding is the shadow width.
 */
public class SmartisanPopupMenu {

    protected Context mContext;
    protected View mMenuPanelView;
    protected int mContentAreaWidth;
    protected PopupWindow mPopupWindow;
    private View mAnchorView;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public SmartisanPopupMenu(Context context) {
        mContext = context;
        // The default content width is four fifths of the screen width in pixels, for example 1080
        // gives 864; the multiply comes first, so the integer division loses less.
        mContentAreaWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    protected void prepareShow() {
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        // Also applied to a window that already exists, since createPopupWindow passes it only to
        // new windows.
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(listener);
        }
    }

    private Rect shadowPadding() {
        Rect padding = new Rect();
        // Loaded on each call; a missing drawable leaves all the padding at zero.
        Drawable bg = mContext.getDrawable(R.drawable.popup_menu_bg_shadow);
        if (bg != null) {
            bg.getPadding(padding);
        }
        return padding;
    }

    public int getLeftRightShadowWidth() {
        return shadowPadding().left;
    }

    public int getMenuPanelBgRoundCornerRadius() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.menu_panel_bg_round_corner_radius);
    }

    public int getPopupWindowWidth() {
        Rect p = shadowPadding();
        // Example: a content width of 864 with 20 px of shadow on each side gives 904.
        return mContentAreaWidth + p.left + p.right;
    }

    protected PopupWindow createPopupWindow() {
        // Runs first, so a subclass can change the panel or mContentAreaWidth before the width is
        // read.
        prepareShow();
        // A view can have only one parent, and adding a view that still has a parent throws, so
        // the panel is taken out of the previous window's container first.
        if (mMenuPanelView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMenuPanelView.getParent()).removeView(mMenuPanelView);
        }
        mMenuPanelView.setBackgroundResource(R.drawable.popup_menu_bg_shadow);
        // Focusable, so the window takes key input such as back while it is shown.
        PopupWindow window = new PopupWindow(mMenuPanelView, getPopupWindowWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the window a background that draws nothing over the panel's own shadow drawable.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(mOnDismissListener);
        mPopupWindow = window;
        return window;
    }

    protected View getParentView() {
        // The anchor's root view serves as the parent. Without an anchor, an activity context
        // falls back to its decor view, and any other context gets null, so nothing is shown.
        if (mAnchorView != null) {
            return mAnchorView.getRootView();
        }
        if (mContext instanceof Activity) {
            return ((Activity) mContext).getWindow().getDecorView();
        }
        return null;
    }

    /** Shows the panel in the middle of the anchor's (or the activity's) window. */
    public void showCenter() {
        View parent = getParentView();
        if (parent == null || isShowing()) {
            return;
        }
        createPopupWindow().showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /** Centred horizontally (moved by x), its top y pixels above the anchor's bottom edge. */
    public void showCenter(int y, int x) {
        View parent = getParentView();
        View anchor = getAnchorView();
        if (parent == null || anchor == null || isShowing()) {
            return;
        }
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // Example: with the anchor's top at 300 in its window, a height of 100 and a y of 20, the
        // panel's top is at 380.
        createPopupWindow().showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.TOP, x,
                loc[1] + anchor.getHeight() - y);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
