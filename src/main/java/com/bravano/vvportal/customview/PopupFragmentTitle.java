/*
 * Draws a popup fragment's title bar with a return button and an optional title. Attributes supply
 * the title text and background colour; after inflation applyTitleState shows or hides the title,
 * paints the background and makes this view the return button's click listener, which calls
 * PopupTitleCallback. setDefaultStyle and setHighlightStyle restyle the bar later.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.Styleables;
import com.bravano.vvportal.util.ViewUtils;

public class PopupFragmentTitle extends RelativeLayout implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ibReturn;
    private String title;
    private int bgColor;
    private int defaultBgColor;
    private PopupTitleCallback callback;

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // readAttributes and initView must both run before applyTitleState, which needs the title
        // string and the inflated views.
        readAttributes(context, attrs);

        initView(context);

        applyTitleState();
    }

    private void initView(Context context) {
        View viewTitle = LayoutInflater.from(context).inflate(R.layout.layout_popup_fragment_title, this);

        tvTitle = viewTitle.findViewById(R.id.tv_popup_frag_title);
        ibReturn = viewTitle.findViewById(R.id.btn_popup_frag_return);

        // Stored here so setDefaultStyle can restore this colour without going back to resources.
        defaultBgColor = context.getResources().getColor(R.color.baby_color);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.PopupFragmentTitle);

        title = ta.getString(1);
        // Without the attribute the background falls back to the theme colour, so
        // BaseApplication.instance and its themeInfo must be set before this view is inflated.
        bgColor = ta.getColor(0, BaseApplication.instance.themeInfo.themeColor);

        ta.recycle();
    }

    private void applyTitleState() {
        // TextUtils.isEmpty is true for both null and "", so a missing title attribute hides the
        // title view.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(GONE);
        }

        setBackgroundColor(bgColor);

        ibReturn.setOnClickListener(this);
    }

    public void setDefaultStyle() {
        setBackgroundColor(defaultBgColor);
        ibReturn.setImageResource(R.mipmap.btn_return_white);
        tvTitle.setTextColor(Color.WHITE);
    }

    /**
     * With highlight false nothing changes and the current style stays; setDefaultStyle is the way
     * back.
     */
    public void setHighlightStyle(boolean highlight, int color) {
        if (highlight) {
            setBackgroundColor(color);
            ibReturn.setImageResource(R.mipmap.btn_return_cube_light);
            tvTitle.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onReturnClick();
        }
    }

    public void setPTFReturnCallback(PopupTitleCallback callback) {
        this.callback = callback;
    }

    /**
     * The value goes straight to setVisibility, so it should be VISIBLE, INVISIBLE or GONE.
     */
    public void setReturnVisibility(int showStatus) {
        ibReturn.setVisibility(showStatus);
    }

    /**
     * Both setTitle overloads make the title visible even if the constructor hid it.
     */
    public void setTitle(int titleRes) {
        tvTitle.setText(titleRes);
        tvTitle.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        ViewUtils.setText(tvTitle, title);
        tvTitle.setVisibility(VISIBLE);
    }

    public interface PopupTitleCallback {
        void onReturnClick();
    }
}
