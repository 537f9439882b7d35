/*
 * startScroll converts a content Y into this view's coordinates and sets mAutoScrollVelocity from
 * how far the point lies past the padded edge. mAutoScroll then scrolls by that velocity every
 * AUTO_SCROLL_DELAY ms, advances mLastY by the same amount and has the content update the
 * selection there. setContentView must come before any startScroll call.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.mitara.internal.R;

/**
 * Scroll view holding the candidate chips. It shows at most three chip rows and
 * scrolls by itself while a selection is dragged past its top or bottom edge.
 */
public class CandidateScrollView extends BaseCandidateScrollView implements BaseCandidateContent.AutoScroller {
    private static final long AUTO_SCROLL_DELAY = 25;

    private BaseCandidateContent mContentView;
    // height of one chip row
    private int mChipHeight;
    private int mAutoScrollVelocity = 0;
    private int mLastY = 0;
    protected OverScroller mScroller;

    private Runnable mAutoScroll = new Runnable() {// used for auto scroll the list
        @Override
        public void run() {
            // With a zero velocity the runnable neither scrolls nor reposts, so stopScroll ends
            // the loop.
            if (mAutoScrollVelocity != 0) {
                scrollBy(0, mAutoScrollVelocity);
                mLastY += mAutoScrollVelocity;
                mContentView.updateSelection(mLastY);
                postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }
    };

    public CandidateScrollView(Context context) {
        this(context, null);
    }

    public CandidateScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private int contentViewYToScrollViewY(int y) {
        return y - getScrollY() + mContentView.getTop();
    }

    private void init() {
        mChipHeight = mContext.getResources().getDimensionPixelSize(R.dimen.chip_row_height_edit);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mScroller = new OverScroller(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = getChildAt(0).getMeasuredHeight();
        // Counts whole chip rows in the content and cuts any rows beyond three from the height.
        // Example: 40-pixel rows and a 210-pixel content give 5 rows and a height of 210 - 2 * 40
        // = 130. With three rows or fewer, super's size stays and touch is ignored.
        int diff = measuredHeight / mChipHeight;
        if (diff > 3) {
            setEnabled(true);
            setMeasuredDimension(width, measuredHeight - (diff - 3) * mChipHeight);
        } else {
            setEnabled(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {// don't handle touch event if the list is disable
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setContentView(BaseCandidateContent contentView) {
        mContentView = contentView;
    }

    @Override
    public void startScroll(int contentViewY) {
        int y = contentViewYToScrollViewY(contentViewY);
        int topLimit = mPaddingTop;
        int bottomLimit = getHeight() - mPaddingTop;
        if (y < topLimit && getScrollY() > 0) {
            // A runnable is posted only when scrolling was stopped or running the other way.
            // Otherwise the running loop simply picks up the new velocity.
            if (mAutoScrollVelocity >= 0) {
                removeCallbacks(mAutoScroll);
                postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
            }
            int diff = topLimit - y;
            // Velocity grows with the square of the distance and is negative for upward scrolling.
            // Example: 100 pixels past the edge gives -10000 / 950 = -10 pixels per tick.
            mAutoScrollVelocity = (y - topLimit) * diff / (1000 - diff / 2);
        } else if (y > bottomLimit && getScrollY() < getScrollRange()) {
            if (mAutoScrollVelocity <= 0) {
                removeCallbacks(mAutoScroll);
                postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
            }
            int diff = y - bottomLimit;
            mAutoScrollVelocity = diff * diff / (1000 - diff / 2);
        } else {
            // Inside the band, auto scrolling stops and the selection follows the touch directly.
            mAutoScrollVelocity = 0;
            mLastY = contentViewY;
            mContentView.updateSelection(contentViewY);
        }
    }

    @Override
    public void stopScroll() {
        mAutoScrollVelocity = 0;
    }

}
