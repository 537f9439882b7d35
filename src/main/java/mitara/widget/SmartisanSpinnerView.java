/*
 * Exposes smartisan.widget.SmartisanSpinnerView under mitara.widget. With only a Context
 * constructor, it is created in code.
 */
package mitara.widget;

import android.content.Context;

/** The OS copy of the title bar spinner; see smartisan.widget.SmartisanSpinnerView. */
public class SmartisanSpinnerView extends smartisan.widget.SmartisanSpinnerView {

    public SmartisanSpinnerView(Context context) {
        super(context);
    }
}
