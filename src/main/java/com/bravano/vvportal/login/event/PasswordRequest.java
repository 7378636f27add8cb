/*
 * Holds an ApiResponse set at construction, plus public email and password fields that stay null
 * until assigned.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.profile.ApiResponse;

public class PasswordRequest {

    public ApiResponse request;

    public String email;
    public String password;

    public PasswordRequest(ApiResponse request) {
        this.request = request;
    }

}
