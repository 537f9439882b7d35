/*
 * A row or button that shows an icon, a title, an optional subtitle, a count badge, a progress bar
 * and an alert icon. onFinishInflate looks up each child by id once the XML layout is inflated,
 * and every setter writes straight to those child views. So the view must come from a layout that
 * holds those ids, and the setters only work after inflation has finished. bind fills every part
 * in one call, while the single setters let callers change one part later.
 */
package smartisan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * UI样式为图标/标题/二级标题/数字气泡/错误提示 组合的列表样式(或按钮).
 */
public class BHMItemView extends RelativeLayout {

    /* 注意UI与数字下标的对应性 参见setCountColor()实现 */
    public final static int COUNT_BLUE = 0x0;
    public final static int COUNT_RED  = 0x1;
    public final static int COUNT_GREY = 0x2;

    private ImageView mAlert;
    private ImageView mIcon;
    private ProgressBar mProgressBar;
    private View mRootView;
    private TextView mTitle;
    private TextView mCount;
    private TextView mSubTitle;

    /**
     * Keeps the last value given to setCount, including null or an empty string, even while the
     * badge is hidden.
     */
    private String mCountNum;

    public BHMItemView(Context context) {
        super(context);
    }

    public BHMItemView(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
    }

    public BHMItemView(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls each setter in turn, so every part of the row is overwritten, and leftPadding replaces
     * all four paddings with (leftPadding, 0, 0, 0).
     */
    public void bind(String text, int resId, String number, int countColor,
                     boolean hasProgressBar, boolean hasAlert, String subTitle,
                     int leftPadding) {
        setTitle(text);
        // The title's max width depends on the subtitle: a null or empty subTitle picks
        // bhm_list_view_title_max_width, and any other text picks the _subtitle_exists dimension.
        setTitleMaxWidth(getResources().getDimensionPixelOffset(
                TextUtils.isEmpty(subTitle) ?
                        R.dimen.bhm_list_view_title_max_width :
                        R.dimen.bhm_list_view_title_max_width_subtitle_exists));
        setIcon(resId);
        setCount(number);
        setCountColor(countColor);
        showProgressBar(hasProgressBar);
        showAlert(hasAlert);
        setSubTitle(subTitle);
        setLeftPadding(leftPadding);
    }

    public final String getCount() {
        return this.mCountNum;
    }

    /**
     * Reads the view's current text, which setSubTitle does not clear when it hides the view, so
     * after setSubTitle("") this still returns the earlier subtitle.
     */
    public String getSubTitle() {
        return this.mSubTitle.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mRootView = this.findViewById(R.id.bhm_item_layout);
        this.mTitle = (TextView) this.findViewById(R.id.title);
        this.mIcon = (ImageView) this.findViewById(R.id.icon);
        this.mCount = (TextView) this.findViewById(R.id.count);
        this.mProgressBar = (ProgressBar) this.findViewById(R.id.progress);
        this.mSubTitle = (TextView) this.findViewById(R.id.subtitle);
        this.mAlert = (ImageView) this.findViewById(R.id.alert);
    }

    public void setCount(String number) {
        this.mCountNum = number;
        boolean isEmpty = TextUtils.isEmpty(number);
        // Null or empty hides the badge with GONE, which frees its space; the earlier text stays
        // in the view but is not shown.
        this.mCount.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        if (!isEmpty) {
            this.mCount.setText(number);
        }
    }

    /**
     * 对外暴露 Blue/Red/Grey UI, 其余值按 Blue 处理.
     */
    public void setCountColor(int color) {
        int resId;
        switch (color) {
            case COUNT_BLUE:
                resId = R.drawable.bhm_num_blue;
                break;

            case COUNT_GREY:
                resId = R.drawable.bhm_num_grey;
                break;

            case COUNT_RED:
                resId = R.drawable.bhm_num_red;
                break;

            default:
                resId = R.drawable.bhm_num_blue;
                break;
        }
        // The chosen drawable becomes the badge background behind the number text; the text itself
        // is left untouched.
        this.mCount.setBackgroundResource(resId);
    }

    /**
     * 数字气泡选中状态设置
     */
    public void setCountSelected(boolean selected) {
        this.mCount.setSelected(selected);
    }

    /**
     * 图标通过 Drawable 资源id 设置.
     */
    public void setIcon(int resId) {
        // Sets the background rather than the image source, so the drawable is drawn to fill the
        // view's bounds.
        this.mIcon.setBackgroundResource(resId);
    }

    public void setIcon(Drawable drawable) {
        this.mIcon.setBackground(drawable);
    }

    /**
     * 设置左padding, 其余padding置为0.
     */
    public void setLeftPadding(int leftPadding) {
        this.setPadding(leftPadding, 0, 0, 0);
    }

    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            this.mSubTitle.setVisibility(View.VISIBLE);
            this.mSubTitle.setText(subTitle);
        } else {
            this.mSubTitle.setVisibility(GONE);
        }
    }

    public void setTitle(String text) {
        this.mTitle.setText(text);
    }

    public void setTitleColor(int color) {
        this.mTitle.setTextColor(color);
    }

    public void setTitleMaxWidth(int maxWidth) {
        this.mTitle.setMaxWidth(maxWidth);
    }

    public void setTitleSelected(boolean selected) {
        this.mTitle.setSelected(selected);
    }

    public void showAlert(boolean visibile) {
        // Uses GONE rather than INVISIBLE, so the hidden alert takes no space in the layout.
        this.mAlert.setVisibility(visibile ? VISIBLE : GONE);
    }

    public void showProgressBar(boolean visible) {
        this.mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
