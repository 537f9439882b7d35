/*
 * Builds a list row whose right side shows a subtitle, an optional arrow and a slot for one extra
 * view, unless a custom right view replaces them. It also keeps the subtitle from pushing the row
 * wider than it is. limitContainerWidth compares the measured left, middle and right widths with
 * the row width. On overflow it caps the middle at a dimension limit and gives the subtitle the
 * width left after the right side's other parts. It runs once before the first draw and again
 * after each title, summary, icon or subtitle change.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppTextUtils;

public class ListContentItemText extends ListContentItem {

    private ImageView mArrow;
    private TextView mSubtitle;
    private LinearLayout mRightSlotView;

    public ListContentItemText(Context context) {
        this(context, null);
    }

    public ListContentItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItemText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ListContentItemText, defStyle, 0);
        boolean showArrow = a.getBoolean(R.styleable.ListContentItemText_show_arrow, true);
        String subtitle = a.getString(R.styleable.ListContentItemText_subTitle);
        // setArrowVisible dereferences mArrow, so the right-side views must already be located by
        // initRightWidget at this point.
        setArrowVisible(showArrow);
        setSubtitle(subtitle);
        
        // The listener removes itself first, so it acts only once, when measured sizes exist;
        // returning false cancels that draw so the next pass uses the new subtitle width.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                limitContainerWidth();
                return false;
            }
        });
        a.recycle();
    }

    /**
     * Only a GONE arrow gives the subtitle the padding dimension; a visible or invisible arrow
     * gives 0.
     */
    private int getSubtitleRightPadding() {
        return (mArrow.getVisibility() == View.GONE ?
                getResources().getDimensionPixelSize(R.dimen.list_right_text_right_padding) : 0);
    }

    @Override
    protected int getDefaultRightLayout() {
        return R.layout.list_content_right_subtitle_arrow;
    }

    /**
     * With a custom right view this is its measured width. Otherwise it sums subtitle text width,
     * the arrow drawable width unless GONE (an INVISIBLE arrow still counts), margin, flexible
     * space, slot width and subtitle padding.
     */
    @Override
    protected float getRightContentWidth() {
        if (mIsCustomRightView) {
            return mRightContainer.getMeasuredWidth();
        }

        float rightAreaWidth = AppTextUtils.measureTextWidth(mSubtitle);
        int rightPadding = getSubtitleRightPadding();
        Resources res = getResources();

        int arrowWidth = 0;
        if (mArrow.getVisibility() != View.GONE) {
            arrowWidth = res.getDrawable(R.drawable.selector_list_content_item_arrow)
                    .getIntrinsicWidth();
        }

        rightAreaWidth += arrowWidth + res.getDimensionPixelSize(R.dimen.right_container_margin) +
                res.getDimensionPixelSize(R.dimen.flexible_space) +
                mRightSlotView.getMeasuredWidth() + rightPadding;
        return rightAreaWidth;
    }

    public CharSequence getSubTitle() {
        if (mIsCustomRightView) {
            return null;
        }
        return mSubtitle.getText();
    }

    public TextView getSubTitleView() {
        return mSubtitle;
    }

    @Override
    protected void initRightWidget() {
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mRightSlotView = (LinearLayout) findViewById(R.id.rightExpandView);
    }

    /**
     * Returns early for custom views, before the row is measured, or when everything fits.
     * Example: row 1000, left 100, middle 300 under a limit of 400, right 700 with 600 of subtitle
     * text: 1000-100-300=600 is free, minus 100 of non-text parts, so the subtitle's max width
     * becomes 500.
     */
    protected void limitContainerWidth() {
        if (mIsCustomMidView || mIsCustomRightView || rightContainerHasFixedWidth()) {
            return;
        }

        int parentWidth = getMeasuredWidth();
        if (parentWidth <= 0) {
            return;
        }

        float leftWidth = getLeftContentWidth();
        float midWidth = getMidContentWidth();
        float rightWidth = getRightContentWidth();

        if (leftWidth + midWidth + rightWidth <= parentWidth) {
            return;
        }

        int midWidthLimit = getResources()
                .getDimensionPixelSize(R.dimen.item_text_mid_width_limit);

        // With no left content, the middle limit also takes the left icon area's width.
        if (leftWidth == 0) {
            midWidthLimit += getResources().getDimensionPixelSize(R.dimen.left_icon_area_width);
        }

        float spaceRight;
        if (midWidth > midWidthLimit) {
            setMidContainerWidth(midWidthLimit);
            spaceRight = parentWidth - leftWidth - midWidthLimit;
        } else {
            spaceRight = parentWidth - leftWidth - midWidth;
        }

        // Only the subtitle shrinks; the right side's other parts are subtracted from the free
        // space first.
        if (spaceRight > 0 && mSubtitle != null) {
            rightWidth = rightWidth - AppTextUtils.measureTextWidth(mSubtitle);
            rightWidth = rightWidth - getSubtitleRightPadding();
            spaceRight -= rightWidth;
            mSubtitle.setMaxWidth((int) spaceRight);
        }
    }

    @Override
    protected boolean rightContainerHasFixedWidth() {
        // The right container never has a fixed width.
        return false;
    }

    /**
     * Subtitle padding depends on arrow visibility, so it is recomputed on each change.
     */
    public void setArrowVisible(boolean visible) {
        if (mIsCustomRightView) {
            return;
        }
        mArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        setSubtitleRightPadding(getSubtitleRightPadding());
    }

    /**
     * A new icon changes the left width, so both setIcon overloads rebalance the widths.
     */
    @Override
    public void setIcon(int resId) {
        super.setIcon(resId);
        limitContainerWidth();
    }

    @Override
    public void setIcon(Drawable drawable) {
        super.setIcon(drawable);
        limitContainerWidth();
    }

    /**
     * Each call replaces the slot's contents; null hides the slot.
     */
    public void setRightExpandView(View view) {
        if (mIsCustomRightView) {
            return;
        }
        mRightSlotView.removeAllViews();
        if (view == null) {
            if (mRightSlotView.getVisibility() != View.GONE) {
                mRightSlotView.setVisibility(View.GONE);
            }
        } else {
            mRightSlotView.addView(view);
            mRightSlotView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubtitle(int resid) {
        setSubtitle(getContext().getString(resid));
    }

    /**
     * Empty or null text hides the subtitle so it takes no width.
     */
    public void setSubtitle(CharSequence title) {
        if (mIsCustomRightView) {
            return;
        }
        if (mSubtitle != null) {
            mSubtitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            mSubtitle.setText(title);
        }
        limitContainerWidth();
    }

    /**
     * Left, top and bottom padding come from this row, not from the subtitle's current padding.
     */
    public void setSubtitleRightPadding(int rightPadding) {
        mSubtitle.setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
    }

    /**
     * Title and summary alter the middle width, so both setters rebalance; both are ignored with a
     * custom middle view.
     */
    @Override
    public void setSummary(CharSequence summary) {
        if (mIsCustomMidView) {
            return;
        }
        super.setSummary(summary);
        limitContainerWidth();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mIsCustomMidView) {
            return;
        }
        super.setTitle(title);
        limitContainerWidth();
    }

}
