/*
 * Exposes smartisan.widget.ListContentItemCheck under mitara.widget and adds nothing to it. The
 * three constructors mirror the usual View ones and hand their arguments on unchanged.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The OS check row as apps include it; all behaviour is smartisan.widget.ListContentItemCheck's. */
public class ListContentItemCheckCompat extends smartisan.widget.ListContentItemCheck {

    public ListContentItemCheckCompat(Context context) {
        super(context);
    }

    public ListContentItemCheckCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListContentItemCheckCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
