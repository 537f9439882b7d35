/*
 * Adds left-swipe rows to the drag-sort list. Every touch event passes through one state machine,
 * handleSwipe, from both onInterceptTouchEvent and onTouchEvent. A DOWN records the start point
 * and row. A clearly horizontal MOVE starts a swipe that scrolls the row's content. UP or CANCEL
 * settles the row open or shut through settle, which reports the final state to the listener.
 * downX, downY, downPos, swipeRow and swipeTarget describe the gesture in progress, while openRow
 * and openTarget last between gestures.
 */
package com.mitara.notes.hslv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mitara.notes.base.R;
import com.mitara.notes.dslv.DragSortListView;

/**
 * Drag-sort list whose rows can be swiped left to uncover the buttons under them. The row's
 * content view (id linearlayout_detail, else the whole row) is scrolled; released past the
 * threshold it stays open at the threshold, otherwise it slides back. One row is open at a time;
 * touching elsewhere closes it. No swiping in filter mode or while a row is dragged.
 */
public class HorizontalScrollListView extends DragSortListView {
    /**
     * Values passed to onScrollStateChanged: IDLE when the content ends at scroll 0, OPEN for any
     * other final scroll.
     */
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_OPEN = 1;
    private static final int ANIM_DURATION = 200;

    public interface OnScrollStateChangeListener {
        void onScrollStart(View parent);

        void onScrollStateChanged(View parent, int scrollState);
    }

    private OnScrollStateChangeListener stateListener;
    /**
     * Scroll distance in pixels at which a released row stays open, and also where it then
     * settles; the constructor sets 120dp, e.g. 240px at density 2.
     */
    private int threshold;
    /**
     * Upper bound on how far a finger can drag the content; starts equal to threshold.
     */
    private int maxValue;
    private boolean filterModeEnabled;
    private final int touchSlop;
    private int downX, downY, downPos = INVALID_POSITION;
    private View swipeRow, swipeTarget;
    private View openRow, openTarget;
    private int startScroll;
    private boolean swiping;
    private boolean consumeGesture;
    /**
     * Event time of the last DOWN handled, so a second delivery of the same DOWN is recognised; -1
     * before any gesture.
     */
    private long downTime = -1;

