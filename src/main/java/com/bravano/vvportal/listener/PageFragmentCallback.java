package com.bravano.vvportal.listener;

/**
 * Told whether the top page or another page of the host is showing.
 */
public interface PageFragmentCallback {

    void onTopPage();

    void onOtherPage();
}
