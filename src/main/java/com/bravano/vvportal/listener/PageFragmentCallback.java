/*
 * All calls go from host to page and return nothing. onTopPage and onOtherPage report which page
 * is showing, and the rest hand over user events one at a time, so the page reacts to each on its
 * own.
 */
package com.bravano.vvportal.listener;

/**
 * The page the host shows its personal area through. It is told whether the top page or another
 * page of the host is showing, and the host hands it the user events that change what it shows.
 */
public interface PageFragmentCallback {

    void onTopPage();

    void onOtherPage();

    /** The user's data was fetched again. */
    void onUserRefresh();

    /** The user's name or VIP state changed. */
    void onUserInfoChanged();

    /** The host asks for the message list, e.g. from a notification. */
    void onOpenMessage();

    /** The host asks for the purchase list, e.g. after a payment. */
    void onOpenPurchase();

    /** The host asks for "my classroom". */
    void onOpenClassroom();

    /** The account was signed in elsewhere and this session ended. */
    void onKicked();
}
