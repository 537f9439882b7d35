/*
 * Opens an activity with a view-based transition sized 640 by 360 dp, converted to pixels. An
 * Activity context starts it directly through TransitionHelper. Any other context gets an Intent
 * and an options Bundle from TransitionHelper.makeViewOptions and launches them through
 * NotesHelper.startActivitySafely.
 */
package com.mitara.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import mitara.util.TransitionHelper;

public class TransitionUtils {
	public static void startTransition(Context context, Intent intent, View view, int transition) {
        int width = NotesHelper.dp2px(context, 640.0f);
        int height = NotesHelper.dp2px(context, 360.0f);
        startTransitionWithSize(context, intent, view, transition, width, height);
    }

    private static void startTransitionWithSize(Context context, Intent intent, View view, int transition, int width, int height) {
        // only transition types 0 and 1 are handled
        if (transition != 0 && transition != 1) return;
        if (context instanceof Activity) {
            // Both TransitionHelper calls take the size as height, then width, with a fixed 0.5f
            // as the last argument.
            TransitionHelper.startWithAnimation((Activity) context, view, intent, height, width, transition, 0.5f);
        } else {
            Pair<Intent, Bundle> data = TransitionHelper.makeViewOptions(view, intent, height, width, transition, 0.5f);
            NotesHelper.startActivitySafely(context, data.first, data.second);
        }
    }
}
