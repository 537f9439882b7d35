/*
 * Read-only view of a dragged tab: its screen rect, bar index, icon bitmap and the icon's
 * horizontal offset.
 */
package smartisan.widget.tabswitcher.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** A tab while it is dragged: its slot on screen, its icon and where the icon sits in the slot. */
public interface TabBrick {
    Rect getRect();

    Tab getTab();

    int getIndex();

    Bitmap getDrawable();

    int getDrawableOffsetX();
}