    public HorizontalScrollListView(Context context) {
        this(context, null);
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (120 * context.getResources().getDisplayMetrics().density);
        maxValue = threshold;
    }

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener l) {
        stateListener = l;
    }

    public void setHorizontalScrollThreshold(int value) {
        threshold = value;
    }

    public void setHorizontalScrollMaxValue(int value) {
        maxValue = value;
    }

    public void setFilterModeEnabled(boolean enabled) {
        filterModeEnabled = enabled;
        if (enabled) {
            // Turning filter mode on snaps any open row shut without animation; turning it off
            // leaves rows as they are.
            closeSwipeMenu(false);
        }
    }

    protected boolean isInFilterMode() {
        return filterModeEnabled;
    }

    /** An inactive list (hidden page) has no open row and no drag. */
    public void setListActive(boolean active) {
        // Only deactivation does anything; activating again leaves the list as it is.
        if (!active) {
            closeSwipeMenu(false);
            cancelDrag();
        }
    }

    public boolean isItemLongPressed() {
        return isDragging();
    }

    public boolean isSwipeMenuOpen() {
        return openRow != null;
    }

    /** Closes the open row; returns false when none was open. */
    public boolean closeSwipeMenu(boolean animate) {
        if (openRow == null) {
            return false;
        }
        View row = openRow;
        View target = openTarget;
        // Cleared before settling so isSwipeMenuOpen already reports false while the close
        // animation still runs.
        openRow = openTarget = null;
        settle(row, target, 0, animate);
        return true;
    }

    private void settle(final View row, View target, final int to, boolean animate) {
        // Skips the animator when none is wanted or the content is already in place; the listener
        // is then told synchronously.
        if (!animate || target.getScrollX() == to) {
            target.setScrollX(to);
            notifyState(row, to);
            return;
        }
        // The state is reported only when the animation ends, so listeners see the final state,
        // not each frame.
        ObjectAnimator anim = ObjectAnimator.ofInt(target, "scrollX", target.getScrollX(), to);
        anim.setDuration(ANIM_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyState(row, to);
            }
        });
        anim.start();
    }

    private void notifyState(View row, int scroll) {
        if (stateListener != null) {
            stateListener.onScrollStateChanged(row, scroll == 0 ? SCROLL_STATE_IDLE : SCROLL_STATE_OPEN);
        }
    }

    /**
     * A swipe needs a DOWN on a real item row, outside filter mode and not during a drag. Example:
     * with 1 header, 10 items and 1 footer getCount() is 12, so positions 1 to 10 qualify.
     */
    private boolean canSwipe() {
        return !isInFilterMode() && !isDragging() && downPos != INVALID_POSITION
                && downPos >= getHeaderViewsCount() && downPos < getCount() - getFooterViewsCount();
    }

    /** Returns true while this gesture belongs to the swipe (or to closing an open row). */
    private boolean handleSwipe(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The same DOWN may come through onInterceptTouchEvent and then onTouchEvent.
                if (ev.getEventTime() == downTime) {
                    return consumeGesture;
                }
                downTime = ev.getEventTime();
                downX = x;
                downY = y;
                downPos = pointToPosition(x, y);
                swiping = false;
                consumeGesture = false;
                // A DOWN outside the open row's top-to-bottom range closes it and claims the whole
                // gesture, so that tap reaches no other row. A DOWN on the open row leaves it
                // open, and a swipe there starts from its current scroll.
                if (openRow != null && (y < openRow.getTop() || y >= openRow.getBottom())) {
                    closeSwipeMenu(true);
                    consumeGesture = true;
                }
                return consumeGesture;
            case MotionEvent.ACTION_MOVE:
                // Starts only once the finger has moved past the touch slop sideways and more than
                // twice as far sideways as vertically. Example with slop 16: dx 30, dy 10 starts
                // (30 > 16 and 30 > 20); dx 30, dy 20 does not.
                if (!swiping && !consumeGesture && canSwipe()
                        && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > 2 * Math.abs(y - downY)) {
                    beginSwipe();
                }
                if (swiping) {
                    // Moving the finger left raises scrollX. Example: startScroll 0, downX 500, x
                    // 380 gives 120; the result is clamped to 0..maxValue.
                    int scroll = Math.max(0, Math.min(maxValue, startScroll + downX - x));
                    swipeTarget.setScrollX(scroll);
                }
                return swiping || consumeGesture;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = swiping || consumeGesture;
                if (swiping) {
                    swiping = false;
                    // Only a real UP at or past threshold opens the row, and it settles at
                    // threshold even if dragged further; a CANCEL or a shorter drag slides it back
                    // to 0.
                    if (swipeTarget.getScrollX() >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        openRow = swipeRow;
                        openTarget = swipeTarget;
                        settle(swipeRow, swipeTarget, threshold, true);
                    } else {
                        settle(swipeRow, swipeTarget, 0, true);
                    }
                }
                consumeGesture = false;
                return handled;
        }
        return swiping || consumeGesture;
    }

    private void beginSwipe() {
        // Maps the DOWN's adapter position to a visible child; when that row is no longer on
        // screen this MOVE starts no swipe.
        View row = getChildAt(downPos - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        // Another row that is still open is snapped shut at once, so at most one row is open.
        if (openRow != null && openRow != row) {
            closeSwipeMenu(false);
        }
        View target = row.findViewById(R.id.linearlayout_detail);
        swipeRow = row;
        swipeTarget = target != null ? target : row;
        startScroll = swipeTarget.getScrollX();
        // The row being swiped counts as closed until the next UP decides.
        openRow = openTarget = null;
        swiping = true;
        // Keeps ancestors such as a pager from taking over the horizontal gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        long now = SystemClock.uptimeMillis();
        // A synthetic CANCEL ends the base list's own handling of this gesture, dropping the row's
        // pressed state and any pending click or long press.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (stateListener != null) {
            stateListener.onScrollStart(row);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a row is dragged, the swipe logic sees no events at all.
        if (isDragging()) {
            return super.onInterceptTouchEvent(ev);
        }
        // handleSwipe runs first so the DOWN is recorded; the base list still gets every event,
        // and either side may claim the gesture.
        boolean swipe = handleSwipe(ev);
        return super.onInterceptTouchEvent(ev) || swipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            return super.onTouchEvent(ev);
        }
        // A gesture the swipe has claimed never reaches the base list's touch handling.
        if (handleSwipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Slides every row in from dy to its place; the listener hears start now and end after. */
    private void animateRows(int fromDy, final Animation.AnimationListener listener) {
        // Never started on a view; it only serves as the Animation passed to the listener's start
        // and end callbacks.
        final Animation marker = new TranslateAnimation(0, 0, fromDy, 0);
        marker.setDuration(ANIM_DURATION);
        for (int i = 0; i < getChildCount(); i++) {
            Animation anim = new TranslateAnimation(0, 0, fromDy, 0);
            anim.setDuration(ANIM_DURATION);
            getChildAt(i).startAnimation(anim);
        }
        if (listener != null) {
            listener.onAnimationStart(marker);
            // The end is timed by a delayed post of the same duration, not by the row animations,
            // so it fires even when no rows are visible.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd(marker);
                }
            }, ANIM_DURATION);
        }
    }

    private int rowHeight() {
        // Takes the first child past the headers; header count minus first visible position is
        // clamped to 0 once the headers have scrolled away. Example: 2 headers and first visible 0
        // gives child 2; first visible 5 gives child 0. With no laid-out row it falls back to
        // 60dp.
        View row = getChildAt(Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition()));
        return row != null && row.getHeight() > 0 ? row.getHeight() + getDividerHeight()
                : (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** After a row collapsed: the rows move up into its place. */
    public void startListAnimation(Animation.AnimationListener listener) {
        // A positive offset starts every row one row-height lower, so the rows rise into place.
        animateRows(rowHeight(), listener);
    }

    public void animateRemove(Animation.AnimationListener listener) {
        // Same motion as startListAnimation.
        animateRows(rowHeight(), listener);
    }

    /** After a row was inserted: the rows move down to make room. */
    public void animateInsert(Animation.AnimationListener listener) {
        // A negative offset starts the rows one row-height higher, so they drop into place.
        animateRows(-rowHeight(), listener);
    }
}
