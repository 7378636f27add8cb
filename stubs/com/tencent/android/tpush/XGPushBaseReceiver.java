// Stand-in for the XG push SDK (com.tencent.android.tpush), not the real library: it contacts no
// push service; only the members that the app's code uses.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. The stand-in delivers its broadcasts, sent within the app (by
 * {@link XGPushManager} or a test), to the callbacks: {@link #ACTION_PUSH_MESSAGE} with the extra
 * {@link #EXTRA_CONTENT} becomes onTextMessage, and {@link #ACTION_FEEDBACK} with the extras
 * {@link #EXTRA_ERROR_CODE}, {@link #EXTRA_TOKEN} and {@link #EXTRA_ACCOUNT} becomes
 * onRegisterResult. The receiver is declared in the manifest with both actions.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions are dispatched, so the unregister, tag and notification callbacks
        // are never called here, whereas the XG SDK's receiver delivers those events as well.
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS),
                    new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_ACCOUNT)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
