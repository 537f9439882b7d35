/*
 * Casts findViewById's result to the type the caller assigns it to; a wrong type throws
 * ClassCastException at the call site, and an unknown id gives null.
 */
package com.mitara.notes.utils;

import android.app.Activity;
import android.view.View;

public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T> T findView(Activity activity, int resId) {
        return (T) activity.findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findView(View rootView, int resId) {
        return (T) rootView.findViewById(resId);
    }
}
