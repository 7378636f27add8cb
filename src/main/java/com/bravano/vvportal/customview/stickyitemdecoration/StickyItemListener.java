/*
 * Callback of StickyItemDecoration; onStickyShow receives the push-up offset it computes, 0 when
 * nothing pushes.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

/**
 * Told when the sticky header of a list should be hidden, or shown for the item at a position.
 */
public interface StickyItemListener {

    void onStickyHide();

    void onStickyShow(int position);
}
