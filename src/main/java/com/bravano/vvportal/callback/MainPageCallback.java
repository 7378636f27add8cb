/*
 * Single-method hook a page implements to react when the main screen shows it.
 */
package com.bravano.vvportal.callback;

/**
 * Told when the main page of the main screen is shown.
 */
public interface MainPageCallback {

    void onMainPageShown();
}
