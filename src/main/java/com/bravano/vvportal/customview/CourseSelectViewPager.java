/*
 * A FlexibleViewPager that applies its page transformer with a position measured from the padded
 * client area. onPageScrolled first lets the base classes handle the scroll, then calls the stored
 * transformer for every non-decor child, so its value is the last one applied to each page.
 * setPageTransformer stores the transformer and always requests a hardware layer.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CourseSelectViewPager extends FlexibleViewPager {


    /**
     * PageTransformer 类
     */
    private ViewPager.PageTransformer pageTransformer;

    public CourseSelectViewPager(Context context) {
        super(context);
    }

    public CourseSelectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the width of the client area after padding has been subtracted.
     */
    private int getClientWidth() {
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * 根据每个非装饰子view相对当前滚动位置的偏移，调用 PageTransformer
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);


        if (pageTransformer != null) {
            final int scrollX = getScrollX();
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

                if (lp.isDecor) {
                    continue;
                }

                // The child's offset from the current scroll, in page widths, with the left
                // padding removed. With client width 800, paddingLeft 100, scrollX 0 and child
                // left 900: (900 - 0 - 100) / 800 = 1, one page to the right.
                final float transformPos = (float) (child.getLeft() - scrollX - getPaddingLeft()) / getClientWidth();

                pageTransformer.transformPage(child, transformPos);
            }
        }
    }

    /**
     * 设置 PageTransformer 动画
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer, LAYER_TYPE_HARDWARE);
        this.pageTransformer = transformer;
    }

}
