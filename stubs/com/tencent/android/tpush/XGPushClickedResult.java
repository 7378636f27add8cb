// Stand-in for the XG push SDK (com.tencent.android.tpush), not the real library: it contacts no
// push service; only the members that the app's code uses.
package com.tencent.android.tpush;

/**
 * A tap on a push notification. The stand-in shows no notifications, so it never reports one.
 */
public class XGPushClickedResult {
}
