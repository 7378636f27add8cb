// Stand-in for the QQ SDK (com.tencent.tauth), not the real library: it never signs in; only the
// members that the app's code uses.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of QQ sign-in. There is no QQ client or service here, so every sign-in attempt ends
 * in onError on the main thread; nothing is ever signed in.
 */
public class Tencent {

    /** The error code reported when sign-in is attempted: QQ is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final String appId;
    /** The session of a signed-in QQ user, as set by the app from a sign-in answer. */
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Reports to the listener, after this call returns, that QQ sign-in is not available. */
    public void login(Activity activity, String scope, IUiListener listener) {
        UiError error = new UiError(ERROR_NOT_AVAILABLE, "QQ sign-in is not available", "app " + appId + ", scope " + scope);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** The access token and its lifetime in seconds, as the sign-in answer gives them. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    /**
     * Hands an activity result to the sign-in listener when it belongs to a QQ sign-in. The
     * stand-in starts no activity, so no result is its own and it returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
