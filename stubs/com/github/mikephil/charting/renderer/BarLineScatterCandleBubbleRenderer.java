// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base of the data renderers: the animation progress and the range of points to draw.
 */
public abstract class BarLineScatterCandleBubbleRenderer extends Renderer {

    protected ChartAnimator mAnimator;
    protected XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
        mAnimator = animator;
    }

    /** The indexes of the first and last point to draw, and their distance. */
    protected static class XBounds {
        public int min;
        public int max;
        public int range;

        /** The stand-in does not zoom, so every point of the set is drawn. */
        void set(int entryCount) {
            min = 0;
            max = Math.max(0, entryCount - 1);
            // The range is not scaled by the animator's X phase here, as the library does.
            range = max - min;
        }
    }
}
