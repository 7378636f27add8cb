/*
 * Static view set-up with no shared state. Many public methods come in pairs that forward to the
 * same code. The text, indicator, channel background, price and badge work is delegated to
 * ViewUtils. Screen width and status bar height come from DeviceUtil. Sizes given in dp go through
 * the private dp helper, which uses the view's own display metrics.
 */
package com.bravano.vvportal.helper;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ViewUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.rd.PageIndicatorView;

import java.util.List;

/**
 * View set-up helpers of the channel holders and detail pages; the text, price and badge
 * binding itself is {@link ViewUtils}'s.
 */
public class ViewHelper {

    /** Counts from ten thousand up are shown in units of 万. */
    private static final int TEN_THOUSAND = 10000;

    /**
     * Converts dp to pixels with the view's density and truncates toward zero; for example, 15 dp
     * at density 3 gives 45 px.
     */
    private static int dp(View view, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }

    // ---- channel title bars, indicators and backgrounds ----

    /** Title flag 0 hides the bar; style 0 has no "more" button. */
    public static void setChannelTitle(int titleFlag, String titleText, int titleStyle, ChannelTitleBar titleBar) {
        // Flag 0 hides the bar and returns before any text is set, so the old title stays in the
        // hidden bar.
        if (titleFlag == 0) {
            titleBar.setVisibility(View.GONE);
            return;
        }
        titleBar.setVisibility(View.VISIBLE);
        // Any non-zero style shows the "more" button, and the subtitle is always passed as null.
        titleBar.setTitleAndSubtitle(titleText, null, titleStyle != 0);
    }

    public static void setupTitleBar(String title, int titleStyle, int titleAction, ChannelTitleBar titleBar) {
        // titleStyle is not read; only a non-zero titleAction shows the "more" button.
        titleBar.setTitleAndSubtitle(title, null, titleAction != 0);
    }

    public static void setChannelTitles(String title, String subtitle, String moreText, ChannelTitleBar titleBar, boolean showMore) {
        // moreText is not passed on; only title, subtitle and showMore reach the title bar.
        titleBar.setTitleAndSubtitle(title, subtitle, showMore);
    }

    public static boolean setIndicator(List<?> items, PageIndicatorView indicator, int perPage, boolean hideSingle) {
        // Returns whatever ViewUtils.bindIndicator returns for this list, page size and
        // single-page hiding flag.
        return ViewUtils.bindIndicator(items, indicator, perPage, hideSingle);
    }

    public static boolean setupIndicator(List<?> items, PageIndicatorView indicator, int perPage, boolean hideSingle) {
        // Same call as setIndicator, under another name.
        return setIndicator(items, indicator, perPage, hideSingle);
    }

    public static void setBackground(View root, Channel channel) {
        // Both setBackground and bindChannelView run the same ViewUtils.showChannelView call.
        ViewUtils.showChannelView(root, channel);
    }

    public static void bindChannelView(View root, Channel channel) {
        ViewUtils.showChannelView(root, channel);
    }

    // ---- prices and badges ----

    public static void setPriceText(Book book, TextView originalView, TextView currentView) {
        // setPriceText and setPrices both go to ViewUtils.setPrice with the same arguments.
        ViewUtils.setPrice(book, originalView, currentView);
    }

    public static void setPrices(Book book, TextView originalView, TextView currentView) {
        ViewUtils.setPrice(book, originalView, currentView);
    }

    public static void setBookTypeFlag(ImageView view, int format) {
        ViewUtils.setBookTypeFlag(view, format);
    }

    // ---- labels ----

    /** A count as a short label: "9999", "1.2万"; zero or less gives "". */
    public static String formatCount(long count) {
        // Zero and negative counts give an empty string rather than "0".
        if (count <= 0) {
            return "";
        }
        // Counts below ten thousand are shown as plain digits, so 9999 gives "9999".
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        // Locale.ROOT keeps a dot as the decimal sign on every device. For example, 12345 / 10000
        // = 1.2345 is shown as "1.2万", and 10000 gives "1.0万".
        return String.format(java.util.Locale.ROOT, "%.1f万", count / (double) TEN_THOUSAND);
    }

    public static String formatLabel(Context context, long value) {
        // The context is not read; the result is exactly formatCount's.
        return formatCount(value);
    }

    // ---- view set-up ----

    /** At most maxLines lines, cut with an ellipsis. */
    public static void setupTextView(TextView view, int maxLines) {
        view.setMaxLines(maxLines);
        // The ellipsis goes at the end of the last allowed line.
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static void prepareButton(View button) {
        // Only the enabled and clickable flags are set; no click listener is attached here.
        button.setEnabled(true);
        button.setClickable(true);
    }

    /** The content of a swipe row spans the screen, so the menu stays off screen until swiped. */
    public static void adjust(View content) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // A view without layout params is left untouched.
        if (lp != null) {
            // The screen width is in pixels, so the row is one full screen wide and anything
            // beside it starts off screen.
            lp.width = DeviceUtil.getScreenWidth();
            content.setLayoutParams(lp);
        }
    }

    /** Rounds the view's corners by radiusDp. */
    public static void applyStyle(View view, final int radiusDp) {
        // The radius is converted once, when the style is applied, and not on every outline
        // request.
        final int radius = dp(view, radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline uses the view's current size each time it is asked for, so it
                // follows later size changes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape the shadow; clipping cuts the drawn
        // content to the rounded rectangle.
        view.setClipToOutline(true);
    }

    /** State 0 shows the app bar expanded, any other collapsed. */
    public static void setAppBarState(AppBarLayout appBar, int state) {
        // The second argument false makes the change immediate, with no animation.
        appBar.setExpanded(state == 0, false);
    }

    /** A title drawn under the status bar gets the status bar's height as top padding. */
    public static void adjustTitleView(View titleView) {
        // Sets rather than adds the top padding, so calling it twice does not double it; the other
        // three sides keep their values.
        titleView.setPadding(titleView.getPaddingLeft(), DeviceUtil.getStatusBarHeight(),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }

    /** A vertical list inside a scrolling page: it lets the page do the scrolling. */
    public static void setupRecyclerView(RecyclerView view) {
        // A LinearLayoutManager built from the context alone lays items out vertically.
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // With nested scrolling off, drags go to the enclosing scrolling page instead of being
        // consumed by the list.
        view.setNestedScrollingEnabled(false);
    }

    /** The intro block's side margins, the same for its text and its web view. */
    public static void setupContainer(ViewGroup container) {
        // Left and right both get 15 dp; top and bottom padding are kept as they are.
        int side = dp(container, 15);
        container.setPadding(side, container.getPaddingTop(), side, container.getPaddingBottom());
    }
}
