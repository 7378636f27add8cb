/*
 * Holds an ApiResponse in a public field; the constructor's boolean is not kept.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.profile.ApiResponse;

public class FlaggedRequest {

    public ApiResponse request;

    public FlaggedRequest(ApiResponse request, boolean byMobile) {
        this.request = request;
    }
}
