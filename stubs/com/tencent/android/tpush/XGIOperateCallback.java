// Stand-in for the XG push SDK (com.tencent.android.tpush), not the real library: it contacts no
// push service; only the members that the app's code uses.
package com.tencent.android.tpush;

/**
 * The outcome of a push operation such as registration.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
