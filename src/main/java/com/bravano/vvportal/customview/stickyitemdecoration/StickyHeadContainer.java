/*
 * Hosts one header view over a list and shifts it up and down by a push-up offset.
 * StickyItemDecoration calls onDataChange with the position of the group to pin on every list
 * draw. The callback fires only when that position changes, so the header is refilled once per
 * group rather than once per frame. scrollChild moves the laid-out child by the change in offset
 * and stores the offset, which onLayout adds back so a relayout keeps the shift.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pinned copy of a list's group header, laid over the top of the list. It holds one child (the header
 * view); the list's decoration tells it which group is on top ({@link #onDataChange}), so the page can fill in
 * that group's texts, and how far the next header pushes it up ({@link #scrollChild}).
 */
public class StickyHeadContainer extends ViewGroup {

    /** Fills the pinned header with the data of the group header at a position. */
    public interface DataCallback {
        void onDataChange(int position);
    }

    /**
     * Added to the child's top in onLayout, so a layout pass keeps the shift that scrollChild
     * applied.
     */
    private int offset;
    /**
     * Offset of the previous scrollChild call; Integer.MIN_VALUE means none yet and counts as 0
     * when working out how far to move.
     */
    private int lastOffset = Integer.MIN_VALUE;
    private int lastStickyPosition = Integer.MIN_VALUE;
    private DataCallback dataCallback;

    public StickyHeadContainer(Context context) {
        this(context, null);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps on the pinned header must not reach the list row drawn under it.
        setClickable(true);
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first child is measured and placed. Its size plus margins plus padding is the
        // wanted size, e.g. a 300x48 child with 8px top and bottom padding asks for 300x64, which
        // resolveSize then fits to the parent's spec.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (child != null) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        // With offset -18, a 48px header spans -18 to 30, so only its lower 30px show.
        int top = getPaddingTop() + lp.topMargin + offset;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false makes ViewGroup convert other params through
        // generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in onMeasure and
        // onLayout hold.
        return p instanceof MarginLayoutParams;
    }

    /** Moves the header up by the (negative) offset at which the next group's header meets it. */
    public void scrollChild(int offset) {
        // Moves by the difference from the last offset, not to an absolute place. From -10 to -18
        // shifts it up 8px, and back to 0 shifts it down 18px; the same offset again does nothing.
        if (lastOffset != offset && getChildCount() > 0) {
            this.offset = offset;
            getChildAt(0).offsetTopAndBottom(offset - (lastOffset == Integer.MIN_VALUE ? 0 : lastOffset));
        }
        lastOffset = offset;
    }

    /** The group whose header is pinned; the page is asked for its data only when the group changes. */
    public void onDataChange(int stickyPosition) {
        if (dataCallback != null && lastStickyPosition != stickyPosition) {
            dataCallback.onDataChange(stickyPosition);
        }
        lastStickyPosition = stickyPosition;
    }

    /** Forgets the pinned group, so the next one shown is filled in again. */
    public void reset() {
        lastStickyPosition = Integer.MIN_VALUE;
    }

    /** The height of the pinned header. */
    public int getChildHeight() {
        // getHeight is 0 until the child is laid out, so no push-up is computed before then.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }
}
