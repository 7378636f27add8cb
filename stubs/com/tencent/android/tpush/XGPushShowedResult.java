// Stand-in for the XG push SDK (com.tencent.android.tpush), not the real library: it contacts no
// push service; only the members that the app's code uses.
package com.tencent.android.tpush;

/**
 * A push notification that was shown. The stand-in shows no notifications, so it never reports
 * one.
 */
public class XGPushShowedResult {
}
