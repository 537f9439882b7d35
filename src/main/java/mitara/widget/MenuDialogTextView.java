/*
 * Ignores touches near the left and right edges when the view is wider than the shorter screen
 * side. Each edge band is 93dp wide. A press starting in a band is swallowed. Moving, lifting or
 * cancelling into a band clears the pressed state without passing the event on.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.mitara.internal.R;

public class MenuDialogTextView extends FontFitTextView {

    private int screenWidth;
    private float limitX;

    public MenuDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 93dp in pixels plus 0.5; e.g. density 3 gives 279.5px.
        limitX = displayMetrics.density * 93 + 0.5f;
        // Uses the shorter side so the check does not depend on orientation.
        screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        setMinTextSize(getResources().getDimension(R.dimen.menu_dialog_item_text_min_size));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int selfWidth = getWidth(); // if getWidth() is zero, return super.onTouchEvent(event)
        // Views no wider than that, including those with zero width, get default handling.
        if (selfWidth <= screenWidth) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With width 1200 and density 3 the accepted band is 279.5 to 920.5. Outside it
                // the DOWN is consumed, so the view never becomes pressed.
                if (x >= limitX && x <= (selfWidth - limitX)) {
                    break;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // super is skipped here, so its handling of this event, such as a click on
                // ACTION_UP, does not happen.
                if (x < limitX) {
                    setPressed(false);
                    return true;
                } else if (x > (selfWidth - limitX)) {
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
