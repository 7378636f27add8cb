/*
 * On top of ViewUtils it adds only the rule that hides invisible titles and the cover height
 * formula.
 */
package com.bravano.vvportal.common;

import android.view.View;

import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ViewUtils;
import com.rd.PageIndicatorView;

import java.util.List;

/**
 * Channel-row binding of the banner holders; the work itself is {@link ViewUtils}'.
 */
public class ChannelViewHelper {

    public static boolean bindChannelTitle(String title, String subtitle, int visible, ChannelTitleBar bar) {
        // This overload shows no "more" link.
        return bindChannelTitle(title, subtitle, visible, bar, false);
    }

    /** An invisible title hides the bar; otherwise the texts show, with "more" when asked. */
    public static boolean bindChannelTitle(String title, String subtitle, int visible, ChannelTitleBar bar, boolean hasMore) {
        // Only 0 hides the bar. Any other value shows it, and a hidden bar returns false without
        // calling ViewUtils.
        if (visible == 0) {
            bar.setVisibility(View.GONE);
            return false;
        }
        bar.setVisibility(View.VISIBLE);
        return ViewUtils.bindChannelTitle(title, subtitle, hasMore, bar);
    }

    public static boolean bindIndicator(List<?> items, PageIndicatorView indicator, int perPage, boolean hideSingle) {
        return ViewUtils.bindIndicator(items, indicator, perPage, hideSingle);
    }

    public static void setChannelVisibility(View root, Channel channel) {
        ViewUtils.showChannelView(root, channel);
    }

    /**
     * Height (px) of a cover that spans the screen less a margin on each side: 16:9 when wide,
     * otherwise the 0.42 banner ratio.
     */
    public static float scaleSize(boolean wide, int marginPx) {
        // Example: with a 1080 px screen and a 30 px margin the width is 1020, so the height is
        // 573.75 when wide or 428.4 otherwise; the result is not rounded.
        float width = DeviceUtil.getScreenWidth() - 2f * marginPx;
        return width * (wide ? 9f / 16f : 0.42f);
    }
}
