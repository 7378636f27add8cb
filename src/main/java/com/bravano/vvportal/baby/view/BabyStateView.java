/*
 * Provides a selectable tile for one baby stage: setState picks the image and label for a stage
 * code, and setChecked switches the check icon, the text color and fake bold text. Unlike
 * BabyInfoButton, this view binds with ButterKnife in onFinishInflate, which runs when the view is
 * inflated from XML. setState and setChecked therefore need that to have happened; a view built
 * with only the constructor leaves the fields null.
 */
package com.bravano.vvportal.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;

public class BabyStateView extends ConstraintLayout {

    @BindView(R.id.iv_baby_init_state)
    ImageView ivState;
    @BindView(R.id.iv_baby_init_state_check)
    ImageView ivCheck;
    @BindView(R.id.tv_baby_init_state)
    TextView tvState;

    @BindColor(R.color.baby_color)
    int checkedColor;
    @BindColor(R.color.c_666666)
    int defColor;

    private boolean checked;

    public BabyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the layout's children now, so they already exist when onFinishInflate binds them.
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.layout_baby_state, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here rather than in the constructor relies on the XML inflater calling
        // onFinishInflate.
        ButterKnife.bind(this);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Each branch sets the icon, the color and the bold flag together, so repeated calls
        // always leave a consistent look.
        if (checked) {
            ivCheck.setImageResource(R.mipmap.ic_baby_state_selected);
            tvState.setTextColor(checkedColor);
            tvState.getPaint().setFakeBoldText(true);
        } else {
            ivCheck.setImageResource(R.mipmap.ic_baby_state_def);
            tvState.setTextColor(defColor);
            tvState.getPaint().setFakeBoldText(false);
        }
    }

    public void setState(int status) {
        // Code 2 shows the pregnant label, and 3 shows the born label with the boy image. Any
        // other code, such as 0 or 1, falls through to the prepare image and label.
        switch (status) {
            case 2:
                ivState.setImageResource(R.mipmap.ic_baby_baby);
                tvState.setText(R.string.baby_pregnant);
                break;
            case 3:
                ivState.setImageResource(R.mipmap.ic_baby_boy);
                tvState.setText(R.string.baby_born);
                break;
            default:
                ivState.setImageResource(R.mipmap.ic_baby_prepare);
                tvState.setText(R.string.baby_prepare);
                break;
        }
    }

}
