/*
 * Shows short messages on the main thread and offers small View and display helpers.
 * showToastInternal drops null contexts and empty messages and reposts itself to the main looper
 * when called from another thread. It then gives an optional interceptor the first chance to
 * consume the message. Otherwise a Context implementing MessageListener receives the message, and
 * any other Context gets a real Toast with the requested gravity. The other methods convert dp to
 * pixels, read the screen width, and update visibility or margins while skipping invalid or
 * unchanged values.
 */
package com.bytedance.common.utility;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

@Deprecated
public final class ToastUtils {
  private static String lastMessage = "";
  private static ToastInterceptor toastInterceptor;
  /**
   * True on API levels above KitKat (19).
   */
  public static final boolean isModernSdk = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
  private static int defaultGravity = -1;
  public static Holder placeholder = new Holder();

  public static void showToast(Context paramContext, String paramString) {
    showToast(paramContext, 0, paramString);
  }

  public static void showToast(final Context context, int paramInt) {
    showToast(context, context.getString(paramInt));
  }

  /**
   * Duration 0 is Toast.LENGTH_SHORT. The type reaches only the interceptor or a MessageListener,
   * and a plain Toast ignores it.
   */
  public static void showToast(final Context context, final int type, final String message) {
    // 17 == Gravity.CENTER
    showToastInternal(context, type, message, 0, Gravity.CENTER);
  }

  private static void showToastInternal(final Context context, final int type, final String message,
                                        final int duration, final int gravity) {
    if (context == null || StringUtils.isEmpty(message))
      return;

    // Reposting reruns the whole method on the main looper, so the interceptor, listener and Toast
    // are only touched from the main thread.
    if (!isMainThread()) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          showToastInternal(context, type, message, duration, gravity);
        }
      });
    } else {
      if (toastInterceptor != null && toastInterceptor.intercept(context, type, message, duration,
              gravity))
        return;

      if (context instanceof MessageListener) {
        // Duration 1 (Toast.LENGTH_LONG) calls onMessage without timing details. Duration 0
        // becomes 2000 ms for onMessageWithDuration, and other values pass through unchanged.
        if (duration == 1) {
          ((MessageListener) context).onMessage(type, message);
        } else {
          ((MessageListener) context).onMessageWithDuration(type, message,
                  duration == 0 ? 2000 : duration, gravity);
        }
      } else {
        try {
          Toast toast = Toast.makeText(context, message, duration);
          if (toast != null) {
            // Zero x and y offsets place the toast exactly at the gravity anchor.
            toast.setGravity(gravity, 0, 0);
            toast.show();
          }
        } catch (Exception e) {
          // Exceptions from creating or showing the toast are caught here and handed to
          // Logger.throwException.
          Logger.throwException(e);
        }
      }
    }
  }

  public static float dpToPx(final Context context, final float dp) {
    if (context != null) {
      // Adds 0.5 so that truncating the result rounds it. For example, 10 dp at density 1.5 gives
      // 15.5, which becomes 15 as an int.
      return dp * context.getResources().getDisplayMetrics().density + 0.5F;
    }
    // A null context yields 0 instead of throwing.
    return 0.0f;
  }

  public static int getScreenWidth(final Context context) {
    int screenWidth = 0;

    if (context == null) {
      return screenWidth;
    }

    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    if (displayMetrics != null)
      screenWidth = displayMetrics.widthPixels;
    return screenWidth;
  }

  public static boolean isMainThread() {
    final Looper myLooper = Looper.myLooper();
    final Looper mainLooper = Looper.getMainLooper();
    // Looper identity decides the thread. On a thread without a looper, myLooper is null and the
    // result is false.
    return myLooper == mainLooper;
  }

  public static void setVisibilityIfChanged(View view, int visibility) {
    // Only VISIBLE, INVISIBLE and GONE are applied. Any other int, or a value equal to the current
    // one, is ignored, which skips a redundant setVisibility call.
    if (view != null && view.getVisibility() != visibility && isVisibleValue(visibility)) {
      view.setVisibility(visibility);
    }
  }

  public static void setViewVisibility(View view, int visibility) {
    setVisibilityIfChanged(view, visibility);
  }

  public static boolean isVisible(View view) {
    boolean result = false;
    if (view != null) {
      result = view.getVisibility() == View.VISIBLE;
    }
    return result;
  }

  public static void setMargins(View view, int left, int top, int right, int bottom) {
    if (view == null)
      return;

    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams == null)
      return;

    // Params without margin fields are left alone, so the call does nothing for them.
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      applyMargins(view, (ViewGroup.MarginLayoutParams) layoutParams, left, top, right, bottom);
    }
  }

  // A margin value of -3 leaves that margin unchanged.
  private static void applyMargins(View view, ViewGroup.MarginLayoutParams marginLayoutParams,
                                   int left, int top, int right, int bottom) {
    if (view != null && marginLayoutParams != null) {
      // Compares all four arguments, including -3, against the current margins. For example,
      // margins (0,0,0,0) with arguments (8,-3,-3,-3) differ, so only leftMargin becomes 8.
      if (marginLayoutParams.leftMargin != left
              || marginLayoutParams.topMargin != top
              || marginLayoutParams.rightMargin != right
              || marginLayoutParams.bottomMargin != bottom) {
        if (left != -3) marginLayoutParams.leftMargin = left;
        if (top != -3) marginLayoutParams.topMargin = top;
        if (right != -3) marginLayoutParams.rightMargin = right;
        if (bottom != -3) marginLayoutParams.bottomMargin = bottom;

        // Reassigning the params makes the view pick up the changed margins and request a new
        // layout.
        view.setLayoutParams(marginLayoutParams);
      }
    }
  }

  private static boolean isVisibleValue(int value) {
    return value == View.VISIBLE || value == View.GONE || value == View.INVISIBLE;
  }

  public static class Holder {
  }

  public interface ToastInterceptor {
    /**
     * Returning true consumes the message, so neither a MessageListener nor a Toast receives it.
     * It is only called on the main thread.
     */
    boolean intercept(Context context, int type, CharSequence message,
                      long duration, int gravity);
  }
}
