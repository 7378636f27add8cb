/*
 * Holds a page's look both as raw strings and, when built through the full constructor, as colour
 * ints ready to apply. Parsing happens once, in that constructor. The empty constructor skips it
 * and leaves the ints at their defaults, and changing a string field later does not update its
 * int. A bad or missing colour never throws; it just keeps the default.
 */
package com.bravano.vvportal.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The look of a micro library page as the server sets it: theme and history colours, logo,
 * navigation icon style and background (a colour or an image).
 */
public class PageExtend implements Serializable {

    /** {@link #bgColorType} of a page whose background is an image. */
    public static final int BG_IMAGE = 1;
    /** {@link #navIconColor} of a page that uses dark navigation icons. */
    public static final int NAV_ICON_DARK = 1;

    public String themeColor;
    public String colorPhone;
    public String logo;
    /**
     * Both start at -1 for unset, so an object never filled matches neither BG_IMAGE nor
     * NAV_ICON_DARK.
     */
    public int navIconColor = -1;
    public int bgColorType = -1;
    /** Background colour as the server sends it, for example "#ffffff". */
    public String bgColor;
    public String historyColor;
    public int channelId;
    public int appId;
    public int pageId;
    /** bgColor as a colour int; white when bgColor is missing or not a colour. */
    public int bgColorValue = Color.WHITE;
    /** historyColor as a colour int, for the search history texts. */
    public int textColor = Color.GRAY;
    /** themeColor as a colour int, for the title bars; 0 when themeColor is missing or not a colour. */
    public int themeColorValue;

    public PageExtend() {
    }

    public PageExtend(String themeColor, String colorPhone, String logo, int navIconColor, int bgColorType,
                      String bgColor, String historyColor, int channelId, int appId, int pageId) {
        this.themeColor = themeColor;
        this.colorPhone = colorPhone;
        this.logo = logo;
        this.navIconColor = navIconColor;
        this.bgColorType = bgColorType;
        this.bgColor = bgColor;
        this.historyColor = historyColor;
        this.channelId = channelId;
        this.appId = appId;
        this.pageId = pageId;
        // Each call passes the field's own default as the fallback, so an empty or unparsable
        // value leaves white, gray or 0 in place. Example: "#ffffff" gives white, and "abc" also
        // keeps white.
        this.bgColorValue = parseColor(bgColor, bgColorValue);
        this.textColor = parseColor(historyColor, textColor);
        this.themeColorValue = parseColor(themeColor, themeColorValue);
    }

    private static int parseColor(String value, int fallback) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches Color.parseColor.
        if (TextUtils.isEmpty(value)) return fallback;
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public boolean hasImageBg() {
        return bgColorType == BG_IMAGE;
    }

    public boolean isDarkStyle() {
        return navIconColor == NAV_ICON_DARK;
    }
}
