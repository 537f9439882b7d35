/*
 * Adds an elastic overscroll to a ScrollView. While the ScrollView rests at its top or bottom,
 * finger drags shift the first child's own scroll position by half the finger's movement. On
 * release, a Handler steps that child offset back to zero every 5 ms. lastTouchY is shared between
 * intercept and touch handling, and isReleasing lets a new drag halt a rebound in progress.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView橡皮筋效果
 */
public class MoverScrollView extends ScrollView {

    private View contentView;
    private float lastTouchY;
    private int scrollOffset = 0;
    private boolean isReleasing = false;
    private int scrollStep = 0;

    Context context;

    public MoverScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public MoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MoverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the down position here, before ScrollView may intercept, so that the first
            // move gets a correct delta.
            lastTouchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.onTouchEvent(ev);
        }
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    private void handleTouch(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (contentView.getScrollY() != 0) {
                    isReleasing = true;
                    startRebound();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A positive dy means the finger moved up. The delta is taken before the edge
                // check so lastTouchY stays current away from the edges too.
                int dy = (int) (lastTouchY - y);
                lastTouchY = y;
                if (!isAtEdge()) {
                    return;
                }
                int scrollY = contentView.getScrollY();
                final int maxScrollOffset = 400;
                // The child only moves while its offset is strictly inside ±400, so one move can
                // carry it slightly past that bound. Example: at the top, a 30 px downward move
                // gives dy = -30 and scrolls the content by -15.
                if (scrollY < maxScrollOffset && scrollY > -maxScrollOffset) {
                    contentView.scrollBy(0, (int) (dy * 0.5f));
                    isReleasing = false;
                }
                break;
            default:
                break;
        }
    }

    private boolean isAtEdge() {
        // The rubber band is enabled at either end of the ScrollView's own scroll range, not the
        // child's, with offset being the bottom position.
        int offset = contentView.getMeasuredHeight() - this.getHeight();
        int scrollY = getScrollY();
        if (scrollY == 0 || scrollY == offset) {
            return true;
        }
        return false;
    }

    private void startRebound() {
        scrollOffset = contentView.getScrollY();
        // The step is a twentieth of the offset, at least 1 in magnitude. Example: an offset of
        // -130 gives a step of -6 because integer division truncates, so the offset goes -124,
        // -118 … -4, then would pass zero at 2 and is clamped to 0.
        scrollStep = scrollOffset / 20;
        scrollStep = (scrollStep == 0 ? (scrollOffset < 0 ? -1 : 1) : scrollStep);
        scrollHandler.sendEmptyMessage(0);
    }

    Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ends the chain of ticks: after the clamped step scrolls to 0, the next tick stops
            // here.
            if (scrollOffset == 0) {
                return;
            }
            // A new move sets isReleasing to false, so the pending tick does nothing and the
            // rebound stops where it is.
            if (isReleasing) {
                scrollOffset = scrollOffset - scrollStep;
                if ((scrollStep < 0 && scrollOffset > 0)||
                        (scrollStep > 0 && scrollOffset < 0)) {
                    scrollOffset = 0;
                }
                contentView.scrollTo(0, scrollOffset);
                this.sendEmptyMessageDelayed(0, 5);
            }
        }

    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending rebound ticks so they don't scroll a detached view.
        scrollHandler.removeCallbacksAndMessages(null);
    }
}
