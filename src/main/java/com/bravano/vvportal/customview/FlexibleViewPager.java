/*
 * A ViewPager that can be dragged past its first or last page to signal a pull to a
 * RefreshListener. onPageScrolled records whether the pager rests on the first or last page. While
 * at such an edge, onTouchEvent moves the pager and the matching side view from setPullViews by
 * half the finger travel and fades that view in. It reports onPulling once the drag passes
 * width/30 and onPullReset when it drops back. On release, onReleaseDrag asks the listener whether
 * the pull is accepted, animates the side views back and, unless the pull was accepted, the pager
 * too.
 */
package com.bravano.vvportal.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 可拖动松开刷新的viewpager
 */
public class FlexibleViewPager extends ViewPager {

    // 左右 View（刷新进度图标View）
    private View leftView;
    private View rightView;
    private ObjectAnimator leftAnimator;
    private ObjectAnimator rightAnimator;

    // 判断划出了 边界
    private boolean atStart = false;
    private boolean atEnd = false;

    // 记录松手之后 Animator，一起执行
    private AnimatorSet leftSet;
    private AnimatorSet rightSet;

    /**
     * 记录当前 PageView 的位置
     */
    private Rect mOriginalBounds = new Rect();

    // 监听回调
    private RefreshListener refreshListener;

    /**
     * Set in onReleaseDrag: false only when the drag passed the threshold and the listener reports
     * it can pull that way; onPageScrolled reads it.
     */
    private boolean settling;

    /**
     * X of the first move of the current drag; 0 means none has been recorded yet.
     */
    float touchStartX = 0f;
    /**
     * Half the finger travel since touchStartX, positive when the finger moved left; the pager and
     * the side view are translated by its negation.
     */
    int dragOffset = 0;

    /**
     * 是否达到松手刷新的阈值，避免 onPulling 回调多次执行
     */
    private int pullState = 0;

