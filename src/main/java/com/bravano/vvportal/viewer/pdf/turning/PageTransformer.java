/*
 * Positions each pager page for a turn effect. Pages fully off screen are hidden. The outgoing
 * page, at positions -1 to 0, stays put and reports to the optional callback. The incoming page,
 * at 0 to 1, is shifted back by its own offset so it stays in place instead of sliding in.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageTransformer implements ViewPager.PageTransformer {

    private TransformCallback callback;

    public interface TransformCallback {
        void onPageSettled();
        void onPageTransformed(View view, float position);
    }

    @Override
    public void transformPage(View view, float position) {
        int pagePosition = view.getWidth();
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);

            if (callback != null) {
                // Only the exact end points count as settled; any other value passes the pixel
                // offset, e.g. width 800 at -0.25 passes -200.
                if (position == -1 || position == 0) {
                    callback.onPageSettled();
                } else {
                    callback.onPageTransformed(view,  pagePosition * position);
                }
            }
        } else if (position <= 1) {
            view.setAlpha(1);
            view.setTranslationX(pagePosition * -position);
        } else {
            view.setAlpha(0);
        }
    }

    public void setCallback(TransformCallback transformCallback) {
        this.callback = transformCallback;
    }
}
