/*
 * Shows a bar of up, comment and share buttons with their counts for a news item. The constructor
 * reads styled attributes, inflates the bar into this layout and routes the three buttons' clicks
 * to this view's onClick, which forwards up and share taps to the NewsExpandListener the caller
 * sets. Callers push data in from a BookLoadEvent: setTVNewsExpand fills the count texts and
 * setIbUpAndBtnUpClick shows whether the item is already upped.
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
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.util.ViewUtils;

public class NewsExpand extends RelativeLayout implements View.OnClickListener {
    private View btnComment, btnUp, btnShare;
    private ImageView ibUp;
    private TextView tvNewsUp, tvNewsComment, tvNewsShare;
    private NewsExpandListener l;

    public NewsExpand(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        // initView must run before setViews, because setViews attaches listeners to the buttons
        // that initView looks up.
        initView(context);

        setViews(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_include_news_expand, this);

        ibUp = v.findViewById(R.id.iv_news_up);
        tvNewsUp = v.findViewById(R.id.tv_news_up);
        tvNewsComment = v.findViewById(R.id.tv_news_comment);
        tvNewsShare = v.findViewById(R.id.tv_news_share);

        btnUp = v.findViewById(R.id.btn_news_up);
        btnComment = v.findViewById(R.id.btn_news_comment);
        btnShare = v.findViewById(R.id.btn_news_share);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.NewsExpand);

        ta.getBoolean(0, true);

        ta.recycle();
    }

    private void setViews(Context context) {
        btnComment.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Worked values: 0 or below gives "0", 850 gives "850", 1500 gives "1k", 5600 gives "5k"
     * (integer division drops the rest), 15000 gives "1w" and 34000 gives "3w".
     */
    public void setCountText(int num, TextView tv) {
        // Abbreviates counts: "k" for thousands, "w" for ten thousands
        String countText = num <= 0 ? "0"
                : num < 1000 ? String.valueOf(num)
                : num < 2000 ? "1k" : num < 10000 ? num / 1000 + "k" : num < 20000 ? "1w" : num / 10000 + "w";

        ViewUtils.setText(tv, countText);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving before setNewsExpandListener is called are dropped by the null checks.
        switch (v.getId()) {
            case R.id.btn_news_up:
                if (l != null) {
                    l.onUpClick(this);
                }
                break;
            case R.id.btn_news_comment:
                break;
            case R.id.btn_news_share:
                if (l != null) {
                    l.onShareClick(this);
                }
                break;
        }
    }

    /**
     * When upped, the icon shows its selected state and the up button stops taking clicks, so this
     * view cannot send a second up; clearing upped restores both.
     */
    public void setIbUpAndBtnUpClick(BookLoadEvent e) {
        if (e.upped) {
            ibUp.setSelected(true);
            btnUp.setClickable(false);
        } else {
            ibUp.setSelected(false);
            btnUp.setClickable(true);
        }
    }

    public void setNewsExpandListener(NewsExpandListener l) {
        this.l = l;
    }

    public void setTVNewsExpand(BookLoadEvent e) {
        setCountText(e.upCount, tvNewsUp);
        setCountText(e.shareCount, tvNewsShare);

        ViewUtils.setText(tvNewsComment, String.valueOf(e.commentCount));
        ViewUtils.setText(tvNewsShare, String.valueOf(e.shareCount));
    }

    public interface NewsExpandListener {
        void onUpClick(NewsExpand v);

        void onShareClick(NewsExpand v);
    }
}
