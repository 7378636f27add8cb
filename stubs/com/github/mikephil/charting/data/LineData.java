// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of a line chart, drawn in the order given (later ones on top).
 */
public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Whether any data set has a point. */
    public boolean hasEntries() {
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() > 0) return true;
        }
        return false;
    }

    public float getXMin() {
        return extreme(true, false);
    }

    public float getXMax() {
        return extreme(true, true);
    }

    public float getYMin() {
        return extreme(false, false);
    }

    public float getYMax() {
        return extreme(false, true);
    }

    /** The lowest or highest x or y over all points; 0 when there are none. */
    private float extreme(boolean ofX, boolean highest) {
        boolean found = false;
        float result = 0f;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = ofX ? e.getX() : e.getY();
                if (!found || (highest ? v > result : v < result)) {
                    result = v;
                    found = true;
                }
            }
        }
        // With no points this gives 0, where the library's LineData keeps Float.MAX_VALUE as the
        // minimum and -Float.MAX_VALUE as the maximum.
        return result;
    }
}
