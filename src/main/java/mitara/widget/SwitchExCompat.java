/*
 * Subclass of an external switch widget that keeps its three constructors. It redeclares
 * setChecked and setOnCheckedChangeListener as direct calls to the superclass, adding no behavior
 * of its own.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchExCompat extends smartisan.widget.SwitchEx {

    public SwitchExCompat(Context context) {
        super(context);
    }

    public SwitchExCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchExCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
    }
}
