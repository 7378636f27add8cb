/*
 * Animates a FrameLayout of media controls between three positions chosen by an int state, using
 * alpha and translationY. State 0 shifts it up by the line height plus the bottom bar height, and
 * state 1 returns it to translationY 0; both leave it fully opaque and visible. State 2 moves it
 * down by the control height, fades it out and sets it GONE. hide and show set the state and
 * animate; setState and setImmediately let a caller choose a state and speed before calling
 * animateToState itself.
 */
package com.bravano.vvportal.multimedia.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;

public class ContainerMediaCTL extends FrameLayout {
    /**
     * These dimension fields are filled in onFinishInflate and stay 0 until then.
     */
    @BindDimen(R.dimen.line_1px)
    public int mBLHeight;
    @BindDimen(R.dimen.bottom_bar_height)
    public int mBottomHeight;
    @BindDimen(R.dimen.multimedia_ctl_height)
    public int mGroupHeight;

    /**
     * Starts at 0, so a first hide call does nothing.
     */
    private int state;
    private AnimatorSet mAnimatorSet;
    /**
     * A value of 1 shortens states 0 and 1 to 1 ms.
     */
    private int immediately;

    public ContainerMediaCTL(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {

    }

    public void animateToState() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Duration is 1 ms when immediately is 1 and 300 ms otherwise; state 2 below always uses 1
        // ms.
        long duration = immediately == 1 ? 1 : 300;

        AnimatorListenerAdapter mListenerAdapter;

        switch (state) {
            case 0:
                ObjectAnimator ctlHide = ObjectAnimator
                        .ofFloat(this, "alpha", getAlpha(), 1f)
                        .setDuration(duration);

                // Moves upward by both heights; for example, a 1 px line and a 48 px bar give -49.
                float hideY = -mBLHeight - mBottomHeight;
                ObjectAnimator groupHide = ObjectAnimator
                        .ofFloat(this, "translationY", getTranslationY(), hideY)
                        .setDuration(duration);

                animatorSet.play(groupHide).with(ctlHide);
                animatorSet.removeAllListeners();
                mListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.VISIBLE);
                    }
                };
                break;
            case 1:
                ObjectAnimator ctlShow = ObjectAnimator
                        .ofFloat(this, "alpha", getAlpha(), 1f)
                        .setDuration(duration);
                float showY = 0;
                ObjectAnimator groupShow = ObjectAnimator
                        .ofFloat(this, "translationY", getTranslationY(), showY)
                        .setDuration(duration);
                animatorSet.play(groupShow).with(ctlShow);

                animatorSet.removeAllListeners();
                mListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.VISIBLE);
                    }
                };
                break;
            case 2:
                ObjectAnimator ctlFinalHide = ObjectAnimator
                        .ofFloat(this, "alpha", getAlpha(), 0f)
                        .setDuration(1);
                // A positive offset pushes the controls down by their own height.
                float finalHideY = mGroupHeight;
                ObjectAnimator groupFinalHide = ObjectAnimator
                        .ofFloat(this, "translationY", getTranslationY(), finalHideY)
                        .setDuration(1);

                animatorSet.play(groupFinalHide).with(ctlFinalHide);
                animatorSet.removeAllListeners();
                mListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                    }
                };
                break;
            default:
                // Any other state leaves the running animation and the visibility untouched.
                return;
        }

        animatorSet.addListener(mListenerAdapter);
        // Cancelling a still-running previous set fires its cancel listener, which applies its
        // visibility before this set's end listener applies the new one.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = animatorSet;
        animatorSet.start();
    }

    public void hide() {
        if (state != 0) {
            state = 0;
            animateToState();

            // Cleared after the animation starts, so it affects only this one call and later calls
            // use 300 ms again.
            immediately = 0;
        }
    }

    public void show() {
        if (state != 1) {
            state = 1;
            animateToState();

            immediately = 0;
        }
    }

    public int getImmediately() {
        return immediately;
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @BindDimen fields from resources.
        ButterKnife.bind(this);
    }

    public void setImmediately(int immediately) {
        this.immediately = immediately;
    }

    public void setState(int state) {
        this.state = state;
    }
}
