/*
 * Immutable holder that pairs an enabled flag with a list of coin items, kept as the reference it
 * was given.
 */
package com.bravano.vvportal.recharge;

import java.util.List;

public class RechargeCoinInfo {
    public final boolean enabled;
    public final List<RechargeCoinItem> coins;

    public RechargeCoinInfo(boolean enabled, List<RechargeCoinItem> coins) {
        this.enabled = enabled;
        this.coins = coins;
    }
}
