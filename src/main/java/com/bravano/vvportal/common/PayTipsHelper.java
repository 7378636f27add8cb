/*
 * Sets a TextView to one of the pay-tip strings, chosen from the buyer's VIP state and the kind of
 * purchase, with the text read from the given Resources. Both methods only set text, and nothing
 * is kept between calls.
 */
package com.bravano.vvportal.common;

import android.content.res.Resources;
import android.widget.TextView;

import com.bravano.aFUEa02.R;

/**
 * The tip line of the pay dialog: what the purchase gives.
 */
public class PayTipsHelper {

    /** partWholeStatus 2 is a per-lesson purchase. */
    private static final int PART = 2;

    /** Tips for goods sold by period: VIP price for members, else whole or per-lesson content. */
    public static void setTipsWithPeriod(boolean isVipUser, TextView view, com.bravano.vvportal.model.PeriodGoods goods,
                                         Resources res, int mode, int partWholeStatus) {
        // VIP status is tested first, so a member sees the VIP tip even on a per-lesson purchase
        // (partWholeStatus 2).
        if (isVipUser) {
            view.setText(res.getString(R.string.settings_pay_tip_vip));
        } else if (partWholeStatus == PART) {
            view.setText(res.getString(R.string.settings_pay_tip_part));
        } else {
            view.setText(res.getString(R.string.settings_pay_tip_whole));
        }
    }

    public static void setTipsSimple(boolean isVipUser, TextView view, Resources res, boolean vipGoods) {
        // The VIP-goods tip goes only to non-members; members get the VIP tip and everyone else
        // the whole-content tip.
        if (vipGoods && !isVipUser) {
            view.setText(res.getString(R.string.settings_pay_tip_vip_goods));
        } else if (isVipUser) {
            view.setText(res.getString(R.string.settings_pay_tip_vip));
        } else {
            view.setText(res.getString(R.string.settings_pay_tip_whole));
        }
    }
}
