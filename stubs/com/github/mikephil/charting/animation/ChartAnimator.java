// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.animation;

/**
 * The chart's animation progress. The stand-in does not animate, so the data is always drawn in
 * full (phase 1).
 */
public class ChartAnimator {

    private final float phaseY = 1f;

    /** How far (0..1) the y values are drawn towards their full height. */
    public float getPhaseY() {
        // In MPAndroidChart, animateY and animateXY move this from 0 to 1 while the animation
        // runs.
        return phaseY;
    }
}
