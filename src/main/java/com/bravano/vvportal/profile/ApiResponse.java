package com.bravano.vvportal.profile;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 接口响应的基类.
 */
public class ApiResponse implements Serializable {
    /**
     * 响应的公共字段.
     */
    public long timestamp;
    public int code;
    /** The server's message text ("msg"): an error text, or a token the request hands back. */
    public String message;

    /** A response known only by its result code, as the network layer reads it. */
    public ApiResponse(int code) {
        this.code = code;
    }

    /**
     * Instantiates a new Api response.
     *
     * @param timestamp the timestamp
     * @param code      the code
     * @param payload   the payload
     */
    public ApiResponse(long timestamp, int code, JSONObject payload) {
        // The payload is not kept; subclasses must read anything they need from it themselves.
        this.timestamp = timestamp;
        this.code = code;
    }

    /**
     * code == 1215
     *
     * @return the boolean
     */
    public boolean isTokenExpired() {
        // Each check compares against one exact code, so a response can match at most one of them.
        return code == 1215;
    }

    /**
     * code == 4012
     *
     * @return the boolean
     */
    public boolean isForbidden() {
        return code == 4012;
    }

    /**
     * code == 1
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        // Only code 1 means success; 0 and every other value count as failure.
        return code == 1;
    }
}
