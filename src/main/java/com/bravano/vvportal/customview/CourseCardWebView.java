/*
 * Keeps a float copy of the page's scroll position and lets callers switch the parent's touch
 * interception. Each scroll gesture the GestureDetector sees runs the page function
 * getContScrollTop(). The WebView hands the result asynchronously to onReceiveValue on this same
 * object, which stores it for getWebScrollY. allowParentTouch and blockParentTouch set the direct
 * parent's interception flag and report the change to the optional TouchInterceptListener.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class CourseCardWebView extends WebView implements ValueCallback<String> {

    private GestureDetector gestureDetector;
    private TouchInterceptListener callback;
    private float webScrollY;

    public CourseCardWebView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public CourseCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches the event; its result is ignored, and the WebView's own
        // handling decides the return value.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Passes this view as the ValueCallback, so the result arrives later in
                // onReceiveValue, not here.
                evaluateJavascript("javascript:getContScrollTop()", CourseCardWebView.this);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    @Override
    public void onReceiveValue(String s) {
        float result;
        try {
            // Empty results and the string "null" are skipped, and the last parsed value stays;
            // before any result webScrollY is 0. A non-numeric string is caught and logged and
            // also leaves the old value.
            if (!TextUtils.isEmpty(s) && !s.equals("null")) {
                result = Float.parseFloat(s);
                webScrollY = result;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void allowParentTouch() {
        // getParent() is used directly, so the view needs to be attached to a parent when this is
        // called.
        getParent().requestDisallowInterceptTouchEvent(false);
        if (callback != null) {
            callback.onTouchReleased();
        }
    }

    public void blockParentTouch() {
        getParent().requestDisallowInterceptTouchEvent(true);
        if (callback != null) {
            callback.onTouchBlocked();
        }
    }

    public TouchInterceptListener getCallback() {
        return callback;
    }

    public interface TouchInterceptListener {
        void onTouchBlocked();

        void onTouchReleased();
    }

    public float getWebScrollY() {
        return webScrollY;
    }

    public void setCallback(TouchInterceptListener callback) {
        this.callback = callback;
    }
}
