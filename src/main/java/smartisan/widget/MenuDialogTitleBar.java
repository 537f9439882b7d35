/*
 * Title bar for a menu dialog: a title, left and right text buttons, a divider and a top shadow,
 * inflated from one layout. Button clicks go to listeners held in fields, so they can be set or
 * replaced at any time. When the font scale isn't 1, onMeasure shrinks an ellipsized title, then
 * the buttons, in 10% steps toward their scale-1 size and measures again. Setting a title or
 * button text restores the stored size. Accessibility traversal runs title, right button, left
 * button, and the title can take accessibility focus on attach.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuDialogTitleBar extends LinearLayout {

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private ImageView mDivider;
    private TextView mLeftButton;
    private TextView mRightButton;
    private TextView mTitle;
    private ImageView mTopShadow;

    /**
     * Starting sizes in sp, read from the inflated views as pixels divided by scaledDensity; they
     * are the reset size in the setters and, times density, the floor for shrinking.
     */
    private float mBtnSize;
    private float mTitleSize;

    private boolean mReqAccessibilityFocusWhenAttach = true;

    public MenuDialogTitleBar(Context context) {
        this(context, null);
    }

    public MenuDialogTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuDialogTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(context).inflate(R.layout.menu_dialog_title_bar, this, true);

        mTopShadow = (ImageView) root.findViewById(R.id.menu_dialog_titlebar_top_shadow);
        mTitle = (TextView) root.findViewById(R.id.title);
        mRightButton = (TextView) root.findViewById(R.id.btn_cancel_right);
        mLeftButton = (TextView) root.findViewById(R.id.btn_cancel_left);
        mDivider = (ImageView) root.findViewById(R.id.titlebar_divider);

        // A null listener makes the click a no-op.
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRightClickListener != null) {
                    mRightClickListener.onClick(view);
                }
            }
        });
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick(view);
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MenuDialogTitleBar, defStyle, 0);
        boolean showDivider = a.getBoolean(R.styleable.MenuDialogTitleBar_show_divider, true);

        showDivider(showDivider);
        a.recycle();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mTitleSize = mTitle.getTextSize() / metrics.scaledDensity;
        mBtnSize = mRightButton.getTextSize() / metrics.scaledDensity;

        mTitle.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // set the traversal sequence
                    info.setTraversalBefore(mRightButton);
                }
            }
        });

        mRightButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // set the traversal sequence
                    info.setTraversalAfter(mTitle);
                    info.setTraversalBefore(mLeftButton);
                }
            }
        });
    }

    /**
     * Returns false for a GONE view or one already at or below its scale-1 size in pixels.
     * Example: 16 sp, density 3, font scale 1.3 gives 62.4 px against a 48 px floor; calls give
     * 56.16, 50.54, then 45.49 clamped to 48, after which the check fails.
     */
    private boolean adjustTextSize(TextView v, float originalSp) {
        if (v.getVisibility() == View.GONE) {
            return false;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean shouldRemeasure = (v.getTextSize() > (metrics.density * originalSp));
        if (shouldRemeasure) {
            float newSize;
            newSize = v.getTextSize() * 0.9f;
            newSize = newSize < (originalSp * metrics.density) ?
                    originalSp * metrics.density : newSize;
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
        return shouldRemeasure;

    }

    /**
     * super isn't called, so neither this bar nor its children add text; the event carries only
     * this class and package name.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // keep the whole menu dialog from being announced
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
        return false;
    }

    /**
     * Whether the title sends an accessibility focus event when attached; true by default.
     */
    public void forceRequestAccessibilityFocusWhenAttached(boolean force) {
        mReqAccessibilityFocusWhenAttach = force;
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    /**
     * Read from the drawable, so the height is returned whether or not the shadow is shown.
     */
    public int getTopShadowHeight() {
        Resources res = getResources();
        return res.getDrawable(R.drawable.bottom_sheet_title_bar_upper_shadow).getIntrinsicHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is read only here, so forceRequestAccessibilityFocusWhenAttached must be called
        // before attach to take effect.
        if (mReqAccessibilityFocusWhenAttach) {
            mTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.density == dm.scaledDensity) { // fontScale is 1.0
            return;
        }

        // Buttons shrink only when the title's last line is ellipsized and the title can't shrink
        // further.
        boolean isAdjustAll = false;
        boolean shouldRemeasure = false;
        Layout layout = mTitle.getLayout();
        if (layout != null) {
            int count = layout.getLineCount();
            if (count > 0 && layout.getEllipsisCount(count - 1) > 0) {
                // ellipsized
                shouldRemeasure = adjustTextSize(mTitle, mTitleSize);
                isAdjustAll = !shouldRemeasure;
            }
        }
        if (isAdjustAll) {
            // adjustTextSize sits left of || so it runs for both buttons even when remeasure is
            // already requested; swapping the operands would skip it.
            shouldRemeasure = adjustTextSize(mLeftButton, mBtnSize) || shouldRemeasure;
            shouldRemeasure = adjustTextSize(mRightButton, mBtnSize) || shouldRemeasure;
        }
        // Recursion ends because each step moves a size toward its floor; it stops once the title
        // isn't ellipsized or every size is at its floor.
        if (shouldRemeasure) {
            onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setLeftButtonText(int res) {
        setLeftButtonText(getResources().getString(res));
    }

    /**
     * Setting the size in sp reapplies the font scale, undoing any earlier shrink.
     */
    public void setLeftButtonText(CharSequence text) {
        // same size. "left" and "right" should be same size
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBtnSize);
        mLeftButton.setText(text);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        mLeftClickListener = listener;
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        mRightClickListener = listener;
    }

    public void setRightButtonText(int res) {
        setRightButtonText(getResources().getString(res));
    }

    public void setRightButtonText(CharSequence text) {
        // same size. "left" and "right" should be same size
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBtnSize);
        mRightButton.setText(text);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setTitle(int res) {
        setTitle(getResources().getString(res));
    }

    /**
     * Each new title starts at full size; onMeasure shrinks it again if needed.
     */
    public void setTitle(CharSequence text) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
        mTitle.setText(text);
    }

    public void setTitleSingleLine(boolean singleLine) {
        mTitle.setSingleLine(singleLine);
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTopShadow(boolean show) {
        mTopShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
