/*
 * Eases progress t as 1 − e^(−t/amplitude)·cos(frequency·t). It gives 0 at t=0, then swings around
 * 1 and settles; with amplitude 1 and frequency 10, t=0.3 gives about 1.73.
 */
package com.weltavan.Animation_Utils;

import android.view.animation.Interpolator;

public class MyBounceInterpolator   implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
