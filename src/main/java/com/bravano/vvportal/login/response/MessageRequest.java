/*
 * Builds an ApiResponse from a status code and an inherited message field.
 */
package com.bravano.vvportal.login.response;

import com.bravano.vvportal.profile.ApiResponse;

public class MessageRequest extends ApiResponse {

    public MessageRequest(int code, String msg) {
        super(code);
        this.message = msg;
    }
}
