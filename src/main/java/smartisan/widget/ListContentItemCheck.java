/*
 * The right side is either a custom layout holding an ImageView with id item_check, or a plain
 * ImageView added in code. initRightWidget finds or makes it while the parent constructor runs.
 * This constructor then sets the check image, from selectedIcon or else check_box_on, and starts
 * the row unchecked.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/** A settings row with a check mark on the right, shown while the row is checked. */
public class ListContentItemCheck extends ListContentItem implements Checkable {

    /**
     * Has no initializer, so the value initRightWidget sets from the parent constructor survives;
     * an initializer would run later and overwrite it.
     */
    private ImageView mCheckView;
    private boolean mChecked;

    public ListContentItemCheck(Context context) {
        this(context, null);
    }

    public ListContentItemCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItemCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListContentItemCheck, defStyle, 0);
        Drawable icon = a.getDrawable(R.styleable.ListContentItemCheck_selectedIcon);
        a.recycle();
        // Null when a custom right layout has no item_check view; the row still tracks mChecked,
        // only without a mark.
        if (mCheckView != null) {
            mCheckView.setImageDrawable(icon != null ? icon : context.getDrawable(R.drawable.check_box_on));
        }
        setChecked(false);
    }

    @Override
    protected int getDefaultRightLayout() {
        // No layout is inflated by default; initRightWidget builds the view in code instead.
        return 0;
    }

    @Override
    protected void initRightWidget() {
        if (mIsCustomRightView) {
            mCheckView = (ImageView) mRightContainer.findViewById(R.id.item_check);
            return;
        }
        mCheckView = new ImageView(getContext());
        mCheckView.setId(R.id.item_check);
        mRightContainer.addView(mCheckView);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mCheckView != null) {
            // INVISIBLE rather than GONE, so the right side keeps the same width whether checked
            // or not.
            mCheckView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
