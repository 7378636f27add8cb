/*
 * Trims a decimal number in an edit field after each edit, using only afterTextChanged. An
 * over-long whole part is cut back first and that pass ends there. Otherwise, digits after the
 * point beyond the limit are deleted, or the point itself when no fraction is allowed.
 */
package com.bravano.vvportal.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a number field to at most intDigits digits before the point and fractionDigits after
 * it, dropping what is typed beyond that.
 */
public class DecimalTextWatcher implements TextWatcher {

    private final int intDigits;
    private final int fractionDigits;

    public DecimalTextWatcher(int intDigits, int fractionDigits) {
        this.intDigits = intDigits;
        this.fractionDigits = fractionDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the finished text is checked.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the finished text is checked.
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        String intPart = dot < 0 ? text : text.substring(0, dot);
        if (intPart.length() > intDigits) {
            // Deleting from the Editable fires afterTextChanged again, so the fraction check runs
            // on that second pass. Example: intDigits 3 and "12345.6" lose "45", giving "123.6".
            s.delete(intDigits, intPart.length());
            return;
        }
        if (dot >= 0) {
            int allowedEnd = dot + 1 + fractionDigits;
            if (fractionDigits == 0) {
                // With fractionDigits 0, the point and everything after it are removed, so "12.5"
                // becomes "12".
                s.delete(dot, text.length());
            } else if (text.length() > allowedEnd) {
                // Example: fractionDigits 2 and "3.14159" give allowedEnd 1 + 1 + 2 = 4, leaving
                // "3.14".
                s.delete(allowedEnd, text.length());
            }
        }
    }
}
