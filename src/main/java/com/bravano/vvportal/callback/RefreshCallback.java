/*
 * Lets a caller trigger a reload without knowing the page's concrete type.
 */
package com.bravano.vvportal.callback;

/**
 * A page that can be asked to reload its content.
 */
public interface RefreshCallback {

    void onReloadRequested();
}
