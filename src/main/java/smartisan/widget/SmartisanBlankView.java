/*
 * An empty-state panel that inflates an image, a primary and a secondary hint, and an action
 * button, then adjusts them from XML attributes. The blankStyle attribute picks one of three
 * layouts: NORMAL keeps the large icon, SMALL shrinks the icon, and WITH_ACTION also shows the
 * action button. Callers reach the child views through the getters to change them later.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartisanBlankView extends LinearLayout {

    private static final int NORMAL = 0;
    private static final int SMALL = 1;
    private static final int WITH_ACTION = 2;

    private ImageView mImageView;
    private TextView mPrimaryHintView;
    private TextView mSecondaryHintView;
    private TextView mActionButton;

    public SmartisanBlankView(Context context) {
        this(context, null);
    }

    public SmartisanBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartisanBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.blank_view, this, true);
        setOrientation(VERTICAL);

        mImageView = (ImageView) layout.findViewById(R.id.empty_image);
        mPrimaryHintView = (TextView) layout.findViewById(R.id.empty_primary_hint);
        mSecondaryHintView = (TextView) layout.findViewById(R.id.empty_secondary_hint);
        mActionButton = (TextView) layout.findViewById(R.id.empty_action_btn);

        // defStyleAttr is not passed to this lookup, so values come only from the XML and any
        // style it names.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartisanBlankView);
        try {
            String primaryHintText = ta.getString(R.styleable.SmartisanBlankView_primaryHint);
            // Empty or missing hint text leaves whatever the inflated layout already shows.
            if (!TextUtils.isEmpty(primaryHintText)) {
                mPrimaryHintView.setText(primaryHintText);
            }
            String secondaryHintText = ta.getString(R.styleable.SmartisanBlankView_secondaryHint);
            if (!TextUtils.isEmpty(secondaryHintText)) {
                mSecondaryHintView.setText(secondaryHintText);
            }
            int style = ta.getInt(R.styleable.SmartisanBlankView_blankStyle, NORMAL);
            if (style == SMALL || style == WITH_ACTION) {
                // The cast needs the image to be a direct child of a LinearLayout in blank_view;
                // the action style also drops the image's top margin.
                LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
                layoutParams.width = context.getResources().
                        getDimensionPixelOffset(R.dimen.small_blank_image_size);
                layoutParams.height = context.getResources().
                        getDimensionPixelOffset(R.dimen.small_blank_image_size);
                if (style == WITH_ACTION) {
                    layoutParams.topMargin = 0;
                }
                mImageView.setLayoutParams(layoutParams);
            }
            // The default icon follows the style: large for NORMAL, small for SMALL and
            // WITH_ACTION; an emptyDrawable attribute overrides it.
            int defaultDrawableRes = style == NORMAL ? R.drawable.blank_icon_large : R.drawable.blank_icon_small;
            int emptyDrawableRes = ta.getResourceId(R.styleable.SmartisanBlankView_emptyDrawable, defaultDrawableRes);
            if (emptyDrawableRes >= 0) {
                mImageView.setImageResource(emptyDrawableRes);
            }
            // Only the non-action branch uses this margin, placing it below the secondary hint.
            int verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.blank_view_vertical_margin);
            if (style == WITH_ACTION) {
                // The action button is shown only for WITH_ACTION and sits flush with the bottom,
                // with no extra margin.
                mActionButton.setVisibility(View.VISIBLE);
                LayoutParams lp = (LayoutParams) mActionButton.getLayoutParams();
                lp.bottomMargin = 0;
                mActionButton.setLayoutParams(lp);
                // -1 marks an absent attribute, in which case the layout's own background is kept.
                int actionBackgroundRes = ta.getResourceId(R.styleable.SmartisanBlankView_emptyActionBackground, -1);
                if (actionBackgroundRes >= 0) {
                    mActionButton.setBackgroundResource(actionBackgroundRes);
                }
            } else {
                LayoutParams lp = (LayoutParams) mSecondaryHintView.getLayoutParams();
                lp.bottomMargin = verticalMargin;
                mSecondaryHintView.setLayoutParams(lp);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup or cast throws.
            ta.recycle();
        }
    }

    public TextView getActionButton() {
        return mActionButton;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getPrimaryHintView() {
        return mPrimaryHintView;
    }

    public TextView getSecondaryHintView() {
        return mSecondaryHintView;
    }
}
