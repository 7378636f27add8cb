/*
 * Holds one static call that builds the key from four request values; the private constructor
 * allows no instances.
 */
package com.bravano.vvportal.k0;

import com.bravano.vvportal.util.CacheKeyUtil;

/**
 * The key that opens the data token of a signed HLS request: derived from the request's nonce,
 * time stamp, app id and user id, so only a request signed for this app and user opens.
 */
public final class RequestSignature {

    private RequestSignature() {
    }

    public static String createCipherKey(String nonce, String timeStamp, String appId, String userId) {
        // Joins the values in fixed order with "&" before hashing, so "n1", "100", "7" and "42"
        // give "n1&100&7&42".
        return CacheKeyUtil.hash(nonce + "&" + timeStamp + "&" + appId + "&" + userId);
    }
}
