/*
 * Shows one list row built from child views that onFinishInflate looks up by id, so the row must
 * be inflated from a layout holding those children before bind or any setter runs. bind pushes a
 * whole row state through the single setters in one call. The count, subtitle, alert and progress
 * views switch between VISIBLE and GONE, and getCount hands back the raw count string as last set.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

/**
 * A list item with an icon, a title, an optional subtitle, a count badge, a progress bar
 * and an alert icon.
 */
public class BHMItemView extends RelativeLayout {
    public static final int COUNT_BLUE = 0;
    public static final int COUNT_RED = 1;
    public static final int COUNT_GREY = 2;

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mIcon;
    private TextView mCount;
    private String mCountNum;
    private ProgressBar mProgressBar;
    private ImageView mAlert;
    private View mRootView;

    public BHMItemView(Context context) {
        super(context);
    }

    public BHMItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BHMItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(String title, int iconResId, String countNum, int countBgColor,
                     boolean showProgressBar, boolean showAlert, String subTitle, int leftPadding) {
        setTitle(title);
        // An empty or null subtitle picks bhm_list_view_title_max_width and any other picks the
        // subtitle variant, the same test setSubTitle uses to show or hide the subtitle.
        int maxTitleWidth = getResources().getDimensionPixelOffset(TextUtils.isEmpty(subTitle) ? R.dimen.bhm_list_view_title_max_width
                : R.dimen.bhm_list_view_title_max_width_subtitle_exists);
        setTitleMaxWidth(maxTitleWidth);
        setIcon(iconResId);
        setCount(countNum);
        setCountColor(countBgColor);
        showProgressBar(showProgressBar);
        showAlert(showAlert);
        setSubTitle(subTitle);
        setLeftPadding(leftPadding);
    }

    public final String getCount() {
        return mCountNum;
    }

    /**
     * Returns the text even while the subtitle is hidden, since hiding it keeps the text set
     * earlier.
     */
    public String getSubTitle() {
        return mSubTitle.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRootView = findViewById(mitara.R.id.bhm_item_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (ImageView) findViewById(R.id.icon);
        mCount = (TextView) findViewById(R.id.count);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mSubTitle = (TextView) findViewById(mitara.R.id.subtitle);
        mAlert = (ImageView) findViewById(R.id.alert);
    }

    /**
     * Stores the raw value, null included, for getCount; an empty or null count hides the badge
     * and keeps its old text, e.g. setCount("3") then setCount("") leaves "3" in the hidden view.
     */
    public void setCount(String count) {
        mCountNum = count;
        boolean isCountEmpty = TextUtils.isEmpty(count);
        mCount.setVisibility(isCountEmpty ? GONE : VISIBLE);
        if (!isCountEmpty) {
            mCount.setText(count);
        }
    }


    /**
     * @param bgColor one of COUNT_BLUE, COUNT_RED or COUNT_GREY; other values use blue
     */
    public void setCountColor(int bgColor) {
        int countBgId;
        switch (bgColor) {
            case COUNT_BLUE:
                countBgId = R.drawable.bhm_num_blue;
                break;
            case COUNT_RED:
                countBgId = R.drawable.bhm_num_red;
                break;
            case COUNT_GREY:
                countBgId = R.drawable.bhm_num_grey;
                break;
            // An unknown value such as 5 falls back to the blue background, like COUNT_BLUE.
            default:
                countBgId = R.drawable.bhm_num_blue;
                break;
        }
        mCount.setBackgroundResource(countBgId);
    }

    public void setCountSelected(boolean b) {
        mCount.setSelected(b);
    }

    public void setIcon(int iconResId) {
        // The image becomes the view's background, not its source, so it is drawn to the view's
        // bounds.
        mIcon.setBackgroundResource(iconResId);
    }

    public void setIcon(Drawable icon) {
        mIcon.setBackground(icon);
    }

    public void setLeftPadding(int padding) {
        // Top, right and bottom padding become zero, so layout padding on those sides is lost.
        setPadding(padding, 0, 0, 0);
    }

    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setVisibility(VISIBLE);
            mSubTitle.setText(subTitle);
        } else {
            mSubTitle.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleMaxWidth(int maxWidth) {
        mTitle.setMaxWidth(maxWidth);
    }

    public void setTitleSelected(boolean b) {
        mTitle.setSelected(b);
    }

    public void showAlert(boolean b) {
        mAlert.setVisibility(b ? VISIBLE : GONE);
    }

    public void showProgressBar(boolean b) {
        mProgressBar.setVisibility(b ? VISIBLE : GONE);
    }
}
