package com.bravano.vvportal.login.response;

import com.bravano.vvportal.network.ApiResponse;

/**
 * An ApiResponse with a result code plus a message text.
 */
public class MessageRequest extends ApiResponse {

    public String message;

    public MessageRequest(int code, String msg) {
        super(code);
        this.message = msg;
    }
}
