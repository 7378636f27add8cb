/*
 * Exposes WebView's protected vertical scroll measures as public getters, plus the largest
 * possible scroll offset.
 */
package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    public ScrollWebView(Context context) {
        super(context);
    }

    public int getComputeVSE() {
        return computeVerticalScrollExtent();
    }

    public int getComputeVSO() {
        return computeVerticalScrollOffset();
    }

    public int getComputeVSR() {
        return computeVerticalScrollRange();
    }

    public int getScrollHeight() {
        // Content range minus view height. For example, a range of 5000 and a height of 1800 give
        // 3200.
        return computeVerticalScrollRange() - getHeight();
    }
}
