/*
 * A single shared, stateless instance turns a loader's answer into a Message on the loader's
 * Handler, so the answer is handled on that handler's thread.
 */
package com.bravano.vvportal.bookopen.task;

import android.os.Handler;
import android.os.Message;

import com.bravano.vvportal.network.ActionLogger;

import org.json.JSONObject;

/**
 * Hands the answer of a loader request to the loader's handler: a message whose {@code what} is
 * the request's index and whose {@code obj} is the answer's body (null when it failed); the raw
 * answer rides along as the "response" extra.
 */
public final class ResponseHandler {

    private static final ResponseHandler INSTANCE = new ResponseHandler();

    private ResponseHandler() {
    }

    public static ResponseHandler getInstance() {
        return INSTANCE;
    }

    public void handle(String response, Object book, Object item, int index, Handler handler) {
        // With no handler there is no one to tell, so the answer is dropped.
        if (handler == null) return;
        JSONObject body = ActionLogger.body(response);
        Message message = handler.obtainMessage(index, body);
        // The extra is filled before sendMessage, because a message must not be touched once it is
        // queued.
        message.getData().putString("response", response);
        handler.sendMessage(message);
    }
}
