/*
 * Turns changes of the view's pressed flag into callback calls. setPressed compares the new flag
 * with the current one before passing it on, and calls onPressed or onReleased only when the flag
 * really changes.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A button laid out as a RelativeLayout that tells its {@link StateCallback} when it is pressed
 * and released, so the dialog can restyle the label inside it.
 */
public class TextColorStateRL extends RelativeLayout {

    /**
     * Told of the pressed state. The dialogs name it pressed/released or selected/normal; each
     * pair leads to the other, so a dialog implements the pair it names.
     */
    public interface StateCallback {
        /**
         * The defaults chain pressed to selected and released to normal, so implementing either
         * pair is enough. Overriding onPressed replaces the call to onSelected.
         */
        default void onPressed() {
            onSelected();
        }

        default void onReleased() {
            onNormal();
        }

        default void onSelected() {
        }

        default void onNormal() {
        }
    }

    /**
     * Optional; without it the view presses like a plain RelativeLayout.
     */
    private StateCallback callback;

    public TextColorStateRL(Context context) {
        super(context);
    }

    public TextColorStateRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Read before super.setPressed updates it, so repeated calls with the same flag bring no
        // callback.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && callback != null) {
            if (pressed) {
                callback.onPressed();
            } else {
                callback.onReleased();
            }
        }
    }
}
