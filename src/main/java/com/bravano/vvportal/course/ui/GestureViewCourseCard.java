/*
 * Adds nothing to FrameLayout beyond the two constructors used from code and from layout XML. All
 * measuring, drawing and touch dispatch are FrameLayout's own.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer the course card screen lays over its cards. It takes no touch itself, so the cards
 * below are swiped and tapped as they are.
 */
public class GestureViewCourseCard extends FrameLayout {

    public GestureViewCourseCard(Context context) {
        super(context);
    }

    public GestureViewCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
