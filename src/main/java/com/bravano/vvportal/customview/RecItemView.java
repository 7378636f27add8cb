/*
 * Draws a recommendation card with a name, an intro, a network cover image and a type flag, in one
 * of two layouts. Attributes read before inflation choose the layout, the name colour and whether
 * the card is anchored to the bottom. Callers fill the public view fields directly, and two
 * methods resize the cover group afterwards.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.Styleables;

public class RecItemView extends RelativeLayout {
    public TextView nameView;
    public TextView introView;
    public NetworkImageView coverImage;
    public ImageView bookTypeFlag;
    private int styleType;
    private int colorStyle;
    private View cardView;
    private View coverGroup;
    private boolean showAtBottom;

    public RecItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must come first, because initView chooses the layout and the card
        // anchoring from the values it reads.
        readAttributes(context, attrs);
        initView(context);
        setViews(context);
    }

    private void initView(Context context) {
        // styleType 0 selects the first layout; any other value selects the second.
        int leftLayoutId = styleType == 0 ? R.layout.layout_rec_style_1 : R.layout.layout_rec_style_2;
        View recView = LayoutInflater.from(context).inflate(leftLayoutId, this);
        nameView = recView.findViewById(R.id.tv_rec_name);
        introView = recView.findViewById(R.id.tv_rec_intro);
        coverImage = recView.findViewById(R.id.iv_rec);
        cardView = recView.findViewById(R.id.card_rec);
        coverGroup = recView.findViewById(R.id.rl_rec_cover_group);
        bookTypeFlag = recView.findViewById(R.id.iv_rec_book_type_flag);

        if (showAtBottom) {
            // The cast throws ClassCastException if the card's params are not
            // RelativeLayout.LayoutParams; the card is switched from centred to bottom-aligned.
            LayoutParams lp = (LayoutParams) cardView.getLayoutParams();
            lp.removeRule(CENTER_IN_PARENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.RecItemView);
        styleType = ta.getInt(2, 0);
        colorStyle = ta.getInt(1, 0);
        showAtBottom = ta.getBoolean(0, false);
        ta.recycle();
    }

    private void setViews(Context context) {
        // colorStyle 0 and 1 each have their own colour; any other value gets the bottom-right
        // name colour.
        if (colorStyle == 0) {
            nameView.setTextColor(BaseApplication.instance.getResources().getColor(R.color.text_rec_left_name));
        } else if (colorStyle == 1) {
            nameView.setTextColor(BaseApplication.instance.getResources().getColor(R.color.text_rec_right_top_name));
        } else {
            nameView.setTextColor(BaseApplication.instance.getResources().getColor(R.color.text_rec_right_bot_name));

        }
    }

    /**
     * Copies width into height; if width is MATCH_PARENT or WRAP_CONTENT, height gets the same
     * negative constant, not a pixel size. The params object is edited in place and takes effect
     * when the view is next laid out.
     */
    public void squareCoverGroup() {
        ViewGroup.LayoutParams lp = coverGroup.getLayoutParams();

        lp.height = lp.width;
    }

    /**
     * h is in pixels or a LayoutParams constant, applied on the next layout.
     */
    public void setCoverGroupH(int h) {
        ViewGroup.LayoutParams lp = coverGroup.getLayoutParams();

        lp.height = h;
    }
}
