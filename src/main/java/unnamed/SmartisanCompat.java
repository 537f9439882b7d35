/*
 * Static wrappers that reach platform methods and fields, and classes named only at runtime,
 * through reflection, so callers compile against the public SDK and keep running when a target is
 * absent. Every wrapper catches any Exception and then either does nothing or returns a fixed
 * fallback such as 0, -1, false, null, 1.0 or an empty array; some print the stack trace first.
 * The text view, window manager and resources helpers share one pattern: load a class by name,
 * call its static getInstance, then invoke the wanted method on that instance. Nothing is cached,
 * so every call repeats the lookup.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class SmartisanCompat {

    public static class MotionEventHelper {
        public static void setDownTime(MotionEvent motionEvent, long downTime) {
            try {
                // getMethod finds only public methods; if the lookup or call fails, the event
                // keeps its down time.
                MotionEvent.class.getMethod("setDownTime", Long.TYPE).invoke(motionEvent, new Object[]{Long.valueOf(downTime)});
            } catch (Exception ignored) {
            }
        }
    }

    public static class InternalResourceHelper {
        public static int getInternalInt(String className, String fieldName) {
            try {
                // Reads a public static int from a nested class of com.android.internal.R, named
                // by className; any failure logs and yields 0, which is never a valid resource id.
                return Class.forName("com.android.internal.R$" + className).getField(fieldName).getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public static int[] getInternalIntArray(String className, String fieldName) {
            try {
                return (int[]) Class.forName("com.android.internal.R$" + className).getField(fieldName).get(null);
            } catch (Exception e) {
                e.printStackTrace();
                // An empty array rather than null on failure, so callers can iterate without a
                // null check.
                return new int[0];
            }
        }
    }

    public static class PopupWindowHelper {
        public static void setClipToScreenEnabled(PopupWindow popupWindow, boolean enabled) {
            try {
                Class<?> popupClass = popupWindow.getClass();
                // Looks up on the runtime class, so public methods inherited from PopupWindow are
                // found too; failures are logged, not thrown.
                popupClass.getMethod("setClipToScreenEnabled", new Class[]{Boolean.TYPE}).invoke(popupWindow, new Object[]{Boolean.valueOf(enabled)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class TextViewHelper {
        public static void setMaxTextSize(TextView textView, float maxSize) {
            try {
                // The class is resolved on each call; where it does not exist the call does
                // nothing, which lets AppTextUtils call this unconditionally.
                Class<?> smtClass = Class.forName("mitara.api.TextViewSmt");
                Method method = smtClass.getMethod("getInstance", new Class[0]);
                Object instance = method.invoke(null, new Object[0]);
                Method setMethod = smtClass.getMethod("setMaxTextSize", new Class[]{TextView.class, Float.TYPE});
                setMethod.invoke(instance, new Object[]{textView, Float.valueOf(maxSize)});
            } catch (Exception ignored) {
            }
        }
    }

    public static class WindowManagerHelper {
        public static boolean isWindowInThumbMode(WindowManager windowManager) {
            boolean inThumbMode = false;
            try {
                Class<?> smtClass = Class.forName("mitara.api.WindowManagerSmt");
                Method method = smtClass.getMethod("getInstance", new Class[0]);
                Object instance = method.invoke(null, new Object[0]);
                Method queryMethod = smtClass.getMethod("isWindowInthumbMode", new Class[]{WindowManager.class});
                // The result stays false if the class or method is missing or the call throws; the
                // name lookup is case-sensitive, so the string must match the target exactly.
                inThumbMode = ((Boolean) queryMethod.invoke(instance, new Object[]{windowManager})).booleanValue();
            } catch (Exception ignored) {
            }
            return inThumbMode;
        }
    }

    public static class ResourcesHelper {
        public static void addResourceCallback(Resources resources, android.content.res.O000000o callback) {
            try {
                Class<?> smtClass = Class.forName("mitara.api.ResourcesSmt");
                Method method = smtClass.getMethod("getInstance", new Class[0]);
                Object instance = method.invoke(null, new Object[0]);
                Method addMethod = smtClass.getMethod("addResourceCallback", new Class[]{Resources.class, android.content.res.O000000o.class});
                // Any failure leaves the callback unregistered with no signal to the caller.
                addMethod.invoke(instance, new Object[]{resources, callback});
            } catch (Exception ignored) {
            }
        }
    }

    public static class IcuHelper {
        public static char[] getDateFormatOrder(String pattern) {
            try {
                return (char[]) Class.forName("libcore.icu.ICU").getMethod("getDateFormatOrder", new Class[]{String.class}).invoke(null, new Object[]{pattern});
            } catch (Exception e) {
                e.printStackTrace();
                // Null, not an empty array, on failure, so callers must check before indexing.
                return null;
            }
        }

        public static String getBestDateTimePattern(String skeleton, Locale locale) {
            // These guards match the one in AppTextUtils: the Locale overload runs only above
            // KITKAT_WATCH, the String-locale overload only at or below it, and each returns null
            // on the other side.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                return null;
            }
            try {
                return (String) Class.forName("libcore.icu.ICU").getMethod("getBestDateTimePattern", new Class[]{String.class, Locale.class}).invoke(null, new Object[]{skeleton, locale});
            } catch (Exception ignored) {
                return null;
            }
        }

        public static String getBestDateTimePatternLegacy(String skeleton, String localeName) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                return null;
            }
            try {
                return (String) Class.forName("libcore.icu.ICU").getMethod("getBestDateTimePattern", new Class[]{String.class, String.class}).invoke(null, new Object[]{skeleton, localeName});
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public static class DensityHelper {
        public static float getApplicationScale(Context context) {
            float scale = 1.0f;
            try {
                Resources resources = context.getResources();
                // Scale starts at 1.0, so a failed lookup or a null compatibility object leaves
                // sizes unscaled.
                Object compatInfo = resources.getClass().getMethod("getCompatibilityInfo", new Class[0]).invoke(resources, new Object[0]);
                if (compatInfo != null) {
                    scale = compatInfo.getClass().getField("applicationScale").getFloat(compatInfo);
                }
            } catch (Exception ignored) {
            }
            return scale;
        }
    }

    public static class RectHelper {
        public static void scaleRect(Rect rect, float scale) {
            try {
                Class<?> rectClass = rect.getClass();
                // Scales the rect in place; on failure it is left unchanged.
                rectClass.getMethod("scale", new Class[]{Float.TYPE}).invoke(rect, new Object[]{Float.valueOf(scale)});
            } catch (Exception ignored) {
            }
        }
    }

    public static class VibEffectHelper {
        public static int getVibEffectId(String name) {
            // -1 is returned when the class or named field is missing or the field cannot be read
            // as an int.
            int effectId = -1;
            try {
                Field field = Class.forName("mitara.api.VibEffectSmt").getField(name);
                field.setAccessible(true);
                effectId = field.getInt(null);
            } catch (Exception ignored) {
            }
            return effectId;
        }
    }

    public static class VibratorHelper {
        public static void vibrateEffect(Vibrator vibrator, int effect) {
            try {
                Method method = Class.forName("mitara.api.VibratorSmt").getMethod("vibrateEffect", new Class[]{Vibrator.class, Integer.TYPE});
                // Invoked with a null receiver, so only a static target method succeeds.
                method.invoke(null, new Object[]{vibrator, Integer.valueOf(effect)});
            } catch (Exception ignored) {
            }
        }
    }

    public static class AccessibilityHelper {
        public static AccessibilityManager getAccessibilityManager(Context context) {
            try {
                Method method = AccessibilityManager.class.getMethod("getInstance", new Class[]{Context.class});
                // Null on failure, so callers must check before use.
                return (AccessibilityManager) method.invoke(null, new Object[]{context});
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public static class IntentHelper {
        public static int getSmFlags(Intent intent) {
            try {
                Class<?> intentClass = intent.getClass();
                Method method = intentClass.getMethod("getSmFlags", new Class[0]);
                // 0 on failure, the same as no flags set.
                return ((Integer) method.invoke(intent, new Object[0])).intValue();
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    public static class ViewHelper {
        public static void setShadowProperty(View view, NinePatch ninePatch, Paint paint, float left, float top, float right, float bottom) {
            try {
                Class<?> viewClass = view.getClass();
                // All six parameter types must match the target exactly, or getMethod throws and
                // the call is skipped.
                Method method = viewClass.getMethod("setShadowProperty", new Class[]{NinePatch.class, Paint.class, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE});
                method.invoke(view, new Object[]{ninePatch, paint, Float.valueOf(left), Float.valueOf(top), Float.valueOf(right), Float.valueOf(bottom)});
            } catch (Exception ignored) {
            }
        }

        public static void clearAccessibilityFocus(View view) {
            try {
                Class<?> viewClass = view.getClass();
                Method method = viewClass.getMethod("clearAccessibilityFocus", new Class[0]);
                method.invoke(view, new Object[0]);
            } catch (Exception ignored) {
            }
        }

        public static boolean requestAccessibilityFocus(View view) {
            try {
                Class<?> viewClass = view.getClass();
                Method method = viewClass.getMethod("requestAccessibilityFocus", new Class[0]);
                // False when the method is missing or throws.
                return ((Boolean) method.invoke(view, new Object[0])).booleanValue();
            } catch (Exception ignored) {
                return false;
            }
        }

        public static boolean isVisibleToUser(View view) {
            boolean visible = false;
            try {
                // getDeclaredMethod on View.class rather than the runtime class finds the
                // non-public method declared on View, and setAccessible allows the call; any
                // failure yields false.
                Method declaredMethod = View.class.getDeclaredMethod("isVisibleToUser", new Class[0]);
                declaredMethod.setAccessible(true);
                visible = ((Boolean) declaredMethod.invoke(view, new Object[0])).booleanValue();
            } catch (Exception ignored) {
            }
            return visible;
        }

        public static boolean isVisibleToUserWithRect(View view, Rect rect) {
            boolean visible = false;
            try {
                // Rect overload of the same method; the rect is passed straight through and the
                // result is false on failure.
                Method declaredMethod = View.class.getDeclaredMethod("isVisibleToUser", new Class[]{Rect.class});
                declaredMethod.setAccessible(true);
                visible = ((Boolean) declaredMethod.invoke(view, new Object[]{rect})).booleanValue();
            } catch (Exception ignored) {
            }
            return visible;
        }

        public static boolean isInScrollingContainer(View view) {
            try {
                Class<?> viewClass = view.getClass();
                // False on failure, the same as not being in a scrolling container.
                return ((Boolean) viewClass.getMethod("isInScrollingContainer", new Class[0]).invoke(view, new Object[0])).booleanValue();
            } catch (Exception ignored) {
                return false;
            }
        }

        public static void notifyAccessibilityStateChanged(View view, int changeType) {
            try {
                Class<?> viewClass = view.getClass();
                Method method = viewClass.getMethod("notifyViewAccessibilityStateChangedIfNeeded", new Class[]{Integer.TYPE});
                method.invoke(view, new Object[]{Integer.valueOf(changeType)});
            } catch (Exception ignored) {
            }
        }
    }
}
