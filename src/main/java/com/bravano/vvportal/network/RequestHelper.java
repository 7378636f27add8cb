/*
 * Thin entry point for share-link requests: it checks connectivity and forwards every argument
 * unchanged to NetworkUtils.getShareUrl, whose callback receives the answer.
 */
package com.bravano.vvportal.network;

/**
 * The share dialog's request for a share link (see {@link NetworkUtils#getShareUrl}).
 */
public final class RequestHelper {

    private RequestHelper() {
    }

    /** A share link can only be fetched with a network. */
    public static boolean canRequest() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static void requestShareUrl(boolean isService, int serviceId, int serviceType, int itemType, int bookType,
                                       int itemId, String identifier, String title, String tag,
                                       ResponseCallback callback) {
        // The arguments keep their order; the result reaches the caller only through the given
        // callback.
        NetworkUtils.getShareUrl(isService, serviceId, serviceType, itemType, bookType, itemId, identifier, title, tag,
                callback);
    }
}
