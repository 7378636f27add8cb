/*
 * Holds the distributor record and partner ids of a push install, and reports whether both are
 * present.
 */
package com.bravano.vvportal.promo.data;

import android.text.TextUtils;

/**
 * The distributor record and partner the app was pushed through; statistic records carry them
 * when both are known.
 */
public class PromoInfo {

    public String distributorRecordId;
    public String partnerId;

    public boolean isValid() {
        // Both ids must be non-null and non-empty; one missing id makes the whole record invalid.
        return !TextUtils.isEmpty(distributorRecordId) && !TextUtils.isEmpty(partnerId);
    }
}
