/*
 * Check box that swaps its button drawable for switch_ex_frame while keeping the platform
 * check-box style and checked state.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** On/off switch: a check box drawn with the switch_ex drawable, whose look follows the checked state. */
public class SwitchEx extends CheckBox {

    public SwitchEx(Context context) {
        this(context, null);
    }

    public SwitchEx(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after the superclass applies its style, so it replaces any button drawable that
        // style gave.
        setButtonDrawable(R.drawable.switch_ex_frame);
    }
}
