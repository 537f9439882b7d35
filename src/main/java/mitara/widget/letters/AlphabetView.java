/*
 * A TextView whose constructors all chain into init(), which centers the text and applies a bold
 * style, a fixed color and a pixel text size read from a dimension resource.
 */
package mitara.widget.letters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.mitara.internal.R;

public class AlphabetView extends TextView {

    public AlphabetView(Context context) {
        this(context, null);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.smartisan_quickbarex_gridview_font_size));
        setTypeface(null, Typeface.BOLD);
        // The string is parsed as #AARRGGBB, so the leading 80 alpha byte makes the black text
        // about half opaque.
        setTextColor(Color.parseColor("#80000000"));
    }
}
