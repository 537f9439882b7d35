/*
 * Hosts the notes list and adds pull-to-refresh on top of it. dispatchTouchEvent drives a
 * three-state machine: a down on an allowed list enters DETECTING, the gesture listener moves to
 * DETECTED once the finger has dragged down past the touch slop, and onInterceptTouchEvent then
 * takes the gesture from the list. While pulling, the drag is damped and applied as the header
 * row's top padding, which also positions the refresh indicator. On release the header either
 * settles open and reports onRefreshStart, or slides back out of sight. refreshList later closes
 * it and reports onRefreshEnd, and all of this needs onFinishInflate to have bound the children
 * and built the header first.
 */
package com.mitara.notes.v2.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mitara.notes.base.R;
import com.mitara.notes.sync.SyncPermissionHelper;
import com.mitara.notes.sync.SyncRefreshHeaderView;
import com.mitara.notes.sync.SyncRefreshView;
import com.mitara.notes.utils.NotesHelper;

public class ListFragmentView extends FrameLayout implements ListPage {
    /**
     * IDLE ignores gestures, DETECTING feeds them to the detector to judge direction, and DETECTED
     * also intercepts them from the list.
     */
    private enum TouchState {
        IDLE,
        DETECTING,
        DETECTED
    }

    private Context context;
    private NotesListView listView;
    private SyncRefreshView refreshView;
    private LinearLayout shareView;

    private SyncRefreshHeaderView headerView;
    /**
     * Measured height of the header row in pixels; a top padding of minus this value hides it
     * fully.
     */
    private int headerHeight;
    private ViewConfiguration viewConfiguration;
    /**
     * Animation-clock time at which the header finished opening, used by refreshList to keep it
     * open for a minimum time.
     */
    private long lastRefreshTime = 0;
    /**
     * Set when a release starts a refresh and cleared only after the closing animation ends, so
     * canStartPull refuses new pulls during the whole cycle.
     */
    private boolean refreshing = false;
    private TouchState touchState = TouchState.IDLE;
    private GestureDetector gestureDetector;

