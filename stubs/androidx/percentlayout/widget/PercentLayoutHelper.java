// Stand-in for androidx.percentlayout (not served here), not the real library: only the members
// that the app's code uses.
package androidx.percentlayout.widget;

import android.view.ViewGroup;

/**
 * Holds the percentage sizes of a child of a percent layout.
 */
public final class PercentLayoutHelper {

    private PercentLayoutHelper() {
    }

    /**
     * A child's width and height as fractions (0..1) of its parent's; a negative value leaves
     * that dimension to the ordinary layout params.
     */
    public static class PercentLayoutInfo {

        public float widthPercent = -1f;
        public float heightPercent = -1f;
        /** The child's own width and height, put back after each measure pass. */
        private int preservedWidth;
        private int preservedHeight;

        /** Sets the params' size from the parent's size, keeping the original for restore. */
        void fillLayoutParams(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            preservedWidth = params.width;
            preservedHeight = params.height;
            // Only width and height are handled here; the library's info also carries margin
            // percentages and an aspect ratio, which this stub lacks.
            if (widthPercent >= 0) params.width = Math.round(parentWidth * widthPercent);
            if (heightPercent >= 0) params.height = Math.round(parentHeight * heightPercent);
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = preservedWidth;
            params.height = preservedHeight;
        }
    }
}
