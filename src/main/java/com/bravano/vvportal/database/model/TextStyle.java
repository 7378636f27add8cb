/*
 * Describes one text style: an index, superscript, bold, italic and underline flags, and a color
 * name parsed into an Android color int. Each flag counts as set only when it equals 1. isStyled
 * reports whether any of bold, italic or underline is set, so superscript alone does not count.
 */
package com.bravano.vvportal.database.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

public class TextStyle implements Serializable{
    public int index, superscript, bold, italic, underline, color;
    public String colorName;

    public TextStyle(int index, int superscript, String colorName, int bold, int italic, int underline) {
        this.bold = bold;
        this.underline = underline;
        this.italic = italic;

        this.index = index;
        this.superscript = superscript;
        this.colorName = colorName;

        // Stays -1 when colorName is null or empty, or when parseColor throws for a name it cannot
        // read.
        color = -1;
        try {
            if (!TextUtils.isEmpty(colorName))
                color = Color.parseColor(colorName);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isSuperscript() {
        return superscript == 1;
    }

    public boolean isBold() {
        return bold == 1;
    }

    public boolean isStyled() {
        return isBold() || isItalic() || isUnderline();
    }


    public boolean isUnderline() {
        return underline == 1;
    }

    public boolean isItalic() {
        return italic == 1;
    }
}
