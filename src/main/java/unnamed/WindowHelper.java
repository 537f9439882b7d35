/*
 * Resizes a content view when much of its window is covered, for example by an on-screen keyboard.
 * attach registers a global-layout listener on the view. On each layout pass where the window's
 * top flag bit is set, the view's height becomes the visible display height if more than a quarter
 * of the root height is covered, and goes back to match-parent otherwise. The listener keeps the
 * helper alive, so attach returns nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public class WindowHelper {
    private final int statusBarHeight;
    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams layoutParams;
    private Window window;

    /**
     * Preconditions: the view's context must be an Activity and its layout params
     * FrameLayout.LayoutParams, or the casts throw.
     */
    private WindowHelper(View view, Window window) {
        this.statusBarHeight = getStatusBarHeight((Activity) view.getContext());
        this.contentView = view;
        this.window = window;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WindowHelper.this.adjustLayout();
            }
        });
        this.layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    /**
     * Reads the platform status bar dimension. If the system value is at least the app's, it is
     * returned. Otherwise the app value is rescaled from app density to system density and rounded
     * half away from zero: 72 px at density 3.0 with system density 2.625 gives 63. Returns 0 when
     * the resource is missing.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            int identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                int dimensionPixelSize = context.getResources().getDimensionPixelSize(identifier);
                int dimensionPixelSize2 = Resources.getSystem().getDimensionPixelSize(identifier);
                if (dimensionPixelSize2 >= dimensionPixelSize) {
                    return dimensionPixelSize2;
                }
                float f = context.getResources().getDisplayMetrics().density;
                float f2 = (float) dimensionPixelSize;
                float f3 = (f2 * Resources.getSystem().getDisplayMetrics().density) / f;
                if (f3 >= 0.0f) {
                    f3 += 0.5f;
                } else {
                    f3 -= 0.5f;
                }
                return (int) f3;
            }
        } catch (Resources.NotFoundException e) {
        }
        return 0;
    }

    private void adjustLayout() {
        // Acts only for Activity contexts whose window flags have the top bit set, which is the
        // bit hasFlag tests.
        if ((contentView.getContext() instanceof Activity) && this.window != null) {
            if (hasFlag(this.window.getAttributes().flags, Integer.MIN_VALUE)) {
                int visibleHeight = getVisibleHeight();
                int height = contentView.getRootView().getHeight();
                getStatusBarHeight(contentView.getContext());
                // Example: root 2000 px and visible 1200 px leave 800 px hidden, more than 500, so
                // the height becomes 1200. With 1900 visible the view goes back to match-parent.
                int i = height - visibleHeight;
                if (i > height / 4) {
                    layoutParams.height = visibleHeight;
                } else {
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                // requestLayout makes the new height take effect.
                contentView.requestLayout();
                this.lastVisibleHeight = visibleHeight;
            }
        }
    }

    public static void attach(View view, Window window) {
        new WindowHelper(view, window);
    }

    private boolean hasFlag(int flags, int mask) {
        return (flags & mask) == Integer.MIN_VALUE;
    }

    /**
     * Height of the window's visible display frame as reported by the view, which leaves out the
     * parts the system marks as covered.
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
