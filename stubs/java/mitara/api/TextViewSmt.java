// Stand-in for the vendor OS API mitara.api.TextViewSmt (part of the OS SDK, not in any registry):
// caps a TextView's text size. Only the members the tree calls.
package mitara.api;

import android.util.TypedValue;
import android.widget.TextView;

public class TextViewSmt {
    private static final TextViewSmt INSTANCE = new TextViewSmt();

    public static TextViewSmt getInstance() {
        return INSTANCE;
    }

    /** Text larger than maxTextSize (pixels) is brought down to it. */
    public void setMaxTextSize(TextView textView, float maxTextSize) {
        if (textView.getTextSize() > maxTextSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }
    }
}
