/*
 * Handles network replies for a RechargeFragment. The url of a response is passed to
 * ActionLogger.process on the application's thread pool, so that work leaves the calling thread.
 * An error makes the fragment show its load-failed state.
 */
package com.bravano.vvportal.recharge;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RechargeFragmentCallback implements ResponseCallback {
    final RechargeFragment fragment;

    RechargeFragmentCallback(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String url, Map<String, String> param) {
        BaseApplication.instance.threadPool.execute(() -> ActionLogger.process(url));
    }

    @Override
    public void onError(Throwable e) {
        fragment.showLoadFailed();
    }

}
