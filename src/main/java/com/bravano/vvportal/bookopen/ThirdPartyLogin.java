/*
 * Runs the WeChat and QQ sign-in round trips: it starts WeChat's authorization, forwards the code
 * or open id to the app's server, and turns the answer into success, failure or needs-account
 * events on EventBus. The one piece of shared state is pendingKey. It is set when the server
 * answers that no account exists, and cleared by a successful login, onRegisterDone or
 * resetLoginState; skipBindPhone and the phone-binding screen read it in between. Every request
 * carries TAG, which is what lets cancelRequests drop them all at once.
 */
package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.holder.TitleMessageHolder;
import com.bravano.vvportal.login.event.ConfigRequest;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.ThirdLoginFailEvent;
import com.bravano.vvportal.login.event.ThirdLoginSuccessEvent;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.ResponseCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * WeChat and QQ sign-in. The app sends what the sign-in service handed it (a WeChat code, a QQ
 * open id) to its own server, which knows the account it belongs to. A sign-in that has no
 * account yet (answer 1216) keeps its key here until a phone is bound or the binding skipped.
 * Mode 2 of a WeChat request is a login, mode 3 the authorization of a promotion cash-out.
 */
public final class ThirdPartyLogin {

    private static final String TAG = "ThirdPartyLogin";
    private static final int NEEDS_ACCOUNT = 1216;

    /** The sign-in key of the pending sign-in that has no account yet. */
    private static volatile String pendingKey;

    /**
     * Static helpers only; the class is never instantiated.
     */
    private ThirdPartyLogin() {
    }

    /** Opens WeChat's authorization; its answer arrives at WXEntryActivity with this mode. */
    public static void sendWXAuth(IWXAPI api, int mode) {
        // The mode is stored on the application and wxLoginPending is raised before sendReq, so
        // both are in place whenever WeChat's answer comes back. The same mode also travels in the
        // request state.
        BaseApplication.instance.appMode = mode;
        BaseApplication.instance.wxLoginPending = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(mode);
        api.sendReq(req);
    }

    /** WeChat's answer: its code goes to the server (the app secret stays on the device). */
    public static void handleWxAuth(SendAuth.Resp resp, String appId, String appSecret, int mode) {
        // Mode 3 answers go to cashOutCallback. Any other mode is a login, whose WeChat code
        // becomes the pending key if the server says an account is needed.
        ApiRequest.post("login/wechat", ApiRequest.params("code", resp.code, "appId", appId, "mode", mode), TAG,
                mode == 3 ? cashOutCallback() : loginCallback(resp.code));
    }

    /** QQ's answer carries the open id and access token of the signed-in QQ user. */
    public static void handleQQLogin(Tencent tencent, QQLoginCompleteEvent event) {
        // A response that is not a JSONObject is read as an empty one. optString then yields empty
        // strings, and the request still goes out.
        JSONObject values = event.response instanceof JSONObject ? (JSONObject) event.response : new JSONObject();
        String openId = values.optString("openid");
        if (tencent != null) {
            tencent.setOpenId(openId);
            tencent.setAccessToken(values.optString("access_token"), values.optString("expires_in"));
        }
        ApiRequest.post("login/qq", ApiRequest.params("openId", openId, "accessToken", values.optString("access_token")),
                TAG, loginCallback(openId));
    }

    /** Creates the account of the pending sign-in without a phone. */
    public static void skipBindPhone(Object loginUser) {
        // Sends whatever pendingKey holds at this moment, and the callback captures that same
        // value as its key.
        ApiRequest.post("login/skipBind", ApiRequest.params("key", pendingKey), TAG, loginCallback(pendingKey));
    }

    /** The pending sign-in's key, sent along when a phone is bound to it; null when none. */
    public static String pendingKey() {
        return pendingKey;
    }

    /** A phone was bound to the pending sign-in (the bind answer logged the user in). */
    public static void onRegisterDone(boolean bindPhone) {
        pendingKey = null;
        EventBus.getDefault().post(new ThirdLoginSuccessEvent());
    }

    public static void cancelRequests() {
        BaseApplication.instance.cancelRequestByTag(TAG);
    }

    public static void resetLoginState() {
        BaseApplication.instance.wxLoginPending = false;
        pendingKey = null;
    }

    public static void notifyLoginFailed() {
        EventBus.getDefault().post(new ThirdLoginFailEvent());
    }

    private static ResponseCallback loginCallback(String key) {
        return new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                int code = ApiRequest.code(response);
                // Both conditions must hold. A code 1 answer whose login LoginApi.loggedIn cannot
                // complete (it returns null) falls through to the failure branch, not to the
                // needs-account one.
                if (code == 1 && LoginApi.loggedIn(response, null) != null) {
                    pendingKey = null;
                    EventBus.getDefault().post(new ThirdLoginSuccessEvent());
                } else if (code == NEEDS_ACCOUNT) {
                    // Example: a QQ sign-in answered with 1216 stores its open id here. The
                    // ConfigRequest then carries the current user info to the screens that go on
                    // to phone binding or skipping.
                    pendingKey = key;
                    EventBus.getDefault().post(new ConfigRequest(BaseApplication.instance.userInfo));
                } else {
                    notifyLoginFailed();
                }
            }

            @Override
            public void onError(Throwable error) {
                notifyLoginFailed();
            }
        };
    }

    /** The cash-out authorization answers with the WeChat user's open id and nickname. */
    private static ResponseCallback cashOutCallback() {
        return new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                try {
                    // root may throw JSONException on an unparseable answer. That case, a code
                    // other than 1 and a missing body all end in the failed TitleMessageHolder.
                    JSONObject body = ApiRequest.root(response).optJSONObject("body");
                    if (ApiRequest.code(response) == 1 && body != null) {
                        EventBus.getDefault().post(new TitleMessageHolder(true, body.optString("openId"),
                                body.optString("nickName")));
                        // Returning here keeps the failure event below from also being posted.
                        return;
                    }
                } catch (JSONException e) {
                    // reported as a failed authorization below
                }
                EventBus.getDefault().post(new TitleMessageHolder(false));
            }

            @Override
            public void onError(Throwable error) {
                EventBus.getDefault().post(new TitleMessageHolder(false));
            }
        };
    }
}
