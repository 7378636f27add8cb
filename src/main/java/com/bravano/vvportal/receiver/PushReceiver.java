/*
 * Receives callbacks from the Tencent XG push SDK. Only text messages are acted on: their content
 * is handed to PushMessageHandler.handleMessage. The registration, unregistration, tag and
 * notification callbacks do nothing, apart from reading the token and account after a successful
 * registration.
 */
package com.bravano.vvportal.receiver;

import android.content.Context;

import com.bravano.vvportal.helper.PushMessageHandler;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class PushReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            message.getToken();
            message.getAccount();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The raw content string is passed on unchanged, so any parsing of its format happens in
        // PushMessageHandler.
        PushMessageHandler.handleMessage(message.getContent());
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    }

}
