/*
 * Header row for a channel, showing a title, a subtitle and an optional more button.
 * setTitleAndSubtitle picks which text views are visible from which strings are empty and whether
 * the more button is wanted, then fills in the text. Clicks on the more button are forwarded to a
 * listener.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.util.ViewUtils;

public class ChannelTitleBar extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView subtitleView;
    private TextView moreTextView;

    private View moreButton;
    private View titleLayout;

    private RelativeLayout bodyLayout;

    private OnChannelTitleMoreClickListener moreClickListener;

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.layout_channel_name_title_bar, this);
        initViews(view);
        setClickListeners();
    }

    private void initViews(View v) {
        bodyLayout = (RelativeLayout) v.findViewById(R.id.rl_channel_title_body);
        titleLayout = v.findViewById(R.id.bl_channel_title);
        moreButton = v.findViewById(R.id.btn_channel_title_more);
        moreTextView = (TextView) v.findViewById(R.id.tv_channel_title_more);
        titleView = (TextView) v.findViewById(R.id.tv_channel_title);
        subtitleView = (TextView) v.findViewById(R.id.tv_channel_subtitle);
    }

    private void showTitleAndSubtitle(boolean showMore) {
        setCTBVisible(showMore);
        titleView.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
    }

    private void showTitleOnly(boolean showMore) {
        setCTBVisible(showMore);
        titleView.setVisibility(VISIBLE);
        subtitleView.setVisibility(GONE);
    }

    private void showSubtitleOnly(boolean showMore) {
        setCTBVisible(showMore);
        titleView.setVisibility(GONE);
        subtitleView.setVisibility(VISIBLE);
    }

    private void setClickListeners() {
        moreButton.setOnClickListener(this);
    }

    /**
     * Every visible variant goes through here. This undoes an earlier hideTitleBar by making the
     * body and title layouts visible again.
     */
    private void setCTBVisible(boolean showMore) {
        bodyLayout.setVisibility(VISIBLE);
        titleLayout.setVisibility(VISIBLE);
        if (showMore) {
            showMoreButton();
        } else {
            hideMoreButton();
        }
    }

    public void hideMoreButton() {
        moreTextView.setVisibility(GONE);
        moreButton.setVisibility(GONE);
    }

    /**
     * Used only when there is nothing to show: no title, no subtitle and no more button.
     */
    private void hideTitleBar() {
        bodyLayout.setVisibility(GONE);
        titleLayout.setVisibility(GONE);
        hideMoreButton();
    }

    public void setTitleAndSubtitle(String title, String subtitle, boolean showMore) {
        // Both strings empty with showMore shows an empty title row, so the more button has a bar
        // to sit in. Both empty without showMore hides the whole bar. A subtitle alone hides the
        // title view, and both present shows both.
        if (TextUtils.isEmpty(subtitle)) {
            if (TextUtils.isEmpty(title)) {
                if (showMore) {
                    showTitleOnly(true);
                    ViewUtils.setText(titleView, null);
                } else {
                    hideTitleBar();
                }
            } else {
                showTitleOnly(showMore);
                ViewUtils.setText(titleView, title);
            }
        } else {
            if (TextUtils.isEmpty(title)) {
                // The title view is hidden here, but its text is not updated.
                showSubtitleOnly(showMore);
            } else {
                showTitleAndSubtitle(showMore);
                ViewUtils.setText(titleView, title);
            }
            // Subtitle text is set in both subtitle branches.
            ViewUtils.setText(subtitleView, subtitle);
        }
    }

    public void showMoreButton() {
        moreTextView.setVisibility(VISIBLE);
        moreButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the more button registers this bar as its click listener, so every click here is a
        // more click. Nothing happens while no listener is set.
        if (moreClickListener != null) {
            moreClickListener.onMoreClick();
        }
    }

    public void setChannelTitleMoreClickListener(OnChannelTitleMoreClickListener listener) {
        // Passing null clears the listener, so clicks then do nothing.
        moreClickListener = listener;
    }

    public interface OnChannelTitleMoreClickListener {
        void onMoreClick();
    }
}
