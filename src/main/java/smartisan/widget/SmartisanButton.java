/*
 * setButtonStyle stores the style and sets a background drawable for it. Styles 6, 7 and 9 leave
 * the current background as it is, and any unlisted value, 0 included, gets the standard one. The
 * constructor centres single-line text with 12dp side padding and a 32dp minimum height, then
 * applies style 0.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A title bar button. Its style picks the look: 0 standard text, 1 back, 2 highlight, 3 red
 * highlight, 6/7 icon (setButtonSourceBitmap), 8 filter, 9 caller-set background. A disabled
 * style dims the button.
 */
public class SmartisanButton extends TextView {

    private int mStyle;

    public SmartisanButton(Context context) {
        this(context, null);
    }

    public SmartisanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // Converts dp to pixels: at density 3.0, 12dp is 36 px and 32dp is 96 px; the cast
        // truncates any fraction.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setMinHeight((int) (32 * getResources().getDisplayMetrics().density));
        setButtonStyle(0);
    }

    public int getButtonStyle() {
        return mStyle;
    }

    public void setButtonStyle(int style) {
        mStyle = style;
        switch (style) {
            case 1:
                setBackgroundResource(R.drawable.selector_small_btn_back);
                break;
            case 2:
                setBackgroundResource(R.drawable.selector_small_btn_highlight);
                break;
            case 3:
                setBackgroundResource(R.drawable.selector_small_btn_highlight_red);
                break;
            case 8:
                setBackgroundResource(R.drawable.selector_small_btn_filter_middle);
                break;
            case 6:
            case 7:
            case 9:
                // Keeps the existing background, so one the caller set for these styles is not
                // replaced.
                break;
            default:
                setBackgroundResource(R.drawable.selector_small_btn_standard);
                break;
        }
    }

    public void setButtonText(CharSequence text) {
        setText(text);
    }

    /** Icon buttons: the image is drawn in the middle of the button. */
    public void setButtonSourceBitmap(int resId) {
        if (resId > 0) {
            // Puts the drawable in the top compound slot; a resId of 0 or less is ignored and
            // leaves any earlier image.
            setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
    }

    public void setEnabledStyle(boolean enabled) {
        // Changes only the alpha; the button stays clickable, unlike with setEnabled.
        setAlpha(enabled ? 1.0f : 0.3f);
    }
}
