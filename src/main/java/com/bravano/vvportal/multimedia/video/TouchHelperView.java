/*
 * Layout container that reports vertical drags over it, including drags over its children, as
 * swipe-up or swipe-down calls on the listener set by setCallback; dispatchTouchEvent feeds each
 * event to the GestureDetector, whose onScroll picks the direction.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchHelperView extends RelativeLayout {

    private final GestureDetector gestureDetector;

    private SwipeListener callback;

    public void setCallback(SwipeListener callback) {
        this.callback = callback;
    }

    public TouchHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
                // distanceY is previous minus current Y, so a positive value means an upward drag;
                // each scroll step over 20 px fires again, so one drag can produce several calls.
                if (Math.abs(distanceY) > 20) {
                    //竖直
                    if (distanceY > 0) {
                        if (callback != null) {
                            callback.onSwipeUp();
                        }
                    } else {
                        if (callback != null) {
                            callback.onSwipeDown();
                        }
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so children still receive every event.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface SwipeListener {
        void onSwipeUp();

        void onSwipeDown();
    }
}
