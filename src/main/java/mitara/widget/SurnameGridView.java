/*
 * Grid that reports which cell is being pressed. It reports the cell under the finger on touch
 * down, the same cell while the finger stays on it, and -1 once the finger leaves it or lifts.
 * Only changes are reported, and the event still goes to GridView's own handling.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class SurnameGridView extends GridView {
    private int mTouchedPosition = -1;
    private int mPrePosition = -1;
    private OnPressChangeListener mPressChangeListener;

    public interface OnPressChangeListener {
        void onTouched(int position);
    }

    public SurnameGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnPressChangeListener(OnPressChangeListener listener) {
        mPressChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int ex = (int) event.getX();
        final int ey = (int) event.getY();

        // Outside any item this is -1, which matches the not-pressed value.
        final int position = pointToPosition(ex, ey);
        int selectItem = -1;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchedPosition = position;
                selectItem = position;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchedPosition == position) {
                    selectItem = position;
                } else {
                    selectItem = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                selectItem = -1;
                break;
        }

        // Other actions, such as cancel, leave selectItem at -1. The listener must be set before
        // touches arrive.
        if (mPrePosition != selectItem) {
            mPressChangeListener.onTouched(selectItem);
            mPrePosition = selectItem;
        }

        return super.onTouchEvent(event);
    }
}
