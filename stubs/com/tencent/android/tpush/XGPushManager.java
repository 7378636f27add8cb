// Stand-in for the XG push SDK (com.tencent.android.tpush), not the real library: it contacts no
// push service; only the members that the app's code uses.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Registers the device for push. The stand-in registers locally only: the token is derived from
 * the app's package and the account (the same each time), the callback is answered on the main
 * thread, and the app's push receiver gets the register result as a broadcast within the app.
 * Messages then arrive only as broadcasts sent within the app (see {@link XGPushBaseReceiver}).
 */
public final class XGPushManager {

    private XGPushManager() {
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        Context appContext = context.getApplicationContext();
        String token = UUID.nameUUIDFromBytes((appContext.getPackageName() + "/" + account)
                .getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onSuccess(token, 0);
            Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                    .setPackage(appContext.getPackageName())
                    .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS)
                    .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token)
                    .putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
            appContext.sendBroadcast(feedback);
        });
    }
}
