/*
 * Text view for menu dialog items that, once laid out wider than the screen's shorter side,
 * swallows touches near its left and right edges so they never reach the normal press or click
 * handling.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class MenuDialogTextView extends FontFitTextView {

    private float limitX;
    private int screenWidth;

    public MenuDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 93 dp in pixels, rounded; with density 2 it is 186.5, so a 1200-pixel view ignores
        // touches at x<186.5 or x>1013.5.
        this.limitX = dm.density * 93.0f + 0.5f;
        this.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        setMinTextSize(getResources().getDimension(R.dimen.menu_dialog_item_text_min_size));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = this.getWidth();
        if(width <= this.screenWidth) {
            return super.onTouchEvent(event);
        } else {
            float x = event.getX();
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if(x < this.limitX || x > (float)width - this.limitX) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    // A later event in an edge zone also clears a pressed state set by an earlier
                    // in-bounds down.
                    if(x < this.limitX || x > (float)width - this.limitX) {
                        this.setPressed(false);
                        return true;
                    }
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }
    }

}
