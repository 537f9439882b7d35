package mitara.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewSwitcher that turns a horizontal swipe into a page change: a swipe to the left asks its
 * actors to prepare the next view, a swipe to the right the previous one (view id 1 is the page
 * that slides in), and shows that page once an actor has prepared it.
 */
public class DragViewSwitcher extends ViewSwitcher {

    public interface DragViewSwitcherListener {
        boolean preparePreviouseView(int viewId);

        boolean prepareNextView(int viewId);
    }

    private final List<DragViewSwitcherListener> mActors = new ArrayList<DragViewSwitcherListener>();
    private final GestureDetector mDetector;

    public DragViewSwitcher(Context context) {
        this(context, null);
    }

    public DragViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                boolean prepared = false;
                for (DragViewSwitcherListener actor : mActors) {
                    if (vx < 0) {
                        prepared |= actor.prepareNextView(1);
                    } else {
                        prepared |= actor.preparePreviouseView(1);
                    }
                }
                if (prepared) {
                    showNext();
                }
                return true;
            }
        });
    }

    public void addDragViewSwitcherActor(DragViewSwitcherListener actor) {
        if (!mActors.contains(actor)) {
            mActors.add(actor);
        }
    }

    public void removeDragViewSwitcherActor(DragViewSwitcherListener actor) {
        mActors.remove(actor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
