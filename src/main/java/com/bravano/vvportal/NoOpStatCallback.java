/*
 * ResponseCallback that ignores both responses and errors. The activity given to the constructor
 * is not stored.
 */
package com.bravano.vvportal;

import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class NoOpStatCallback implements ResponseCallback {

    NoOpStatCallback(BaseActivity activity) {
    }

    @Override
    public void onResponse(String s, Map<String, String> map) {
        //noop
    }

    @Override
    public void onError(Throwable throwable) {
        //noop
    }
}
