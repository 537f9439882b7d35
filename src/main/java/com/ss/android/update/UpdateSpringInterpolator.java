/*
 * Maps animation time to a decaying sine overshoot that settles at 1, with factor as the
 * oscillation period.
 */
package com.ss.android.update;

import android.view.animation.Interpolator;

public class UpdateSpringInterpolator implements Interpolator {

    private float factor;    // 弹性周期因子

    public UpdateSpringInterpolator() {
        factor = 1.0f;
    }

    public UpdateSpringInterpolator(float f) {
        factor = f;
    }

    @Override
    /**
     * 衰减正弦回弹曲线：g(t) = 2^(-10t) * sin(2π(t - T/4) / T) + 1，T 为 factor。
     */
    public float getInterpolation(float v_input) {
        float fRetVal;
        // At t=0 the sine is sin(-π/2) = -1, so the output starts at 0; by t=1, 2^-10 ≈ 0.001
        // leaves it near 1.
        fRetVal = (float) (Math.pow(2, -10 * v_input) * Math.sin(2* Math.PI * (v_input - factor/4.0f) / factor) + 1.0f );

        return fRetVal;
    }

}
