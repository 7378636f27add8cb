/*
 * Scales each pager page vertically by its distance from centre, so the centred page is full
 * height and its neighbours shrink linearly to MIN_SCALE. Alpha ends up as 1 in every branch,
 * because MIN_ALPHA is 1.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CourseCardPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        } else if (position == 0) {
            page.setScaleY(1);
            page.setAlpha(1);
        } else if (position <= 1) {
            // Positions from -1 to 1, other than 0, land here, and Math.abs treats both sides
            // alike. For example, position 0.5 gives 0.9 + 0.5 * 0.1 = 0.95, and ±1 gives 0.9.
            float scale = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
            float alpha = MIN_ALPHA + (1 - Math.abs(position)) * (1 - MIN_ALPHA);
            page.setScaleY(scale);
            page.setAlpha(alpha);
        } else {
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        }
    }
}
