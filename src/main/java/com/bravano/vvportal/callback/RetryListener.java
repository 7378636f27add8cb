/*
 * Lets an error view ask the page to load again without knowing its concrete type.
 */
package com.bravano.vvportal.callback;

/**
 * A page that can retry a failed load.
 */
public interface RetryListener {

    void onRetry();
}
