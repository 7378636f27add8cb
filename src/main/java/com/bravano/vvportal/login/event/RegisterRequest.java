package com.bravano.vvportal.login.event;

import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.profile.ApiResponse;

/**
 * Event wrapper carrying the register ApiResponse to subscribers.
 */
public class RegisterRequest {

    public ApiResponse request;
    /** The account the login was refused for (device limit), for the release-device prompt. */
    public UserInfo info;

    public RegisterRequest(ApiResponse request) {
        this.request = request;
    }
}
