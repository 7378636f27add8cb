/*
 * Lays children out left to right in rows, starting a new row when the next child plus its
 * horizontal margins would pass the width inside the padding. onMeasure measures every child and
 * adds up the row heights to size the layout, except in a dimension given as EXACTLY. onLayout
 * applies the same wrapping to the measured sizes and stores each row and its height in
 * bineArrViews and bineArrHeights. It then places the rows top-down from the padding. Children
 * need MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.Styleables;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private List<List<View>> bineArrViews = new ArrayList<>();// 负责管理一行行的子view。
    private List<Integer> bineArrHeights = new ArrayList<>();// 负责记录每一行的高度，便于layout的时候使用
    private List<View> lineViews = new ArrayList<>();// 一行的子view数组

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context c, AttributeSet attrs) {
        TypedArray attributes = c.obtainStyledAttributes(attrs, Styleables.FlowLayout);

        attributes.getInt(0, -1);
        c.getResources()
                .getDimensionPixelSize(R.dimen.micro_lib_flow_height);
        attributes.recycle();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Returning false for other types makes ViewGroup convert them through
     * generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in measure and layout
     * hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //重置所有辅助存储变量
        bineArrViews.clear();
        bineArrHeights.clear();
        final int width = getWidth();
        // lineViews still refers to the last row of the previous pass. bineArrViews was cleared
        // first, so clearing and reusing this list empties no stored row.
        lineViews.clear();
        final int count = getChildCount();
        int lineHeight = 0;
        int lineWidth = 0;

        //将所有子view按行分类，
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // GONE children are counted here, so they still take row space; only the placement
            // loop skips them. Example: width 320 with 10 padding per side leaves 300; children
            // 120, 120, 100 wide with no margins put the third at 340 > 300, so it starts row 2.
            if (lineWidth + childWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                // Wrap to next line
                bineArrHeights.add(lineHeight);
                bineArrViews.add(lineViews);

                lineWidth = 0;
                // The new row starts with this child's height. If the very first child is already
                // too wide, an empty row of height 0 is stored before it.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }
        //处理最后一行。
        bineArrHeights.add(lineHeight);
        // The last row is always stored, so with no children there is one empty row.
        bineArrViews.add(lineViews);

        int left;
        int top = getPaddingTop();
        int lineLines;
        int lineHeights;

        int bineCount = bineArrViews.size();

        for (int i = 0; i < bineCount; i++) {
            lineViews = bineArrViews.get(i);
            lineHeights = bineArrHeights.get(i);
            // Each row restarts at the left padding. top then advances by the stored row height,
            // which includes vertical margins.
            left = getPaddingLeft();//换行复位
            lineLines = lineViews.size();

            for (int j = 0; j < lineLines; j++) {
                final View child = lineViews.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                final android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) child
                        .getLayoutParams();

                final int childLeft = left + lp.leftMargin;
                final int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft
                        + child.getMeasuredWidth(), childTop
                        + child.getMeasuredHeight());
                //为下一个子view累加
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            top += lineHeights;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int count = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int currHeight = 0; // 已经生成的所有行的累积高度
        int maxWidth = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // measureChild uses the layout's own specs and does not subtract the child's margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            // Same rule as onLayout. With 300 px available and children 120, 120, 100 wide
            // (margins included), the rows are 240 and 100 wide, so maxWidth is 240.
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                // Wrap to next line
                currHeight += lineHeight;
                lineHeight = childHeight;
                maxWidth = Math.max(maxWidth, lineWidth);
                lineWidth = childWidth;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // A running row is added to the totals only when the last child is reached. With no
            // children both totals stay 0 and the size is just the padding.
            if (i == count - 1) {// 最后一个时要把最后一行宽高也累计进来
                currHeight += lineHeight;
                maxWidth = Math.max(lineWidth, maxWidth);
            }
        }

        // Under AT_MOST or UNSPECIFIED the width becomes the widest row plus padding, for example
        // 240 + 20 = 260.
        if (widthMode != MeasureSpec.EXACTLY) {// 宽度不是精确值时，根据子view的最大行宽决定自身宽度
            widthSize = maxWidth + getPaddingLeft() + getPaddingRight();
        }

        // 把设置真实的宽高给flowlayout
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize : currHeight + getPaddingTop() + getPaddingBottom());
    }
}
