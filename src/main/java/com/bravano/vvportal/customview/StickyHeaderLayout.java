/*
 * Coordinates a header, pinned bars and a scrolling child through nested scrolling. onMeasure
 * sizes the last child to the full height minus the pinned bars. Once the layout has scrolled by
 * the header's height, the content exactly fills the view. scrollTo clamps every scroll to that
 * range. onNestedPreScroll moves the layout before the child scrolls, and onNestedPreFling and
 * smoothCollapse animate it. Every offset change ends in onScrollChanged, which reports the
 * fraction and the callbacks, and a running animation is cancelled before any other scroll move
 * starts.
 */
package com.bravano.vvportal.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A detail page body whose header scrolls away before its content does: the children are laid out top to
 * bottom, the first one is the header, the last one the scrolling content (a list or a pager of lists) and
 * those between stay pinned (the tab bar). The content is as tall as the view minus the pinned bars, and the
 * layout itself scrolls by up to the header's height, taking the nested scroll of the content until the header
 * is gone (scrolling up) or until the content is back at its top (scrolling down).
 */
public class StickyHeaderLayout extends LinearLayout {

    /** Told how far the header is scrolled away, from 0 (shown) to 1 (gone). */
    public interface ContentScrollListener {
        void onContentScroll(float fraction);
    }

    /**
     * Told when the header is fully collapsed or expanded again, and of the scroll direction. Each page listens
     * to what it needs; the rest do nothing.
     */
    public interface Callback {
        default void onHeaderCollapsed() {
        }

        default void onHeaderExpanded() {
        }

        /** The user scrolls back toward the top. */
        default void onScrollDown() {
        }

        /** The user scrolls on toward the end. */
        default void onScrollUp() {
        }
    }

    /** A listener of the scroll direction only. */
    public interface ScrollCallback extends Callback {
        /**
         * Redeclared without defaults, so a ScrollCallback must implement both direction methods
         * while keeping the empty collapse and expand defaults.
         */
        @Override
        void onScrollDown();

        @Override
        void onScrollUp();
    }

    private static final int COLLAPSE_DURATION_MS = 300;

    private ContentScrollListener contentScrollListener;
    private Callback callback;
    /**
     * At most one animation runs at a time. It is cancelled and cleared before another scroll move
     * starts.
     */
    private ValueAnimator animator;

    public StickyHeaderLayout(Context context) {
        this(context, null);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContentScrollListener(ContentScrollListener listener) {
        this.contentScrollListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** How far the layout can scroll: the header's height (0 without a header and content). */
    private int maxScroll() {
        // With a single child there is no separate header, so the layout never scrolls. The value
        // comes from the measured height, so it is 0 before the first measure pass.
        return getChildCount() > 1 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // With fewer than two children, or with no height limit, there is nothing to fill, so
        // LinearLayout's own measurement stands.
        if (count < 2 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        // The content fills what the pinned bars leave, so that with the header gone it fills the view.
        int pinned = 0;
        // Sums the children between the first and the last, skipping GONE ones. Example: in a 1000
        // px view with a 120 px tab bar, the content gets 880 px. With the header scrolled away,
        // bar and content then fill the 1000 px.
        for (int i = 1; i < count - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                pinned += child.getMeasuredHeight();
            }
        }
        View content = getChildAt(count - 1);
        int contentHeight = Math.max(0, getMeasuredHeight() - pinned);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // Also stored in the layout params, so the next super.onMeasure pass starts from this
        // height. The child is then measured with it exactly.
        lp.height = contentHeight;
        measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll passes here, including scrollBy and the animators. Example: with a 300 px
        // header, scrollTo(0, 450) stops at 300 and scrollTo(0, -20) stops at 0.
        super.scrollTo(x, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int max = maxScroll();
        if (contentScrollListener != null) {
            // Example: with a 300 px header, an offset t of 150 gives 0.5.
            contentScrollListener.onContentScroll(max == 0 ? 0f : (float) t / max);
        }
        if (callback != null) {
            // A growing offset means the header is moving out and is reported as onScrollUp. An
            // unchanged offset reports nothing.
            if (t > oldt) {
                callback.onScrollUp();
            } else if (t < oldt) {
                callback.onScrollDown();
            }
        }
        if (callback != null) {
            // Reported only when the offset crosses the limit. Further scrolls at the top or while
            // fully collapsed do not repeat the calls.
            if (max > 0 && t >= max && oldt < max) {
                callback.onHeaderCollapsed();
            } else if (t == 0 && oldt > 0) {
                callback.onHeaderExpanded();
            }
        }
    }

    /** Hides the header at once. */
    public void collapse() {
        cancelAnimation();
        // Goes through the clamping scrollTo. Before the first measure pass maxScroll is 0, so the
        // call then has no effect.
        scrollTo(0, maxScroll());
    }

    /** Scrolls the header away. */
    public void smoothCollapse() {
        cancelAnimation();
        // Starts from the current offset, so a partly hidden header covers only the remaining
        // distance, still over 300 ms.
        animator = ValueAnimator.ofInt(getScrollY(), maxScroll());
        animator.setDuration(COLLAPSE_DURATION_MS);
        animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Takes part in any vertical nested scroll. Horizontal ones, such as a pager swipe, pass
        // it by.
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int y = getScrollY();
        // Up: the header goes first. Down: the content goes back to its top first, then the header returns.
        boolean hideHeader = dy > 0 && y < maxScroll();
        // A false canScrollVertically(-1) means the child is at its top, and only then does the
        // header come back.
        boolean showHeader = dy < 0 && y > 0 && !target.canScrollVertically(-1);
        if (hideHeader || showHeader) {
            cancelAnimation();
            scrollBy(0, dy);
            // Only the distance the clamped scroll actually moved is reported as consumed, and the
            // rest goes on to the child. Example: with 20 px of a 300 px header still shown and dy
            // 50, 20 px are consumed and the child scrolls 30.
            consumed[1] = getScrollY() - y;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // A fling while the header is partly shown finishes the header's move in the fling's direction.
        int y = getScrollY();
        // A header that is fully shown or fully hidden leaves the fling to the child. Positive
        // velocity collapses, anything else expands, and returning true keeps the child from
        // flinging as well.
        if (y > 0 && y < maxScroll()) {
            cancelAnimation();
            animator = ValueAnimator.ofInt(y, velocityY > 0 ? maxScroll() : 0);
            animator.setDuration(COLLAPSE_DURATION_MS);
            animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
            animator.start();
            return true;
        }
        return false;
    }
}
