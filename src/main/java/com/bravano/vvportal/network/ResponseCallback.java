/*
 * Callback contract through which ApiRequest reports how a request ended, a body on success or a
 * throwable on failure.
 */
package com.bravano.vvportal.network;

import java.util.Map;

/**
 * Result of one {@link ApiRequest}: the response body with the parameters the request sent, or
 * the error (network failure, error status, or a parse failure of the transport).
 */
public interface ResponseCallback {

    /**
     * @param response the response body (JSON text)
     * @param params   the parameters the request sent, so a handler knows what it asked for
     */
    void onResponse(String response, Map<String, String> params);

    /**
     * Carries the failure itself; the handlers in this program log it and report a generic
     * failure.
     */
    void onError(Throwable error);
}
