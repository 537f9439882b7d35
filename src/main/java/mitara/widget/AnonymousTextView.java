/*
 * A TextView whose dispatchFindView never returns a view.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AnonymousTextView extends TextView {
    public AnonymousTextView(Context context) {
        super(context);
    }

    public AnonymousTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnonymousTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null for any coordinates and flag.
     */
    public View dispatchFindView(float x, float y, boolean ignoreImageClickable) {
        return null;
    }
}
