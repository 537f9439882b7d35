/*
 * Static helpers for text views and drawables: setting text size from a dimension resource,
 * estimating rendered text width, converting dp to pixels, picking a date-time pattern by API
 * level, and null-tolerant drawable size and lookup calls. The text-size and date-pattern helpers
 * delegate to reflective wrappers in SmartisanCompat, which swallow their own failures.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppTextUtils {
    private static List<String> specialPackages = new ArrayList<>();

    static {
        specialPackages.add("com.mitara.calculator");
        specialPackages.add("com.mitara.gamestore");
        specialPackages.add("com.mitara.weather");
        specialPackages.add("com.mitara.notes");
        specialPackages.add("com.android.email");
        specialPackages.add("com.mitara.recharge");
        specialPackages.add("com.android.musicfx");
        specialPackages.add("com.mitara.recorder");
        specialPackages.add("com.mitara.cloudgallery");
        specialPackages.add("com.mitara.textboom");
        specialPackages.add("com.sohu.inputmethod.sogou.chuizi");
    }

    public static void setTextSizeFromDimen(Context context, TextView textView, int dimenId) {
        // The cap is raised to Float.MAX_VALUE before the new size is applied; the wrapper
        // swallows any failure, so setTextSize below still runs.
        SmartisanCompat.TextViewHelper.setMaxTextSize(textView, Float.MAX_VALUE);
        // getDimensionPixelSize rounds the dimension to whole pixels, and COMPLEX_UNIT_PX applies
        // that value without further scaling, e.g. 16dp at density 2.0 arrives as 32px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(dimenId));
    }

    public static float measureTextWidth(TextView textView) {
        if (textView == null) {
            return 0.0f;
        }
        // A fresh Paint carries only the view's text size, not its typeface or letter spacing, so
        // the result is a width for the default typeface.
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        if (textView.getText() == null) {
            return 0.0f;
        }
        return paint.measureText(textView.getText().toString());
    }

    public static void setMaxTextSize(TextView textView, float maxSize) {
        if (textView != null) {
            SmartisanCompat.TextViewHelper.setMaxTextSize(textView, maxSize);
        }
    }

    public static int dpToPx(Context context, double dp) {
        double density = (double) context.getResources().getDisplayMetrics().density;
        Double.isNaN(density);
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 1.5 gives 15.0 + 0.5 = 15.5, cast to 15, and 3dp at density 2.75 gives 8.25 +
        // 0.5, cast to 8.
        return (int) ((density * dp) + 0.5d);
    }

    public static String getBestDateTimePattern(String skeleton, Locale locale) {
        try {
            // Above KITKAT_WATCH (API 20) the Locale overload is used, otherwise locale.toString()
            // goes to the String overload. Any exception, such as a null locale on the legacy
            // path, is caught and yields null.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? SmartisanCompat.IcuHelper.getBestDateTimePattern(skeleton, locale) : SmartisanCompat.IcuHelper.getBestDateTimePatternLegacy(skeleton, locale.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getDrawableWidth(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        // Drawables without an intrinsic size report -1, so a non-null drawable can still give a
        // negative width.
        return drawable.getIntrinsicWidth();
    }

    public static int getDrawableHeight(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        return drawable.getIntrinsicHeight();
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        // Context.getDrawable exists from API 21; earlier versions fall back to
        // Resources.getDrawable, which takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        }
        return context.getResources().getDrawable(resId);
    }
}
