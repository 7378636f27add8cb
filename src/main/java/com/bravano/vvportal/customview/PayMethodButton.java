/*
 * Draws a selectable payment-method row with a flag, an icon and a label. Attributes give the
 * method type and the starting selected state; updateLabel sets the label for type 0 or 1, hides
 * the whole view for any other type, and then draws the icons. setPaySelected later swaps the
 * images for the new state.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.Styleables;

public class PayMethodButton extends RelativeLayout {
    private ImageView ivFlag;
    private ImageView ivIcon;
    private TextView tvLabel;
    private int methodType;
    private boolean selected = false;

    public PayMethodButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        initView(context);

        updateLabel();
    }

    /**
     * Types 0 and 1 each have a selected and an unselected icon; any other type leaves the icon as
     * inflated, while the flag always follows selected.
     */
    private void updateIcons() {
        if (methodType == 0) {
            ivIcon.setImageResource(selected ? R.mipmap.ic_pay_alipay : R.mipmap.ic_pay_alipay_n);
        } else if (methodType == 1) {
            ivIcon.setImageResource(selected ? R.mipmap.ic_pay_wxpay : R.mipmap.ic_pay_wxpay_n);
        }

        ivFlag.setImageResource(selected ? R.mipmap.ic_pay_selected : R.mipmap.ic_pay_normal);
    }

    private void initView(Context context) {
        View flagView = LayoutInflater.from(context).inflate(R.layout.layout_pay_method, this);

        ivFlag = flagView.findViewById(R.id.iv_pay_method_flag);
        ivIcon = flagView.findViewById(R.id.iv_pay_method_icon);
        tvLabel = flagView.findViewById(R.id.tv_pay_method);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.PayMethodButton);

        // With the attribute absent, methodType defaults to 0 and selected to false.
        methodType = ta.getInt(1, 0);
        selected = ta.getBoolean(0, false);

        ta.recycle();
    }

    private void updateLabel() {
        if (methodType == 0) {
            tvLabel.setText(R.string.sts_13050);
        } else if (methodType == 1) {
            tvLabel.setText(R.string.sts_13051);
        } else {
            // For an unknown type the view is hidden and the return skips updateIcons, so no
            // images are set.
            this.setVisibility(GONE);
            return;
        }

        updateIcons();
    }

    /**
     * Only the images change; for a type other than 0 or 1 only the flag image follows the new
     * state.
     */
    public void setPaySelected(boolean selected) {
        this.selected = selected;

        updateIcons();
    }
}
