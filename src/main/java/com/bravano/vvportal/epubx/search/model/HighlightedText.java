/*
 * Holds a search snippet's text as a SpannableString, so a caller can set spans on it after
 * construction.
 */
package com.bravano.vvportal.epubx.search.model;

import android.text.SpannableString;

/**
 * A search snippet whose keyword is marked with a colour span.
 */
public class HighlightedText extends SpannableString {
    public HighlightedText(String text) {
        super(text);
    }
}
