/*
 * A SmartisanTimePicker that is always in the 24-hour view; both constructors end in the
 * two-argument one, which switches the 24-hour view on after the parent is built.
 */
package mitara.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;

import mitara.widget.SmartisanTimePicker;

/** The time of day under the calendar of SmartisanCalendarPopupDialog: hour and minute, 24-hour. */
public class SmartisanTimePicker1Day extends SmartisanTimePicker {

    public SmartisanTimePicker1Day(Context context) {
        // Passes no attributes, so the 24-hour setting comes only from the constructor below.
        this(context, null);
    }

    public SmartisanTimePicker1Day(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
    }
}
