/*
 * Exposes smartisan.widget.RoundedRectLinearLayout under this package, passing both constructors
 * straight to it with no added behavior.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedRectLinearLayoutCompat extends smartisan.widget.RoundedRectLinearLayout {

    public RoundedRectLinearLayoutCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedRectLinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
