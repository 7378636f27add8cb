// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * The horizontal axis, with its labels above or below the content area.
 */
public class XAxis extends AxisBase {

    /** Where the labels are drawn. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxis() {
        mYOffset = Utils.convertDpToPixel(4f);
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** The stand-in draws labels upright. */
    public float getLabelRotationAngle() {
        // Fixed at 0 here; the library returns the angle set by setLabelRotationAngle.
        return 0f;
    }

    /** The stand-in does not shift the first and last labels; the app's renderer does that. */
    public boolean isAvoidFirstLastClippingEnabled() {
        return false;
    }
}
