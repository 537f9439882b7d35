/*
 * Inflates a vertical title bar with a title, left and right buttons, a divider and a top shadow.
 * Button clicks are forwarded to listeners that may be set at any time. Screen readers traverse
 * title, then right button, then left button. On attach the title gets accessibility focus unless
 * that is turned off. When the font scale differs from the display density, measuring shrinks an
 * ellipsized title step by step toward its unscaled size. Once the title reaches that floor and is
 * still ellipsized, the buttons shrink instead, and the bar re-measures after each step.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.mitara.internal.R;

public class MenuDialogTitleBar extends LinearLayout {


    /**
     * Either listener may be null; the wrapper handlers check at click time.
     */
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private TextView mTitle;
    private ImageView mDivider;
    private TextView mLeftButton;
    private TextView mRightButton;
    private ImageView mTopShadow;
    /**
     * Base sizes in sp taken from the inflated layout. The setters reapply them to undo shrinking,
     * and adjustTextSize treats them as dp to get the floor.
     */
    private float mTitleSize;
    private float mBtnSize;

    /**
     * Read only in onAttachedToWindow.
     */
    private boolean mReqAccessibilityFocusWhenAttach = true;

    public MenuDialogTitleBar(Context context) {
        this(context, null);
    }

    public MenuDialogTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuDialogTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // attachToRoot is true, so v is this view and the lookups search the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.menu_dialog_title_bar, this, true);
        mTopShadow = (ImageView) v.findViewById(R.id.menu_dialog_titlebar_top_shadow);
        mTitle = (TextView) v.findViewById(R.id.title);
        mRightButton = (TextView) v.findViewById(R.id.btn_cancel_right);
        mLeftButton = (TextView) v.findViewById(R.id.btn_cancel_left);
        mDivider = (ImageView) v.findViewById(R.id.titlebar_divider);

        // Wrapping lets the outer listener be null or replaced after construction.
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onClick(v);
                }
            }
        });
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick(v);
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuDialogTitleBar,
                defStyleAttr, 0);
        // Styleable index 0; the divider shows unless the attribute is false.
        showDivider(a.getBoolean(0, true));
        a.recycle();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts px to sp; e.g. 54px with scaledDensity 3 gives 18.
        mTitleSize = mTitle.getTextSize() / metrics.scaledDensity;
        mBtnSize = mRightButton.getTextSize() / metrics.scaledDensity;

        mTitle.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The title is read before the right button.
                info.setTraversalBefore(mRightButton);
            }
        });

        mRightButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalAfter(mTitle);
                info.setTraversalBefore(mLeftButton);
            }
        });
    }

    /**
     * Shrinks textView by 10% per call, never below size taken as dp, which ignores font scale. It
     * returns true only if it changed the size. With density 3, size 18 gives a 54px floor; text
     * at 70.2px steps to 63.18, then 56.86, then 54, and the next call returns false.
     */
    private boolean adjustTextSize(TextView textView, float size) {
        if (textView.getVisibility() == View.GONE) {
            return false;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scaledSize = metrics.density * size; // no scale
        if (textView.getTextSize() <= scaledSize) {
            return false;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Math.max(scaledSize, textView.getTextSize() * 0.9f));
        return true;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // super is not called, so the event gets only these names and no child text from this
        // method.
        event.setClassName(this.getClass().getName());
        event.setPackageName(getContext().getPackageName());
        return false;
    }

    /**
     * Adjust the behavior of requesting accessibility focus when titlebar attached to window.
     *
     * Call it will request accessibility focus if attached, call it after the titlebar attached to
     * window won't request accessibility focus again.
     *
     * Call with false means not to request during mReqAccessibilityFocusWhenAttach is false. If you
     * want to request accessibility focus explicitly, call sendAccessibilityEvent:
     * titleBar.getTitleView().sendAccessibilityEvent(
     *          AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
     *
     * @param request Default true see {@code mReqAccessibilityFocusWhenAttach}
     */
    public void forceRequestAccessibilityFocusWhenAttached(boolean request) {
        // Takes effect only on a later attach.
        mReqAccessibilityFocusWhenAttach = request;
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
     * Measured from the drawable resource, not from the shadow view, so it works whether or not
     * the shadow is shown.
     */
    public int getTopShadowHeight() {
        return getResources().getDrawable(R.drawable.bottom_sheet_title_bar_upper_shadow)
                .getIntrinsicHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach while the flag is true.
        if (mReqAccessibilityFocusWhenAttach) {
            // You can call forceRequestAccessibilityFocusWhenAttached(false) to disable.
            mTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Equal densities mean a font scale of 1, so text is already at its floor.
        if (metrics.density == metrics.scaledDensity) {
            return; // no need to adjust
        }

        boolean needMeasureAgain = false;
        boolean containNoScaledText = false;
        Layout layout = mTitle.getLayout();
        if (layout != null) {
            int line = layout.getLineCount();
            // An ellipsis on the last line means the title is truncated.
            if (line > 0 && layout.getEllipsisCount(line - 1) > 0) {
                // The buttons are only shrunk once the title cannot shrink any further.
                if (adjustTextSize(mTitle, mTitleSize)) {
                    needMeasureAgain = true;
                } else {
                    // The title is at its floor and still truncated, so the buttons shrink
                    // instead.
                    containNoScaledText = true;
                }
            }
        }
        if (containNoScaledText) {
            needMeasureAgain |= adjustTextSize(mLeftButton, mBtnSize);
            needMeasureAgain |= adjustTextSize(mRightButton, mBtnSize);
        }

        if (needMeasureAgain) {
            // Each pass that gets here shrank some text strictly toward a floor, and
            // adjustTextSize returns false once a view is at its floor, so the recursion ends.
            onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setLeftButtonText(int resId) {
        setLeftButtonText(getResources().getString(resId));
    }

    public void setLeftButtonText(CharSequence text) {
        // Resets the button to its base size so a later measure can shrink it afresh for the new
        // text.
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

    public void setRightButtonText(int resId) {
        setRightButtonText(getResources().getString(resId));
    }

    public void setRightButtonText(CharSequence text) {
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBtnSize);
        mRightButton.setText(text);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(CharSequence text) {
        // Same reset as for the buttons, for the title.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
        mTitle.setText(text);
    }

    public void setTitleSingleLine(boolean singleLine) {
        mTitle.setSingleLine(singleLine);
    }

    /**
     * GONE also removes the divider's space from the layout.
     */
    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTopShadow(boolean show) {
        mTopShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
