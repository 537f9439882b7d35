/*
 * A TextView drawn as a chip whose background selector, text colors and text shadow all follow an
 * integer type. The constructor reads the type and framework TextView attributes, forces the text
 * size, then calls setType, which stores the type and lets update swap the background and color
 * list. drawableStateChanged recolors the shadow on each state change.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.SmartisanCompat;

public class ChipsView extends TextView {

    /**
     * Default maxLines; when maxLines ends up equal to this, the constructor also turns on
     * single-line mode.
     */
    public static final int CHIPS_MAX_LINES = 1;

    /**
     * Chips type
     */
    public static final int     NORMAL              = 0;
    /**
     * Some types are the OR of others, for example VIP_ERROR 5 is VIP 1 | ERROR 4, but update and
     * drawableStateChanged match whole values only, so an unlisted value such as 3 gets the normal
     * look.
     */
    public static final int     VIP                 = 1;
    public static final int     REMOVE              = 2;
    public static final int     ERROR               = 4;
    public static final int     VIP_ERROR           = 5;
    public static final int     REMOVE_ERROR        = 6;

    public static final int     FLOATED             = 8;
    public static final int     FLOATED_VIP         = 9;
    public static final int     FLOATED_REMOVE      = 10;
    public static final int     FLOATED_ERROR       = 12;
    public static final int     HISTORY             = 144;

    public static final int     HOT                 = 145;
    public static final int     RECOMMENDED         = 146;
    public static final int     LIGHT               = 147;

    /**
     * Passed to the one-argument setTextSize, so the unit is scaled pixels, and it replaces any
     * text size given in XML.
     */
    public static final float   CHIPS_DEFAULT_FONT_SIZE     = 13.5f;

    private int mType;

    public ChipsView(Context context) {
        this(context, null);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mType = NORMAL;

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ChipsView, defStyle, 0);
        int type = a.getInt(R.styleable.ChipsView_type, NORMAL);
        a.recycle();

        // The platform TextView styleable array and its indices are looked up by name through the
        // SmartisanCompat helper, using the same attrs and defStyle.
        final TypedArray a1 = context.obtainStyledAttributes(
                attrs, SmartisanCompat.InternalResourceHelper.getInternalIntArray("styleable", "TextView"), defStyle, 0);
        // Defaults when the layout is silent: clickable, leading-edge and vertically centered
        // text, one line.
        boolean clickable = a1.getBoolean(SmartisanCompat.InternalResourceHelper.getInternalInt("styleable", "View_clickable"), true);
        final int gravity = a1.getInt(SmartisanCompat.InternalResourceHelper.getInternalInt("styleable", "TextView_gravity"), Gravity.START | Gravity.CENTER_VERTICAL);
        final int maxLines = a1.getInt(SmartisanCompat.InternalResourceHelper.getInternalInt("styleable", "TextView_maxLines"), CHIPS_MAX_LINES);

        setTextSize(CHIPS_DEFAULT_FONT_SIZE);

        setClickable(clickable);
        setGravity(gravity);
        setMaxLines(maxLines);
        // single line setting
        if (maxLines == CHIPS_MAX_LINES) {
            setSingleLine();
        }

        // Runs last so update overrides any background and text color set earlier.
        setType(type);
        a1.recycle();
    }

    /**
     * Update resources according to type
     */
    private void update() {
        // Fallbacks: a type with no case, including NORMAL and FLOATED, keeps both; VIP and REMOVE
        // types change only the background and keep the normal text colors.
        int res = R.drawable.chips_normal_selector;
        int colorlist = R.color.chips_normal_colorlist;
        switch (mType) {
            case NORMAL:
                break;
            case VIP:
            case FLOATED_VIP:
                res = R.drawable.chips_vip_selector;
                break;
            case REMOVE:
            case FLOATED_REMOVE:
                res = R.drawable.chips_remove_selector;
                break;
            case ERROR:
                res = R.drawable.chips_error_selector;
                colorlist = R.color.chips_error_colorlist;
                break;
            case VIP_ERROR:
                res = R.drawable.chips_vip_error_selector;
                colorlist = R.color.chips_error_colorlist;
                break;
            case REMOVE_ERROR:
                res = R.drawable.chips_remove_error_selector;
                colorlist = R.color.chips_error_colorlist;
                break;
            case FLOATED_ERROR:
                res = R.drawable.chips_error_selector;
                colorlist = R.color.chips_error_colorlist;
                break;
            case HISTORY:
                res = R.drawable.chips_history_selector;
                colorlist = R.color.chips_history_colorlist;
                break;
            case HOT:
                res = R.drawable.chips_hot_selector;
                colorlist = R.color.chips_hot_colorlist;
                break;
            case RECOMMENDED:
                res = R.drawable.chips_recommended_selector;
                colorlist = R.color.chips_recommended_colorlist;
                break;
            case LIGHT:
                res = R.drawable.chips_light_selector;
                colorlist = R.color.chips_light_colorlist;
                break;
        }
        setBackgroundResource(res);
        setTextColor(getResources().getColorStateList(colorlist));
    }

    /**
     * Update TextView shadow color
     *
     * @param dy v-offset of shadow, usually negative number
     */
    private void updateTextShadow(float dy) {
        // The shadow color is resolved against the current drawable state on each call; a state
        // with no match yields 0, a transparent shadow.
        ColorStateList scl = getResources().getColorStateList(R.color.chips_shadow_colorlist);
        if (scl != null) {
            int c = scl.getColorForState(getDrawableState(), 0);
            setShadowLayer(0.1f, 0, dy, c);
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Normal, VIP, remove, light and floated types other than FLOATED_ERROR get a shadow 2
        // pixels above the text; every other type gets offset 0.
        switch (mType) {
            case NORMAL:
            case VIP:
            case REMOVE:
            case LIGHT:
            case FLOATED:
            case FLOATED_VIP:
            case FLOATED_REMOVE:
                updateTextShadow(-2f);
                break;
            default:
                updateTextShadow(0f);
                break;
        }
    }

    /**
     * Get current chips type
     * @return type
     */
    public int getType() {
        return mType;
    }

    /**
     * Set ChipsView type
     * @param type chips type
     */
    public void setType(int type) {
        mType = type;
        update();
    }
}
