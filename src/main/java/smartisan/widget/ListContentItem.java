/*
 * The constructor inflates the row frame and picks the middle and right layouts: a custom layout
 * from the attributes, or else the subclass defaults. It inflates those layouts into their
 * containers, finds the title and summary, and lets the subclass set up its right widget. It then
 * applies the icon, title, summary, background and clickable attributes. The subclass hooks run
 * from this constructor, before the subclass's field initializers and constructor body. The width
 * helpers let subclasses size the middle part from the containers' measured widths.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: an optional icon on the left, title and summary in the middle, and a widget on
 * the right that the subclass supplies (layout from getDefaultRightLayout, views found in
 * initRightWidget). A layout given as customMidView / customRightView replaces the default part.
 */
public abstract class ListContentItem extends LinearLayout {

    protected ViewGroup mLeftContainer;
    protected ViewGroup mMidContainer;
    protected ViewGroup mRightContainer;
    protected ImageView mIcon;
    protected TextView mTitle;
    protected TextView mSummary;
    protected boolean mIsCustomMidView;
    protected boolean mIsCustomRightView;

    public ListContentItem(Context context) {
        this(context, null);
    }

    public ListContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set, the frame's children go directly inside this LinearLayout.
        inflater.inflate(R.layout.list_content_item_layout, this, true);
        mLeftContainer = (ViewGroup) findViewById(R.id.left_container);
        mMidContainer = (ViewGroup) findViewById(R.id.mid_container);
        mRightContainer = (ViewGroup) findViewById(R.id.right_container);
        mIcon = (ImageView) findViewById(R.id.left_icon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListContentItem, defStyle, 0);
        // A resource id of 0 means the attribute is absent.
        int midLayout = a.getResourceId(R.styleable.ListContentItem_customMidView, 0);
        int rightLayout = a.getResourceId(R.styleable.ListContentItem_customRightView, 0);
        mIsCustomMidView = midLayout != 0;
        mIsCustomRightView = rightLayout != 0;
        if (!mIsCustomMidView) {
            midLayout = getDefaultMidLayout();
        }
        if (!mIsCustomRightView) {
            rightLayout = getDefaultRightLayout();
        }
        // A default of 0 means no layout, so that container stays empty.
        if (midLayout != 0) {
            inflater.inflate(midLayout, mMidContainer, true);
        }
        if (rightLayout != 0) {
            inflater.inflate(rightLayout, mRightContainer, true);
        }
        // Looked up after both inflations, so custom layouts may supply these ids. If a layout
        // lacks them, the field is null and the title and summary setters do nothing.
        mTitle = (TextView) findViewById(R.id.item_title);
        mSummary = (TextView) findViewById(R.id.item_summary);
        // Runs before the attribute setters below, so the right widget already exists when they
        // run.
        initRightWidget();

        // A missing icon attribute gives null, which hides the left container.
        setIcon(a.getDrawable(R.styleable.ListContentItem_smtIcon));
        setTitle(a.getText(R.styleable.ListContentItem_smtTitle));
        setSummary(a.getText(R.styleable.ListContentItem_smtSummary));
        // The default of 0 is a single row.
        setBackgroundStyle(a.getInt(R.styleable.ListContentItem_backgroundStyle, 0));
        // Rows are pressable unless isPressable is set to false.
        setClickable(a.getBoolean(R.styleable.ListContentItem_isPressable, true));
        a.recycle();
    }

    /** 0 single, 1 top, 2 middle, 3 bottom: the row's place in its group picks the background. */
    public void setBackgroundStyle(int style) {
        int[] bgs = {R.drawable.list_content_item_single_shadow, R.drawable.list_content_item_top_shadow,
                R.drawable.list_content_item_middle_shadow, R.drawable.list_content_item_bottom_shadow};
        // Out-of-range styles are clamped: -1 becomes single and 7 becomes bottom.
        setBackgroundResource(bgs[Math.max(0, Math.min(style, bgs.length - 1))]);
    }

    protected int getDefaultMidLayout() {
        return R.layout.list_content_mid_primary_2line;
    }

    protected abstract int getDefaultRightLayout();

    protected abstract void initRightWidget();

    protected boolean rightContainerHasFixedWidth() {
        // Only an explicit positive pixel width counts; MATCH_PARENT and WRAP_CONTENT are negative
        // constants.
        return mRightContainer.getLayoutParams() != null && mRightContainer.getLayoutParams().width > 0;
    }

    protected float getLeftContentWidth() {
        // A hidden left container counts as 0 wide, even if it keeps a measured width from before.
        return mLeftContainer.getVisibility() == View.GONE ? 0 : mLeftContainer.getMeasuredWidth();
    }

    protected float getMidContentWidth() {
        // Measured widths are valid only after a measure pass; before one they are 0.
        return mMidContainer.getMeasuredWidth();
    }

    protected float getRightContentWidth() {
        return mRightContainer.getMeasuredWidth();
    }

    protected void setMidContainerWidth(int width) {
        ViewGroup.LayoutParams lp = mMidContainer.getLayoutParams();
        // Relies on the layout params the container got when it was inflated into the frame.
        lp.width = width;
        mMidContainer.setLayoutParams(lp);
    }

    public void setMidContentPaddingLeft(int paddingLeft) {
        mMidContainer.setPadding(paddingLeft, mMidContainer.getPaddingTop(),
                mMidContainer.getPaddingRight(), mMidContainer.getPaddingBottom());
    }

    public void setIcon(int resId) {
        // Resource 0 clears the icon and hides the left container.
        setIcon(resId == 0 ? null : getContext().getDrawable(resId));
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        mLeftContainer.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public CharSequence getTitle() {
        return mTitle == null ? null : mTitle.getText();
    }

    public void setSummary(int resId) {
        setSummary(getContext().getText(resId));
    }

    public void setSummary(CharSequence summary) {
        if (mSummary != null) {
            mSummary.setText(summary);
            // A null or empty summary collapses its line, so the title stands alone.
            mSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
    }

    public ViewGroup getRightContainer() {
        return mRightContainer;
    }
}
