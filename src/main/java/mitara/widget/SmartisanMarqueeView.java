/*
 * Builds a vertical two-line title from an inflated layout holding a title and a subtitle
 * TextView, shrinking both text sizes to a font-scale-based cap and hiding the subtitle whenever
 * its text is empty. Every constructor funnels into the three-argument one, which calls initView;
 * the setters rely on the two TextView fields that initView assigns. Text changes go through
 * setTitle or setSubTitle, and each re-runs the subtitle visibility check. The size setters apply
 * raw pixel sizes and bypass the cap, which is only computed once at construction.
 */
package mitara.widget;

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

import com.mitara.internal.R;

public class SmartisanMarqueeView extends LinearLayout {

    private static final float MAX_FONT_SCALE_WITH_SUBTITLE = 1.1f;

    TextView mTitle;
    TextView mSubTitle;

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

    /**
     * Shows the subtitle only when its current text is non-empty, so clearing it with null or ""
     * collapses it to GONE and frees its vertical space.
     */
    private void checkSubContext() {
        mSubTitle.setVisibility( TextUtils.isEmpty(mSubTitle.getText().toString()) ? View.GONE : View.VISIBLE );
    }

    /**
     * Caps each TextView at its dimension resource divided by the font scale and multiplied by
     * 1.1, e.g. 40px at fontScale 1.3 gives 40 / 1.3 * 1.1 ≈ 33.8px. A size already below the cap
     * is kept.
     */
    private void initTextSize() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();

        //limit text size
        float limitTextSize = res.getDimensionPixelSize(R.dimen.title_bar_title_text_size) / config.fontScale * MAX_FONT_SCALE_WITH_SUBTITLE;
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(mTitle.getTextSize(), limitTextSize));

        limitTextSize = res.getDimensionPixelSize(R.dimen.item_sub_title_size) / config.fontScale * MAX_FONT_SCALE_WITH_SUBTITLE;
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(mSubTitle.getTextSize(), limitTextSize));
    }

    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.marquee_title_center_layout, this, true);
        mTitle = (TextView) rootView.findViewById(R.id.tv_title);
        // setFlags replaces the paint's whole flag set, leaving only anti-aliasing and fake bold
        // on the title.
        mTitle.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        mSubTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
        // Must follow the two lookups, since it reads and resizes both fields.
        initTextSize();
    }

    public void setSubTitle(String title) {
        mSubTitle.setText(title);
        checkSubContext();
    }

    public void setSubTitleColor(int color) {
        mSubTitle.setTextColor(color);
    }

    /**
     * Size is in pixels and is not limited by the cap from initTextSize.
     */
    public void setSubTitleSize(float size) {
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        checkSubContext();
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleSize(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);        
    }

}
