/*
 * Shows a vertical two-line title, a title with an optional subtitle, built from an inflated
 * layout. Every constructor reaches initView, which inflates the layout, finds both text views,
 * makes the title fake-bold and caps both text sizes. The title and subtitle setters re-check
 * whether the subtitle has text and hide it when empty. The size setters take pixels and skip the
 * cap.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带滚动字幕的标题栏。通过控制LinearLayout对象实现
 */
public class SmartisanMarqueeView extends LinearLayout {
    TextView mTitle;
    TextView mSubTitle;

    /**
     * Multiplier on the base dimension size once the font scale is divided out, so text grows to
     * at most 110% of that size.
     */
    private static final float MAX_FONT_SCALE_WITH_SUBTITLE = 1.1f;

    public SmartisanMarqueeView(Context context) {
        this(context, null);
    }

    public SmartisanMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartisanMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void checkSubContext() {
        // An empty subtitle, including one set to null, which TextView stores as empty text, is
        // GONE so it takes no space; any text makes it VISIBLE.
        mSubTitle.setVisibility(TextUtils.isEmpty(mSubTitle.getText().toString()) ? GONE : VISIBLE);
    }

    private void initTextSize() {
        // In order to make SmartisanMarqueeView show nicely in all supported
        // fontScale, add cap to text size.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        // Divides out the system font scale and allows 1.1 times the result. For example, a 40 px
        // dimension at fontScale 1.3 gives 40 / 1.3 * 1.1 ≈ 33.8 px, and the smaller of this and
        // the current size is kept.
        float titleSize = (float) res.getDimensionPixelSize(R.dimen.title_bar_title_text_size)
                / conf.fontScale * MAX_FONT_SCALE_WITH_SUBTITLE;
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Math.min(mTitle.getTextSize(), titleSize));

        float subTitleSize = (float) res.getDimensionPixelSize(R.dimen.item_sub_title_size)
                / conf.fontScale * MAX_FONT_SCALE_WITH_SUBTITLE;
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Math.min(mSubTitle.getTextSize(), subTitleSize));
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.marquee_title_center_layout, this, true);
        mTitle = (TextView) v.findViewById(R.id.tv_title);
        // setFlags replaces every paint flag with just these two.
        mTitle.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        mSubTitle = (TextView) v.findViewById(R.id.tv_sub_title);

        // Must run after both views are found, because it reads their current sizes.
        initTextSize();
    }

    /**
     * 设置中标题
     *
     * @param subTitle 中标题
     */
    public void setSubTitle(CharSequence subTitle) {
        if (subTitle != null) {
            // Both branches go through the String overload so the visibility check also runs for
            // CharSequence input.
            setSubTitle(subTitle.toString());
        } else {
            setSubTitle(null);
        }
    }

    /**
     * 设置中标题
     *
     * @param subTitle 中标题
     */
    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
        checkSubContext();
    }

    /**
     * 设置中标题颜色
     */
    public void setSubTitleColor(int color) {
        mSubTitle.setTextColor(color);
    }

    /**
     * 设置中标题文字大小
     *
     * @param size 文字大小
     */
    public void setSubTitleSize(float size) {
        // Size is in pixels and replaces the capped size set at construction.
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        mTitle.setText(title);
        // Visibility depends only on the subtitle, so this re-check leaves it as it was.
        checkSubContext();
    }

    /**
     * 设置标题颜色
     */
    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * 设置标题文字大小
     *
     * @param size 文字大小
     */
    public void setTitleSize(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
