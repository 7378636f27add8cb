/*
 * Provides a compound view that inflates layout_baby_info_button into itself and shows a title
 * from an XML attribute, content text and an optional icon. The content color can be switched
 * between a normal color and an empty color. The constructor must inflate and read attributes
 * first, then bind with ButterKnife, then refresh the views: binding needs the inflated children,
 * and refreshViews needs the bound fields.
 */
package com.bravano.vvportal.baby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;

public class BabyInfoButton extends ConstraintLayout {

    @BindView(R.id.tv_baby_info_btn_title)
    TextView tvTitle;
    @BindView(R.id.tv_baby_info_btn_content)
    TextView tvContent;
    @BindView(R.id.iv_baby_info_btn)
    ImageView ivBabyInfo;

    /**
     * Both colors are resolved at bind time. applyDefaultColor and applyEmptyColor only copy one
     * of them to the content text.
     */
    @BindColor(R.color.c_666666)
    int defColor;
    @BindColor(R.color.c_999999)
    int emptyColor;


    private CharSequence titleText;
    private boolean showIcon;
    public boolean grEnabled;


    public BabyInfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        ButterKnife.bind(this);
        refreshViews();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_baby_info_button, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BabyInfoButton);
        // Attributes are read by index, so index 1 (the title) and index 0 (the icon flag, default
        // true) must match their positions in R.styleable.BabyInfoButton.
        titleText = typedArray.getText(1);
        showIcon = typedArray.getBoolean(0, true);
        // The TypedArray is recycled once both values have been copied into fields.
        typedArray.recycle();

    }

    private void refreshViews() {
        tvTitle.setText(titleText);

        ivBabyInfo.setVisibility(showIcon ? VISIBLE : GONE);

    }

    public void applyDefaultColor() {
        tvContent.setTextColor(defColor);
    }

    public void applyEmptyColor() {
        tvContent.setTextColor(emptyColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setContentText(String text) {
        tvContent.setText(text);
    }

    public void setGREnable(boolean grEnabled) {
        // The flag is only stored in a public field, and nothing in this class reads it.
        this.grEnabled = grEnabled;
    }
}
