/*
 * Subclass of smartisan.widget.SmartisanBlankView that adds nothing of its own; each constructor
 * passes its arguments straight to the matching superclass constructor.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @see smartisan.widget.SmartisanBlankView
 */
public class SmartisanBlankViewCompat extends smartisan.widget.SmartisanBlankView {
    public SmartisanBlankViewCompat(Context context) {
        super(context);
    }

    public SmartisanBlankViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartisanBlankViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