    public ListFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
        viewConfiguration = ViewConfiguration.get(context);
    }

    /**
     * Closes the header once the data is back, but never sooner than 1500 ms after it opened; does
     * nothing when no refresh is running.
     */
    @Override
    public void refreshList() {
        if (refreshing) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Example: opened at 1000 and now 1600 gives 1500 - 600 = 900 ms of delay; more than
            // 1500 ms elapsed gives a negative value, clamped to 0.
            long old = 1500 - (now - lastRefreshTime);
            old = old <= 0 ? 0 : old;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeRefresh();
                }
            }, old);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child sees the event, so the state is updated even while the list is
        // consuming the gesture.
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (canStartPull()) {
                    // Clears the refreshed mark that completeRefresh left on the indicator from
                    // the previous cycle.
                    refreshView.setRefreshed(false);
                    setStateDetecting();
                }
                break;
            // Lifting any finger ends the pull, and a drag that got past detection is settled by
            // releasePull before the state returns to IDLE.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TouchState.DETECTED) {
                    releasePull();
                }
                setStateIdle();
                break;
        }
        // The detector sees only gestures that began in an allowed state, so its e1 is always the
        // down that started the pull.
        if (touchState != TouchState.IDLE) {
            gestureDetector.onTouchEvent(ev);
        }
        // Events still reach the children; once interception begins they go to this view instead
        // of the list.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Becomes true only after the gesture listener has confirmed a downward pull, which lets
        // taps and horizontal swipes stay with the list.
        return touchState == TouchState.DETECTED ? true : false;
    }

    @Override
    public NotesListView getListView() {
        return listView;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // deltaY is the total vertical travel since the down; an upward or sideways first
            // scroll stays under the slop and drops the state to IDLE, so the rest of that gesture
            // is ignored.
            if (touchState == TouchState.DETECTING) {
                int deltaY = (int) (e2.getY() - e1.getY());
                if (deltaY < viewConfiguration.getScaledTouchSlop()) {
                    cancelPull();
                    return true;
                } else {
                    touchState = TouchState.DETECTED;
                }
            }
            // distanceY is the previous position minus the current one, so its negation is the
            // downward movement in this step.
            float finalDistanceY = dampPullDistance(-distanceY);
            setSyncHeaderTopPadding((int) finalDistanceY);
            return true;
        }

    };

    /**
     * Adds a step to the current top padding with resistance that grows as the header opens;
     * upward steps and padding under 25 px are applied unscaled, so a closed header (negative
     * padding) follows the finger exactly.
     */
    private int dampPullDistance(float distanceY) {
        int paddingTop = headerView.getPaddingTop();
        if (distanceY < 0 || paddingTop < 25) {
            return paddingTop + (int)distanceY;
        } else {
            // Example: padding 80 and a 10 px step use factor 2.0 and give 85; at 150 px or more
            // the factor stays 3.
            float factor = 3f;
            if (paddingTop < 70) {
                factor = 1.5f;
            } else if (paddingTop < 100) {
                factor = 2.0f;
            } else if (paddingTop < 150) {
                factor = 2.5f;
            }
            return paddingTop + (int) (distanceY / factor);
        }
    }

    /**
     * Every frame goes through setSyncHeaderTopPadding, so the indicator stays centred while the
     * header animates.
     */
    private Animator createPaddingAnimator(int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setSyncHeaderTopPadding(value);
            }
        });
        return animator;
    }

    private void initHeaderView(Context context) {
        // Inflated without a parent, so it has no layout params yet and must be measured by hand
        // before its height is known.
        headerView = (SyncRefreshHeaderView)LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, false);
        measureChild(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Starts hidden above the list by exactly its own height.
        headerView.setPadding(0, headerHeight * -1, 0, 0);
        headerView.invalidate();
        headerView.setVisibility(View.INVISIBLE);
        // Added as a non-selectable header, which makes it list position 0; canStartPull relies on
        // this when it checks getFirstVisiblePosition.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * Measures a detached view: width gets an unconstrained spec from a zero parent spec, and
     * height is exact only for a positive layout height, otherwise unspecified so the view takes
     * its natural height.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int itemWidth = getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int itemHeight;
        if (lpHeight > 0) {
            itemHeight = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            itemHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(itemWidth, itemHeight);
    }

    private void cancelPull() {
        setStateIdle();
    }

    private void setStateIdle() {
        touchState = TouchState.IDLE;
    }

    private void setStateDetecting() {
        touchState = TouchState.DETECTING;
    }

    /**
     * Common conditions: list scrolled to its top, no long-pressed item, not filtering, no refresh
     * running and the indicator icon ready. Holding sync permission also requires a cloud login.
     */
    private boolean canStartPull() {
        SyncPermissionHelper syncPermission = new SyncPermissionHelper();

        if (!syncPermission.hasPermission(getContext())) {
            return listView.getFirstVisiblePosition() == 0
                    && !listView.isItemLongPressed()
                    && !listView.isFilterMode()
                    && !refreshing
                    && refreshView.isIconReady();
        } else {
            return isSyncAllowed()
                    && listView.getFirstVisiblePosition() == 0
                    && !listView.isItemLongPressed()
                    && !listView.isFilterMode()
                    && !refreshing
                    && refreshView.isIconReady();
        }
    }

    private void releasePull() {
        // Past the offset, the header animates to zero padding (fully shown) in 200 ms and the
        // refresh begins when that animation ends.
        if (refreshView.isPastRefreshOffset()) {
            refreshing = true;
            Animator animator = createPaddingAnimator(headerView.getPaddingTop(), 0, 200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showHeader();
                    lastRefreshTime = AnimationUtils.currentAnimationTimeMillis();
                    if (refreshListener != null) {
                        refreshListener.onRefreshStart();
                    }
                }
            });
            animator.start();
        } else {
            int startPadding = headerView.getPaddingTop();
            int endPadding = headerHeight * -1;
            // Duration is one millisecond per visible pixel. Example: padding 40 with a 120 px
            // header gives 160 ms, and a header already above its hidden position gives 0.
            int animationDuration = headerView.getPaddingTop() + headerHeight;
            animationDuration = animationDuration > 0 ? animationDuration : 0;
            Animator animator = createPaddingAnimator(startPadding, endPadding, animationDuration);
            animator.start();
        }
    }

    private void clearRefreshing() {
        refreshing = false;
    }

    private void completeRefresh() {
        showRefreshView();
        refreshView.setRefreshed(true);
        int startPadding = headerView.getPaddingTop();
        // Collapses back to the hidden padding in 300 ms; refreshing stays true until the end
        // callback.
        Animator animator = createPaddingAnimator(startPadding, headerHeight * -1, 300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearRefreshing();
                if (refreshListener != null) {
                    refreshListener.onRefreshEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Swaps the header's animated icon for the refresh indicator; showHeader does the reverse.
     */
    private void showRefreshView() {
        headerView.setVisibility(View.INVISIBLE);
        headerView.clearIconAnimation();

        refreshView.setVisibility(View.VISIBLE);
    }

    private boolean isSyncAllowed() {
        return NotesHelper.isCloudLoggedIn();
    }


    private void showHeader() {
        headerView.setVisibility(View.VISIBLE);
        headerView.startIconAnimation();
        refreshView.setVisibility(View.GONE);
    }

    private void setSyncHeaderTopPadding(int topPadding) {
        headerView.setPadding(0, topPadding, 0, 0);
        // The first two terms give the exposed height of the header strip, since the bottom
        // padding was just set to 0; the indicator is offset to the middle of that strip.
        int moveYTo = headerHeight
                + headerView.getPaddingTop() + headerView.getPaddingBottom();
        int refreshViewHeight = refreshView.getHeight();
        // Example: a 120 px header at padding -40 exposes 80 px; a 40 px indicator gets an offset
        // of (80 - 40) / 2 = 20.
        refreshView.setOffsetY((moveYTo - refreshViewHeight) / 2);
    }

    /**
     * Children exist only after inflation, so lookups and header setup happen here; initHeaderView
     * needs listView already bound.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (NotesListView)this.findViewById(R.id.listview_notes);
        refreshView = (SyncRefreshView)findViewById(R.id.pull_to_refresh_head);
        shareView = (LinearLayout)findViewById(R.id.weibo_body_view);
        initHeaderView(context);
    }

    /**
     * Receives start and end of each refresh cycle; may be null, and both callbacks check for
     * that.
     */
    private RefreshListener refreshListener;

    @Override
    public void setOnRefreshListener(RefreshListener l) {
        this.refreshListener = l;
    }

    @Override
    public ListFragmentView getListFragmentView() {
        return this;
    }

    public ViewGroup getShareView() {
        return shareView;
    }
}
