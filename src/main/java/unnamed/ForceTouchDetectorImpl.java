/*
 * Reports a force touch when, after a press, a move event passes the pressure check from
 * GestureInterceptor and the same pointer is still within 100 pixels of the press on each axis.
 * ACTION_DOWN stores a copy of the event, and later ACTION_MOVE events are compared against it.
 * The listener is called on every move that qualifies, so one press can fire it many times.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class ForceTouchDetectorImpl extends ForceTouchDetector {

    private ForceTouchListener forceTouchListener;
    private MotionEvent lastEvent;
    private Context context;

    public ForceTouchDetectorImpl(Context ctx) {
        super(ctx);
        context = ctx;
    }

    private boolean checkPressure(View v, Context context, MotionEvent e) {
        return GestureInterceptor.getInstance().shouldInterceptTouch(v, context, e.getPressure());
    }

    @Override
    public void setOnForceTouchListener(ForceTouchListener l) {
        forceTouchListener = l;
    }

    @Override
    public void onTouchEvent(View v, MotionEvent e) {
        int action = e.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录下message
                if (lastEvent != null) {
                    lastEvent.recycle();
                }
                // A copy is kept because the framework may recycle the passed event after
                // dispatch. The previous copy is recycled first, so only one is held at a time.
                lastEvent = MotionEvent.obtain(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastEvent == null) {
                    return;
                }
                if (!checkPressure(v, context, e)) {
                    return;
                }
                final int lastPointCount = lastEvent.getActionIndex();
                final int pointCount = e.getActionIndex();
                // 判断是不是检测到第一个
                final int curId = e.getPointerId(pointCount);
                final float curX = e.getX(pointCount);
                final float curY = e.getY(pointCount);

                final int lastId = lastEvent.getPointerId(lastPointCount);
                final float lastX = lastEvent.getX(lastPointCount);
                final float lastY = lastEvent.getY(lastPointCount);
                // 简单的判断,移动的距离不能超过100
                float distanceThreshold = 100;
                // Both axes must differ by less than 100. A press at (50, 50) followed by a move
                // to (149, 50) fires; a move to (150, 50) does not.
                if (curId != lastId || Math.abs(lastX - curX) >= distanceThreshold || Math.abs(lastY - curY) >= distanceThreshold) {
                    return;
                }
                if (forceTouchListener != null) {
                    forceTouchListener.onForceTouch();
                }
                break;
            default:
                break;
        }
    }

}
