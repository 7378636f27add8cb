package com.bravano.vvportal.login.event;

import com.bravano.vvportal.profile.ApiResponse;

/**
 * Event wrapper carrying the register ApiResponse to subscribers.
 */
public class RegisterRequest {

    public ApiResponse request;

    public RegisterRequest(ApiResponse request) {
        this.request = request;
    }
}
