/*
 * Subclasses the title bar class of the same simple name from another package and adds nothing.
 * Its constructors only pass their arguments up, so that bar can be used under this package's
 * name.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MenuDialogTitleBarCompat extends smartisan.widget.MenuDialogTitleBar {

    public MenuDialogTitleBarCompat(Context context) {
        super(context);
    }

    public MenuDialogTitleBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuDialogTitleBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
