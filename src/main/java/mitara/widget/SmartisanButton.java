/*
 * Exposes smartisan.widget.SmartisanButton under mitara.widget. With only a Context constructor,
 * it is created in code rather than inflated.
 */
package mitara.widget;

import android.content.Context;

/** The OS copy of the title bar button; see smartisan.widget.SmartisanButton. */
public class SmartisanButton extends smartisan.widget.SmartisanButton {

    public SmartisanButton(Context context) {
        super(context);
    }
}
