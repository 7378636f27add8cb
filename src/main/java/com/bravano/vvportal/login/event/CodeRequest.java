/*
 * Holds one ApiResponse in a public mutable field that the constructor sets.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.profile.ApiResponse;

public class CodeRequest {

    public ApiResponse request;

    public CodeRequest(ApiResponse request) {
        this.request = request;
    }
}
