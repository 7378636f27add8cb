/*
 * Holds one ApiResponse in a public mutable field that the constructor sets.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.profile.ApiResponse;

public class LoginRequest {

    public ApiResponse request;

    public LoginRequest(ApiResponse request) {
        this.request = request;
    }
}
