/*
 * Turns a scanned QR string into CanvasserData and keeps codes that cannot be submitted yet in
 * private SharedPreferences. resolve reads a link's query parameters, or takes a bare string as
 * the code. process stores the raw scan and posts a ToggleHolder on the default EventBus. The
 * promo getters hand out new, empty objects on every call.
 */
package com.bravano.vvportal.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.holder.ToggleHolder;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.promo.data.PromoData;
import com.bravano.vvportal.promo.data.PromoInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads activation QR codes. A code is a link whose query names the activation: code,
 * targetId, targetType, channelId, channelType, extra and status; a bare code is taken as the
 * code itself. Activation is always the server's to grant: a code that cannot be submitted now
 * (no user, no code) is only kept until it can be.
 */
public class QrUrlResolver {

    private static final String PREFS = "qr_pending";
    private static final String KEY_PENDING = "pending_request";

    /** The activation a scanned code asks for; null when it needs the network and there is none. */
    public static CanvasserData resolve(String scanned, int userId, boolean requireNetwork) {
        // A null or empty scan always gives null; the network check applies only when
        // requireNetwork is set.
        if (TextUtils.isEmpty(scanned) || (requireNetwork && !NetworkUtils.isNetworkAvailable())) {
            return null;
        }
        CanvasserData data = new CanvasserData();
        // The raw scan is kept unchanged in requestParam, which process later stores.
        data.requestParam = scanned;
        Uri uri = Uri.parse(scanned);
        // Only a string with a scheme and a hierarchical form is read as a link. An opaque one
        // such as "urn:x", or text without a scheme, falls to the bare-code branch.
        if (uri.isHierarchical() && uri.getScheme() != null) {
            data.code = uri.getQueryParameter("code");
            // Missing or non-numeric numbers become -1, while missing string parameters stay null.
            data.targetId = intParam(uri, "targetId");
            data.targetType = intParam(uri, "targetType");
            data.channelId = intParam(uri, "channelId");
            data.channelType = uri.getQueryParameter("channelType");
            data.extra = uri.getQueryParameter("extra");
            data.status = intParam(uri, "status");
            // A link without a readable state can't be activated; the page it goes to says so.
            if (data.status < 0) data.errorRes = R.string.sts_16007;
        } else {
            // The whole trimmed scan is the code. Numbers are set to -1 and strings to "", unlike
            // the link branch, where a missing string is null. Status is 0 here, so a bare code
            // never gets errorRes.
            data.code = scanned.trim();
            data.targetId = -1;
            data.targetType = -1;
            data.channelId = -1;
            data.channelType = "";
            data.extra = "";
            data.status = 0;
        }
        return data;
    }

    private static int intParam(Uri uri, String name) {
        String v = uri.getQueryParameter(name);
        try {
            // Example: "12" gives 12, while "abc" or an absent parameter gives -1.
            return v == null ? -1 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A code that cannot be submitted now is kept for later; the scan screen is told the
     * activation did not go through.
     */
    public static void process(CanvasserData data, boolean notifySuccess) {
        // A single key holds the pending scan, so a new one replaces any code kept earlier.
        BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PENDING, data.requestParam).apply();
        // The event carries the negation of data.offline: false for an offline code, true
        // otherwise.
        EventBus.getDefault().post(new ToggleHolder(!data.offline));
    }

    /** No promotion is known until the server sends one. */
    public static PromoData getPromoData() {
        // Each call returns a new object, so changes one caller makes are not seen by the next.
        return new PromoData();
    }

    public static PromoInfo getPromoInfo() {
        return new PromoInfo();
    }
}
