/*
 * A MetricAffectingSpan that gives measuring and drawing the same change, a fixed text size and an
 * upward baseline shift. The measured line therefore matches the drawn one.
 */
package com.bravano.vvportal.widget;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Raises the spanned text above the baseline and draws it at a fixed size, for the superscript marks (tones,
 * numbering) of dictionary entries. The size is in dip when {@code dip} is true, in pixels otherwise, as with
 * {@link android.text.style.AbsoluteSizeSpan}.
 */
public class SuperscriptTextSpan extends MetricAffectingSpan {
    private final int size;
    private final boolean dip;

    public SuperscriptTextSpan(int size, boolean dip) {
        this.size = size;
        this.dip = dip;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        apply(tp);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint tp) {
        // The shift uses the ascent of the surrounding text, before the size changes, so that the mark sits at
        // the top half of the normal line.
        float ascent = tp.ascent();
        // A dip size is scaled by the system display density: 12 at density 2.0 becomes 24 px.
        // Otherwise 12 is used as 12 px.
        tp.setTextSize(dip ? size * Resources.getSystem().getDisplayMetrics().density : size);
        // An ascent of -20 px adds (int) -10 to baselineShift, which lifts the text by 10 px.
        tp.baselineShift += (int) (ascent / 2);
    }
}
