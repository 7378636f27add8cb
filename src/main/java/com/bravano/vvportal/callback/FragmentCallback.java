/*
 * Hosts implement only onBackClick. Every default method forwards to it, so a page may call
 * whichever name it uses and the host's single back logic runs.
 */
package com.bravano.vvportal.callback;

/**
 * The host of a full-screen page. A page asks its host to close it and go back. Pages name the
 * "go back" request in several ways; each of those names leads to {@link #onBackClick()}, so a
 * host implements going back once.
 */
public interface FragmentCallback {

    /**
     * The one abstract method; every alias below ends up here.
     */
    void onBackClick();

    /**
     * The detail pages' return (BaseDetailFragment.onPurchaseClick, run by the title bar's return
     * button when the page did not handle the back itself in hasPurchased).
     */
    default void onPurchase() {
        onBackClick();
    }

    default void onReturn() {
        onBackClick();
    }

    default void onReturnClick() {
        onBackClick();
    }

    default void onFragmentReturn() {
        onBackClick();
    }

    default void onFragmentBack() {
        onBackClick();
    }

    default void onPopupReturn() {
        onBackClick();
    }

    default void closeFragment() {
        onBackClick();
    }

    default void closeChannel() {
        onBackClick();
    }

    default void goBack() {
        onBackClick();
    }

    default void popBackStack() {
        onBackClick();
    }

    /**
     * Forwards to onBackClick like the rest, so how far back it goes is decided entirely by the
     * host's onBackClick.
     */
    default void popBackStackAll() {
        onBackClick();
    }
}
