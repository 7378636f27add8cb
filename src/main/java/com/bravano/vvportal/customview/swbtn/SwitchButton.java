/*
 * Draws a switch whose look follows a single progress value: the track colour blends from the off
 * colour to the on colour, and the thumb slides across in step. setChecked moves progress to 0 or
 * 1, either at once or through a ValueAnimator that redraws on each frame. onDraw renders whatever
 * value progress currently holds.
 */
package com.bravano.vvportal.customview.swbtn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb. The thumb slides to the new side over
 * {@link #setAnimationDuration animation duration} when the state changes (0 moves it at once, for setting the
 * initial state without a visible slide).
 */
public class SwitchButton extends CompoundButton {
    private static final int COLOR_ON = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private long animationDuration = 250;
    /** Thumb position from 0 (off, left) to 1 (on, right). */
    private float progress;
    /**
     * The slide in progress, if any. It is cancelled before a new one starts, so a quick second
     * toggle slides back from where the thumb is.
     */
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Matches the thumb to any checked state set while the super constructor ran, when
        // setChecked could not yet touch progress.
        progress = isChecked() ? 1f : 0f;
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        // Taken before super.setChecked changes the state, so setting the current value again
        // starts no slide.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The super constructor calls setChecked before this class's fields are set.
        if (paint == null || !changed) {
            return;
        }
        float target = checked ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        // Without a window no frame would show the slide, so the thumb jumps to its end; a
        // duration of 0 or less does the same.
        if (animationDuration <= 0 || !isAttachedToWindow()) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52x32dp plus padding, e.g. 104x64px at density 2 with no padding.
        int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Height is capped at 28dp and width at 1.8 times the height; at density 2 in a 104x64px
        // view this gives a 100.8x56px track.
        float trackHeight = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), 28 * density);
        float trackWidth = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), trackHeight * 1.8f);
        // The switch sits at the end of its row, vertically centred.
        float right = getWidth() - getPaddingRight();
        float top = (getHeight() - trackHeight) / 2f;
        track.set(right - trackWidth, top, right, top + trackHeight);
        float radius = trackHeight / 2f;

        paint.setColor(blend(COLOR_OFF, COLOR_ON, progress));
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = 2 * density;
        float thumbRadius = radius - inset;
        // The thumb centre runs from one radius inside the left end to one radius inside the right
        // end, so on the 100.8x56px track it travels 44.8px.
        float cx = track.left + radius + (trackWidth - 2 * radius) * progress;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }

    private static int blend(int from, int to, float f) {
        // Mixes each channel linearly, e.g. red 204 toward 76 at f = 0.5 gives 204 + (76 - 204) *
        // 0.5 = 140.
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
