/*
 * Holds the campaign a promotion code tied the install to, and decides from the campaign id and
 * end time whether statistic records should still carry it.
 */
package com.bravano.vvportal.promo.data;

import android.text.TextUtils;

/**
 * The marketing campaign the app was installed through (from a scanned promotion code): campaign,
 * campaign user and distributor, and the campaign's period (seconds since the epoch). Statistic
 * records carry it while the campaign runs.
 */
public class PromoData {

    public String campaignId;
    public String campaignUserId;
    public String distributorId;
    public long promoStartTime;
    /** 0 for a campaign without end. */
    public long promoEndTime;

    /** A campaign is known and has not ended. */
    public boolean isValid() {
        // The clock is in milliseconds, so it is divided by 1000 to compare with promoEndTime,
        // which is in seconds.
        long now = System.currentTimeMillis() / 1000;
        // A null or empty campaignId is invalid whatever the period; an end time of 0 or below
        // never expires.
        return !TextUtils.isEmpty(campaignId) && (promoEndTime <= 0 || now <= promoEndTime);
    }
}
