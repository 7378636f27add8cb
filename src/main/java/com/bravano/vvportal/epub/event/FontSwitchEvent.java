/*
 * An immutable carrier of a font choice: an int font type and a file name string, each set once by
 * the constructor.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted when a font is chosen: its type and the file the font family is loaded from.
 */
public class FontSwitchEvent {
    private final int fontType;
    private final String fontFileName;

    public FontSwitchEvent(int fontType, String fontFileName) {
        this.fontType = fontType;
        this.fontFileName = fontFileName;
    }

    public int getFontType() {
        return fontType;
    }

    /**
     * Returns the stored fontFileName, so this getter and the field hold the same string under
     * different names.
     */
    public String getFontFamily() {
        return fontFileName;
    }
}
