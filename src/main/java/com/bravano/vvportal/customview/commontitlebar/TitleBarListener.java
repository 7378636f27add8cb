/*
 * Declared abstract though it has no abstract methods, so callers must pass a subclass rather than
 * a plain instance.
 */
package com.bravano.vvportal.customview.commontitlebar;

/**
 * Receives the button taps of a {@link SuperTitleBar}. Pages extend it and override only the
 * buttons their title bar shows; a button that is not overridden does nothing.
 */
public abstract class TitleBarListener {

    public void onReturnClick() {
    }

    public void onMenuClick() {
    }

    public void onScanClick() {
    }

    public void onSearchClick() {
    }

    public void onSwitchClick() {
    }

    public void onMsgClick() {
    }

    public void onShareClick() {
    }

    public void onSecondChannelClick() {
    }
}
