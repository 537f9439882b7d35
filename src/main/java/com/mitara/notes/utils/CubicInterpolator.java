/*
 * Stateless ease-out curve, so one shared instance serves every animation. Example: t 0.5 gives 1
 * - 0.125 = 0.875.
 */
package com.mitara.notes.utils;

import android.view.animation.Interpolator;

/** Cubic easing curves; EASE_OUT starts fast and slows down: 1 - (1 - t)^3. */
public class CubicInterpolator implements Interpolator {
    public static final CubicInterpolator EASE_OUT = new CubicInterpolator();

    @Override
    public float getInterpolation(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
}
