/*
 * Wraps one View call with a null guard and a same-value check; a null view is ignored.
 */
package com.bytedance.common.utility;

import android.view.View;

/**
 * View helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Sets the visibility only when it differs, so no needless layout pass is requested. */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
