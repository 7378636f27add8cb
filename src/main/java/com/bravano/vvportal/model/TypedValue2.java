package com.bravano.vvportal.model;

/**
 * Plain mutable holder, used as the app theme (BaseApplication.themeInfo); setValue changes index
 * and text together and leaves the colors unchanged.
 */
public class TypedValue2 {
    // The app theme color, read from the theme pixel image at start-up.
    public int themeColor;
    // The page background color behind the theme-colored bars.
    public int backgroundColor;
    // Path of the login logo under the resource host; null when the app has none.
    public String logoPath;
    public int index;
    public String text;

    public void setValue(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
