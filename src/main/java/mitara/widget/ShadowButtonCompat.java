package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Exposes the smartisan.widget ShadowButton under the mitara.widget package; the
 * four-argument constructor is not forwarded.
 */
public class ShadowButtonCompat extends smartisan.widget.ShadowButton{

    public ShadowButtonCompat(Context context) {
        super(context);
    }

    public ShadowButtonCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowButtonCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
