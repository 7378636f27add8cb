/*
 * Single-method hook a page implements to react to being shown first.
 */
package com.bravano.vvportal.callback;

/**
 * Told when the first page of the main screen is shown.
 */
public interface FirstPageCallback {

    void onFirstPageShown();
}
