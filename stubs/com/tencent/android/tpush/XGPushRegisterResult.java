// Stand-in for the XG push SDK (com.tencent.android.tpush), not the real library: it contacts no
// push service; only the members that the app's code uses.
package com.tencent.android.tpush;

/**
 * The result of a registration: the device token and the account it was registered for.
 */
public class XGPushRegisterResult {

    private final String token;
    private final String account;

    public XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
