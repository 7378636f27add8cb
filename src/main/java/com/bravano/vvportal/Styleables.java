/*
 * Gathers in one place the attribute-id arrays that the generated R class keeps for the app's
 * custom views, so view code can name them through this class. Each entry is the same array
 * reference as its R.styleable counterpart, and the class stores nothing else.
 */
package com.bravano.vvportal;

import com.bravano.aFUEa02.R;

/**
 * The attribute sets of the app's custom views, as the views pass them to obtainStyledAttributes; each view
 * then reads its attributes by their position in its set (res/values/attrs.xml).
 */
public final class Styleables {
    public static final int[] ArcImageView = R.styleable.ArcImageView;
    public static final int[] BubbleLayout = R.styleable.BubbleLayout;
    public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    public static final int[] FlowLayout = R.styleable.FlowLayout;
    public static final int[] NewsExpand = R.styleable.NewsExpand;
    public static final int[] PayMethodButton = R.styleable.PayMethodButton;
    public static final int[] PopupFragmentTitle = R.styleable.PopupFragmentTitle;
    public static final int[] RecItemView = R.styleable.RecItemView;
    public static final int[] RoundRectProgressBar = R.styleable.RoundRectProgressBar;
    public static final int[] SuperTitleBar = R.styleable.SuperTitleBar;
    public static final int[] TriangleView = R.styleable.TriangleView;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private Styleables() {
    }
}
