/*
 * Static sizing helpers: dp to pixel conversion, pixel text sizes, text width and ellipsis checks,
 * null-safe drawable sizes, and a reflective lookup of a locale's best date-time pattern.
 */
package mitara.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libcore.icu.ICU;

import mitara.api.TextViewSmt;

public class DrawableSizeUtil {
    /**
     * Eleven package names are added once in the static block below. The list is static and
     * mutable.
     */
    private static List<String> SPECIAL_APPS = new ArrayList();
    static {
        SPECIAL_APPS.add("com.mitara.calculator");
        SPECIAL_APPS.add("com.mitara.gamestore");
        SPECIAL_APPS.add("com.mitara.weather");
        SPECIAL_APPS.add("com.mitara.notes");
        SPECIAL_APPS.add("com.android.email");
        SPECIAL_APPS.add("com.mitara.recharge");
        SPECIAL_APPS.add("com.android.musicfx");
        SPECIAL_APPS.add("com.mitara.recorder");
        SPECIAL_APPS.add("com.mitara.cloudgallery");
        SPECIAL_APPS.add("com.mitara.textboom");
        SPECIAL_APPS.add("com.sohu.inputmethod.sogou.chuizi");
    }

    public static float measureTextWidth(TextView textView) {
        if (textView == null) {
            return 0.0f;
        }
        // The fresh Paint carries only the view's text size, so the width ignores the view's
        // typeface, letter spacing and other paint settings.
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        if (textView.getText() == null) {
            return 0.0f;
        }
        return paint.measureText(textView.getText().toString());
    }

    public static int dpToPx(Context context, double dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values. Density 2.75 and
        // 10 dp give 27.5 + 0.5 = 28.0, so 28 px. A negative dp truncates toward zero instead.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5d);
    }

    /** dp scaled to pixels for this display. */
    public static float toScaledSize(Context context, double dp) {
        // This is the same scaling without rounding: density 2.75 and 10 dp give 27.5.
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the text size in pixels. */
    public static void applySize(TextView textView, float px) {
        if (textView != null) {
            // COMPLEX_UNIT_PX applies the value as is, without density or font-scale conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    public static void setTextSize(TextView textView, float px) {
        applySize(textView, px);
    }

    public static int getDrawableHeight(Drawable drawable) {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    public static int getDrawableWidth(Drawable drawable) {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    public static String getBestDateTimePattern(String skeleton, Locale locale) {
        try {
            // Above KITKAT_WATCH (API 20), the overload taking a Locale is used. Older releases
            // use the overload taking the locale's string form, such as "en_US".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                return (String) ICU.class.getMethod("getBestDateTimePattern", new Class[]{String.class, Locale.class}).invoke(ICU.class, new Object[]{skeleton, locale});
            }

            return (String) ICU.class.getMethod("getBestDateTimePattern", new Class[]{String.class, String.class}).invoke(ICU.class, new Object[]{skeleton, locale.toString()});
        } catch (Exception e) {
            return null;
        }
    }

    public static void setMaxTextSizeRes(Context context, TextView textView, int maxTextSizeRes) {
        // setMaxTextSize is called with Float.MAX_VALUE before the size is set. textView must be
        // non-null, and getDimensionPixelSize rounds the dimension to whole pixels.
        TextViewSmt.getInstance().setMaxTextSize(textView, Float.MAX_VALUE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(maxTextSizeRes));
    }

    public static void setMaxTextSize(TextView textView, float maxTextSize) {
        if (textView != null) {
            TextViewSmt.getInstance().setMaxTextSize(textView, maxTextSize);
        }
    }

    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            // Only the last line is checked. A null layout (view not yet laid out) or zero lines
            // reports false.
            if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                return true;
            }
        }
        return false;
    }
}
