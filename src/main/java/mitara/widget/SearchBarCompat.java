/*
 * Exposes smartisan.widget.SearchBar under this package, forwarding each of its three constructors
 * unchanged with no added behavior.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchBarCompat extends smartisan.widget.SearchBar {

    public SearchBarCompat(Context context) {
        super(context);
    }

    public SearchBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
