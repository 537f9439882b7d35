/*
 * Keeps the icons and whether the layout's window is attached, and turns touch positions into icon
 * hits. The constructor hands itself to the layout through setController. Hit testing walks the
 * icons in the order they were added, so where two overlap the one added first wins. Lifting the
 * finger always closes the menu, whether or not it was over an icon.
 */
package mitara.widget.sectormenu;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a sector menu: shows its SectorLayout as a window, follows the finger over the icons and,
 * when the finger lifts on an icon, reports it to the callback and closes the menu.
 */
public class SectorController {

    private final SectorLayout mLayout;
    private final IconViewCallBack mCallBack;
    private final List<IconView> mIcons = new ArrayList<IconView>();
    private boolean mAdded;
    private IconView mTouched;

    public SectorController(SectorLayout layout, IconViewCallBack callBack) {
        mLayout = layout;
        mCallBack = callBack;
        layout.setController(this);
    }

    public void addIconView(IconView icon) {
        mIcons.add(icon);
    }

    public void show() {
        // mAdded guards against attaching the same window twice.
        if (!mAdded) {
            mLayout.attachWindow();
            mAdded = true;
        }
    }

    public boolean isAddSectorMenuLayout() {
        return mAdded;
    }

    /** Closes the menu window; animate is kept for callers that fade it out. */
    public void onDestory(boolean animate) {
        if (mAdded) {
            mLayout.detachWindow();
            mAdded = false;
        }
        // Cleared even when the window was not attached, so the next touch starts with no icon.
        mTouched = null;
    }

    private IconView iconAt(MotionEvent event) {
        for (IconView icon : mIcons) {
            // The first match in insertion order is returned.
            if (icon.isTouchInInside(event.getX(), event.getY())) {
                return icon;
            }
        }
        return null;
    }

    public void actionDown(MotionEvent event) {
        mTouched = iconAt(event);
    }

    public void actionMove(MotionEvent event) {
        mTouched = iconAt(event);
    }

    public void actionUp(MotionEvent event) {
        IconView icon = iconAt(event);
        // A lift outside every icon, or a controller with no callback, only closes the menu.
        if (icon != null && mCallBack != null) {
            // Reports the current value of SectorParams.sectorLayoutMoveType together with the
            // icon.
            mCallBack.callBack(SectorParams.sectorLayoutMoveType, icon);
        }
        // Runs after the callback, so the callback still sees the window attached.
        onDestory(false);
    }
}
