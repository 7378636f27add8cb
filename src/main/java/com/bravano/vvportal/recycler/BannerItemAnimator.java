/*
 * Turns off change animations once, in the constructor, so every list that uses this animator
 * keeps only DefaultItemAnimator's add, remove and move animations.
 */
package com.bravano.vvportal.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator shared by the store, shelf and banner lists: the default add/remove/move animations, without the
 * cross-fade on item changes, so that a row refreshed in place (download progress, a banner page, a purchase flag)
 * does not blink.
 */
public class BannerItemAnimator extends DefaultItemAnimator {

    public BannerItemAnimator() {
        // Change animations would fade an updated row out and in again on every notifyItemChanged.
        setSupportsChangeAnimations(false);
    }
}