    public FlexibleViewPager(Context context) {
        super(context);
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void resetViewTranslations() {
        if (leftView != null) {
            leftView.setTranslationX(0f);
            leftView.setAlpha(1f);
        }
        if (rightView != null) {
            rightView.setTranslationX(0f);
            rightView.setAlpha(1f);
        }
    }

    /**
     * Past-threshold step: onPulling fires only when pullState changes from 0 to 1, and the
     * dragged side view is shown fully opaque.
     */
    private void updatePullState(boolean pullEarlier, boolean pullLater) {
        if (pullState != 1) {
            pullState = 1;
            if (refreshListener != null) {
                refreshListener.onPulling(pullEarlier, pullLater);
            }
        }
        if (pullEarlier && leftView != null) {
            leftView.setAlpha(1f);
        } else if (pullLater && rightView != null) {
            rightView.setAlpha(1f);
        }
    }

    /**
     * Below-threshold step: onPullReset fires only when pullState returns to 0, and the dragged
     * side view fades in from 0.2. With threshold 30 and dragOffset -15, alpha is 15/30 + 0.2 =
     * 0.7, capped at 1.
     */
    private void updatePullAlpha(boolean pullEarlier, boolean pullLater, int threshold) {
        if (pullState != 0) {
            pullState = 0;
            if (refreshListener != null) {
                refreshListener.onPullReset();
            }
        }
        if (pullEarlier && leftView != null) {
            float alpha = Math.abs(dragOffset) * 1f / threshold + 0.2f;
            leftView.setAlpha(alpha >= 1f ? 1f : alpha);
        } else if (pullLater && rightView != null) {
            float alpha = Math.abs(dragOffset) * 1f / threshold + 0.2f;
            rightView.setAlpha(alpha >= 1f ? 1f : alpha);
        }
    }

    /**
     * Slides both side views back to zero offset over 200 ms, starting from the pager's own
     * translationX. That value equals the one set on the dragged side view during the move.
     */
    private void animateViewsBack() {
        if (leftView != null) {
            leftAnimator = ObjectAnimator.ofFloat(leftView, "translationX", getTranslationX(), 0f)
                    .setDuration(200);
            leftAnimator.start();
        } else {
            // With no view set, any earlier animator is ended, which jumps it to its end value,
            // and then dropped.
            if (leftAnimator != null) {
                leftAnimator.end();
            }
            leftAnimator = null;
        }

        if (rightView != null) {
            rightAnimator = ObjectAnimator.ofFloat(rightView, "translationX", getTranslationX(), 0f)
                    .setDuration(200);
            rightAnimator.start();
        } else {
            if (rightAnimator != null) {
                rightAnimator.end();
            }
            rightAnimator = null;
        }
    }

    /**
     * 释放手指，翻页/回弹动画
     */
    public void onReleaseDrag(int dragDistance, int threshold) {
        // A drag within the threshold counts as a page turn. Beyond it, a positive distance
        // (finger moved left, at the last page) asks canPullLater and a negative one asks
        // canPullEarlier. Without a listener both flags stay true.
        boolean PageTurn = true;

        settling = true;

        if (refreshListener != null) {
            if (dragDistance > threshold) {
                PageTurn = false;
                settling = !refreshListener.canPullLater();
            } else if (dragDistance < -threshold) {
                PageTurn = false;
                settling = !refreshListener.canPullEarlier();
            }
        }

        animateViewsBack();

        // The pager slides back and the drag state resets only when the pull was not accepted. An
        // accepted pull, such as threshold 30, distance 45 and canPullLater true, leaves the
        // pager's translation, touchStartX and dragOffset as they are.
        if (PageTurn || settling) {
            ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), 0f)
                    .setDuration(200)
                    .start();

            touchStartX = 0f;
            dragOffset = 0;
        }
    }

    /**
     * 保存松开，刷新图标动画
     */
    public void setPullAnimators(AnimatorSet leftSet, AnimatorSet rightSet) {
        this.leftSet = leftSet;
        this.rightSet = rightSet;
    }

    /**
     * 保存前进后退图标对象
     */
    public void setPullViews(View leftView, View rightView) {
        this.leftView = leftView;
        this.rightView = rightView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (getAdapter() != null) {
            int itemCount = getAdapter().getCount();

            // An empty adapter is at neither edge; a single page is at both, so a drag either way
            // pulls.
            if (itemCount == 0) {
                atStart = false;
                atEnd   = false;
            } else if (itemCount == 1) {
                atStart = true;
                atEnd   = true;
            } else {
                // Only a page at rest, with zero offset, counts as an edge. Each of the two
                // branches sets just its own flag, and any other position clears both.
                if (position == 0 && positionOffset == 0
                        && positionOffsetPixels == 0) {
                    atStart = true;
                } else if (position == itemCount - 1 && positionOffset == 0
                        && positionOffsetPixels == 0) {
                    atEnd = true;
                } else {
                    atStart = false;
                    atEnd   = false;
                }
            }

            // 尚未记录有效位置且正在回弹时，记录当前位置并复位
            if ((mOriginalBounds.isEmpty() || (mOriginalBounds.top - mOriginalBounds.bottom == 0)) && settling) {
                // mOriginalBounds is never cleared, so once it holds a non-empty rectangle this
                // branch, and its reset of side-view offset and alpha, no longer runs.
                mOriginalBounds.set(getLeft(), getTop(), getRight(), getBottom());

                // 重置 View 属性（透明度、位移）
                resetViewTranslations();
            }
        }

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull threshold in pixels, for example 30 for a 900 px wide pager; updatePullAlpha also
        // divides by it.
        int minDistance = getWidth() / 30;

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // 松手后的动画未结束时，再次拖动则 cancel
                if (leftSet != null) {
                    // The release animation sets are dropped once cancelled, so setPullAnimators
                    // has to supply new ones for a later release.
                    leftSet.cancel();
                    leftSet = null;
                }
                if (rightSet != null) {
                    rightSet.cancel();
                    rightSet = null;
                }

                // 拖动开始时记录起点
                if (touchStartX == 0f) {
                    touchStartX = ev.getX();
                    pullState = 0;
                }

                // Example: start 500 and current 560 give xDistance -60 and dragOffset -30.
                int xDistance = (int) (touchStartX - ev.getX());
                dragOffset = xDistance / 2;

                boolean pullEarlier = false;
                boolean pullLater   = false;
                // At the first page only a rightward drag (offset ≤ 0) pulls, and at the last page
                // only a leftward one. On a single page an offset of 0 sets both, and the first
                // branch below wins.
                pullEarlier = atStart && dragOffset <= 0;
                pullLater   = atEnd   && dragOffset >= 0;

                // With minDistance 30, an offset of -30 is not greater, so it takes the fade path
                // with alpha 1.2, capped at 1; an offset of -31 reports onPulling.
                if (Math.abs(dragOffset) > minDistance) {
                    updatePullState(pullEarlier, pullLater);
                } else {
                    // 根据拖动距离，设置透明度
                    updatePullAlpha(pullEarlier, pullLater, minDistance);
                }

                if (pullEarlier) {
                    // The pager follows the finger at half speed. Returning true skips
                    // super.onTouchEvent, so the ViewPager does not also change page.
                    setTranslationX(-dragOffset);
                    if (leftView != null) {
                        leftView.setTranslationX(-dragOffset);
                    }
                    return true;
                } else if (pullLater) {
                    setTranslationX(-dragOffset);
                    if (rightView != null) {
                        rightView.setTranslationX(-dragOffset);
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_CANCEL:
                // At an edge the release reports onPullReset and resets pullState before
                // onReleaseDrag decides whether to settle.
                if (atStart || atEnd) {
                    pullState = 0;
                    if (refreshListener != null) {
                        refreshListener.onPullReset();
                    }
                    onReleaseDrag(dragOffset, minDistance);
                } else {
                    // Away from an edge the drag ends here as well, so the next one starts afresh.
                    touchStartX = 0f;
                    dragOffset = 0;
                }
                break;

            default:
                break;
        }

        // Events not consumed above, releases included, still reach the ViewPager's own handling.
        return super.onTouchEvent(ev);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onPullReset();

        void onPulling(boolean left, boolean right);

        boolean canPullEarlier();

        boolean canPullLater();
    }
}
