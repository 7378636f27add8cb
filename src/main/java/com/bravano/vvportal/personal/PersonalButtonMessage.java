/*
 * A variant of the personal button whose layout adds a red-dot view that callers show or hide. The
 * inherited constructors call the initView override here, so binding can find the dot.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.bravano.aFUEa02.R;

public class PersonalButtonMessage extends PersonalButton {

    @BindView(R.id.iv_personal_btn_red_dot)
    View redDot;

    public PersonalButtonMessage(Context context) {
        super(context);
    }

    public PersonalButtonMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideRedDot() {
        redDot.setVisibility(View.GONE);
    }

    @Override
    protected void initView(Context context) {
        // This layout must hold the three base ids as well as the red dot, because binding looks
        // up all four.
        inflate(context, R.layout.layout_personal_button_message, this);
    }

    public void showRedDot() {
        redDot.setVisibility(View.VISIBLE);
    }
}
