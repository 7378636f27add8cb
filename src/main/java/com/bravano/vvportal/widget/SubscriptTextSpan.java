/*
 * A MetricAffectingSpan that gives the measuring paint and the drawing paint the same change, a
 * fixed text size and a downward baseline shift. This keeps the line height that layout measures
 * equal to what is drawn.
 */
package com.bravano.vvportal.widget;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Lowers the spanned text below the baseline and draws it at a fixed size, for the subscripts of dictionary
 * entries. The size is in dip when {@code dip} is true, in pixels otherwise, as with
 * {@link android.text.style.AbsoluteSizeSpan}.
 */
public class SubscriptTextSpan extends MetricAffectingSpan {
    private final int size;
    private final boolean dip;

    public SubscriptTextSpan(int size, boolean dip) {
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
        // ascent() is negative, so subtracting half of it moves the text down by half the line's ascent.
        float ascent = tp.ascent();
        tp.setTextSize(dip ? size * Resources.getSystem().getDisplayMetrics().density : size);
        // With an ascent of -20 px, (int) (-20 / 2) is -10, so baselineShift grows by 10. An
        // ascent of -21 also gives 10, because the cast truncates toward zero.
        tp.baselineShift -= (int) (ascent / 2);
    }
}
