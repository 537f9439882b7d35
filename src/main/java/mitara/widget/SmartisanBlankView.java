/*
 * Vertical placeholder made of an image, a primary and a secondary hint, and an action button,
 * inflated from a layout. A type attribute chooses among three layouts. NORMAL keeps the large
 * image, SMALL shrinks it, and WITH_ACTION shrinks it, removes its top margin and shows the action
 * button. The getters expose the child views so callers can set text, images and click handlers
 * after construction.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class SmartisanBlankView extends LinearLayout {
    private TextView mSecondaryHintView;
    private TextView mPrimaryHintView;
    private ImageView mImageView;
    private TextView mActionButton;

    private static final int NORMAL = 0;
    private static final int SMALL = 1;
    private static final int WITH_ACTION = 2;

    public SmartisanBlankView(Context context) {
        this(context, null);
    }

    public SmartisanBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartisanBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View blankView = inflater.inflate(R.layout.blank_view, this, true);
        setOrientation(VERTICAL);
        mImageView = (ImageView) blankView.findViewById(R.id.empty_image);
        mPrimaryHintView = (TextView) blankView.findViewById(R.id.empty_primary_hint);
        mSecondaryHintView = (TextView) blankView.findViewById(R.id.empty_secondary_hint);
        mActionButton = (TextView) blankView.findViewById(R.id.empty_action_btn);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SmartisanBlankView);
        // The finally block recycles the array even if a cast or resource lookup below throws.
        try {
            String primaryHint = array.getString(1);
            // A missing hint attribute gives null, which leaves the text from the inflated layout
            // in place.
            if (!TextUtils.isEmpty(primaryHint)) {
                mPrimaryHintView.setText(primaryHint);
            }
            String secondaryHint = array.getString(2);
            if (!TextUtils.isEmpty(secondaryHint)) {
                mSecondaryHintView.setText(secondaryHint);
            }
            int type = array.getInt(0, NORMAL);

            if (type == SMALL || type == WITH_ACTION) {
                LinearLayout.LayoutParams lps = (LayoutParams) mImageView.getLayoutParams();
                lps.width = context.getResources().getDimensionPixelOffset(R.dimen.small_blank_image_size);
                lps.height = context.getResources().getDimensionPixelOffset(R.dimen.small_blank_image_size);
                if (type == WITH_ACTION) {
                    lps.topMargin = 0;
                }
                mImageView.setLayoutParams(lps);
            }

            // Any type other than NORMAL gets the small icon by default. For example, type 3 gets
            // blank_icon_small but keeps the full-size image dimensions and the hint bottom
            // margin, because the other checks test SMALL and WITH_ACTION explicitly.
            int imageId = array.getResourceId(3, type == NORMAL ?
                    R.drawable.blank_icon_large : R.drawable.blank_icon_small);
            if (imageId >= 0) {
                mImageView.setImageResource(imageId);
            }
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.blank_view_vertical_margin);
            // In the WITH_ACTION case the button gets a zero bottom margin and the secondary hint
            // is left as inflated. In every other case the secondary hint gets
            // blank_view_vertical_margin as its bottom margin.
            if (type == WITH_ACTION) {
                mActionButton.setVisibility(VISIBLE);
                LinearLayout.LayoutParams actionBtnLps = (LayoutParams) mActionButton.getLayoutParams();
                actionBtnLps.bottomMargin = 0;
                mActionButton.setLayoutParams(actionBtnLps);
                // A background is applied only when the attribute names a resource; the default -1
                // keeps the layout's background.
                int actionBtnBg = array.getResourceId(4, -1);
                if (actionBtnBg >= 0) {
                    mActionButton.setBackgroundResource(actionBtnBg);
                }
            } else {
                LinearLayout.LayoutParams hintLps = (LayoutParams) mSecondaryHintView.getLayoutParams();
                hintLps.bottomMargin = margin;
                mSecondaryHintView.setLayoutParams(hintLps);
            }
        } finally {
            array.recycle();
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
