/*
 * Transforms pager pages so that pages left of centre turn and slide away at full size. Pages
 * right of centre stack behind the current page, shrinking and dropping lower as they get further
 * away. The constructor also sets the pager's offscreen page limit, so the stacked pages stay
 * built.
 */
package com.bravano.vvportal.course.ui;

import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.device.DeviceUtil;

public class CourseCardZoomTransformer implements ViewPager.PageTransformer {
    private float maxScale;
    private float minScale;
    private final float pageMargin;

    public CourseCardZoomTransformer(ViewPager viewPager, float minScale, float maxScale, int offscreenPageLimit) {
        super();
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        this.minScale = minScale;
        this.maxScale = maxScale;
        // This check runs after the pager's offscreen limit has already changed, so a bad pair
        // still alters the pager before throwing.
        if (maxScale < minScale) {
            throw new IllegalArgumentException("The Argument: maxScale must bigger than minScale !");
        }

        // 10 dp in pixels, which pushes each stacked page a little lower per step of position.
        pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, DeviceUtil.getDisplayMetrics());
    }

    @Override
    public final void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // The pivot is at top centre, so scaling shrinks toward the top edge and rotation swings
        // around that point.
        page.setPivotX((float) pageWidth / 2);
        page.setPivotY(0f);

        // Pages more than one step left are hidden; their scale is left as it was.
        if (position < -1) {
            page.setAlpha(0f);
            page.setRotation(0);
            page.setTranslationX(0);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setScaleX(maxScale);
            page.setScaleY(maxScale);
            // For example, position -0.5 turns the page -15 degrees and moves it half its width
            // left.
            if (position != 0) {
                page.setRotation(30f * position);
                page.setTranslationX(pageWidth * position);
            } else {
                if (!page.isClickable()) {
                    page.setClickable(true);
                }
                page.setRotation(0);
                page.setTranslationX(0);
            }
        } else {
            // Only the page exactly one step right is made non-clickable here; it becomes
            // clickable again when it reaches position 0.
            if (position == 1 && page.isClickable()) {
                page.setClickable(false);
            }

            page.setAlpha(1f);
            page.setRotation(0);

            float scale = minScale;
            if (position <= 1) {
                // Geometric interpolation between the two scales. With minScale 0.8 and maxScale
                // 1.0, position 0.5 gives about 0.894 and position 1 gives 0.8. Beyond 1 the scale
                // stays at minScale.
                scale = (maxScale * ((float) Math.pow((minScale / maxScale), position)));
            }

            page.setScaleX(scale);
            page.setScaleY(scale);
            // Cancels the pager's own sideways offset, so right-hand pages sit directly under the
            // current page.
            page.setTranslationX(-position * pageWidth);
            // Drops the page by the height lost to scaling plus a margin share. For example,
            // height 1000, scale 0.8 and position 1 give 200 px plus 10 dp.
            page.setTranslationY(pageHeight * (1 - scale) + ((position <= 1) ? position * pageMargin : pageMargin));
            // Returns early, so the translationY reset below never touches right-hand pages.
            return;
        }

        // Reached only for positions at or left of 0. It clears any vertical drop left from when
        // the page was on the right.
        page.setTranslationY(0);
    }
}
