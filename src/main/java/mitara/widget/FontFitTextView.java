/*
 * Exposes smartisan.widget.FontFitTextView under mitara.widget. Its only constructor takes an
 * attribute set, which layout inflation supplies.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The OS copy of the shrink-to-fit text view; see smartisan.widget.FontFitTextView. */
public class FontFitTextView extends smartisan.widget.FontFitTextView {

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
