/*
 * Callbacks a page receives when it becomes visible or hidden.
 */
package com.bravano.vvportal;

public interface PageView {
    void onShow();

    void onHide();
}
