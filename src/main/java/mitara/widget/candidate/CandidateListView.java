/*
 * A ListView that stops its own scrolling while a gesture is more horizontal than vertical. On a
 * move, the swipe flag is set when the horizontal distance from the down point exceeds the
 * vertical distance. Up or cancel clears the flag. While the flag is set, moves are not
 * intercepted, and onTouchEvent skips the list's handling but still reports the event as consumed.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CandidateListView extends ListView {

    private boolean mIsBeingSwiping;
    private int mLastMotionX;
    private int mLastMotionY;

    public CandidateListView(Context context) {
        this(context, null);
    }

    public CandidateListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        // This check runs before the switch, so once swiping, a move returns without re-checking
        // the direction.
        if ((action == MotionEvent.ACTION_MOVE) && mIsBeingSwiping) {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                mLastMotionX = (int) x;
                mLastMotionY = (int) y;

                break;
            }

            case MotionEvent.ACTION_MOVE:
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                final int xDiff = Math.abs(x - mLastMotionX);
                final int yDiff = Math.abs(y - mLastMotionY);
                mIsBeingSwiping = (yDiff < xDiff);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingSwiping = false;
                break;
        }
         return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingSwiping) {
            super.onTouchEvent(ev);
        }
        return true;
    }
}
