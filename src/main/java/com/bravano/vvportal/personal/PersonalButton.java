/*
 * A compound view that inflates a layout into itself, then binds an icon, a label and a third view
 * by id and exposes setters for each, plus a count string that is only stored and returned.
 * Subclasses change the layout by overriding initView. The constructors call initView before
 * binding, so an override runs before the subclass's own fields are initialized and must not rely
 * on them.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.util.ViewUtils;

/**
 * Inflates a subclass-chosen layout into itself; every layout used must contain the three bound
 * ids or binding fails.
 */
public class PersonalButton extends ConstraintLayout {

    private String count;

    @BindView(R.id.iv_personal_btn)
    ImageView iv;

    @BindView(R.id.tv_personal_btn)
    TextView tv;

    @BindView(R.id.bl_personal_btn)
    View bl;

    public PersonalButton(Context context) {
        super(context);
        initView(context);
        // Binding comes after initView so the ids exist among the newly inflated children.
        ButterKnife.bind(this);
    }

    public PersonalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        ButterKnife.bind(this);
    }

    protected void initView(Context context) {
        // Passing this as the root attaches the layout's views directly as children of this
        // ConstraintLayout.
        inflate(context, R.layout.layout_personal_button, this);
    }

    public String getCount() {
        return this.count;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds again once inflation from XML finishes.
        ButterKnife.bind(this);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBLVisibility(int visibility) {
        this.bl.setVisibility(visibility);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setIcon(int resId) {
        this.iv.setImageResource(resId);
    }

    public void setText(int stringId) {
        ViewUtils.setTextRes(this.tv, stringId);
    }

    public void setText(SpannableString text) {
        // Passing the SpannableString straight to the TextView keeps its spans.
        this.tv.setText(text);
    }

    public void setText(String text) {
        ViewUtils.setText(this.tv, text);
    }
}
