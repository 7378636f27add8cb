/*
 * A personal button variant that only swaps in its own layout.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.aFUEa02.R;

public class PersonalButtonRecharge extends PersonalButton {

    public PersonalButtonRecharge(Context context) {
        super(context);
    }

    public PersonalButtonRecharge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // That layout still needs the three ids the base class binds.
        inflate(context, R.layout.layout_personal_button_recharge, this);
    }
}
