/*
 * Subclasses the base Title widget and forwards each of the three standard view constructors
 * unchanged to it, adding no behaviour of its own.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TitleCompat extends smartisan.widget.Title {
    public TitleCompat(Context context) {
        super(context);
    }

    public TitleCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
