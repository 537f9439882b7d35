/*
 * Adds nothing to SmartisanPopupMenu; it only gives subclasses this type to extend.
 */
package mitara.widget.support;

import android.content.Context;

/** The OS popup menu as apps extend it; see SmartisanPopupMenu. */
public class SmartisanPopupMenuCompat extends SmartisanPopupMenu {

    public SmartisanPopupMenuCompat(Context context) {
        super(context);
    }
}
