/*
 * Receives the WeChat Open SDK's callbacks for a login or share request, turns them into app
 * actions and then closes itself. onCreate builds an IWXAPI from the application's app id and
 * hands it the launching intent. onNewIntent and onActivityResult do the same for later intents,
 * and the SDK then calls onResp. A successful auth response goes to ThirdPartyLogin on the
 * application thread pool, a failed one resets login state, and share results are posted as
 * EventBus events. Every onResp path ends by closing the activity, which resets the shared appMode
 * to 0, and by setting wxResponded.
 */
package com.bravano.aFUEa02.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ForegroundTrackingActivity;
import com.bravano.vvportal.bookopen.ThirdPartyLogin;
import com.bravano.vvportal.share.ShareErrorEvent;
import com.bravano.vvportal.share.ShareSuccessEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends ForegroundTrackingActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private String appId;
    private String appSecret;

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Resets appMode to 0 after finishing, so later getAppId and getAppSecret calls fall through
     * to their null branches until appMode is set again.
     */
    private void closeActivity() {
        finish();
        BaseApplication.instance.appMode = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wxApi.handleIntent(data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The credentials are read here while appMode still holds the mode chosen before launch,
        // and are kept in fields for onResp because closeActivity clears that mode.
        appId = BaseApplication.instance.getAppId();
        appSecret = BaseApplication.instance.getAppSecret();
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        try {
            // When handleIntent returns false the SDK had nothing to deliver, so the activity
            // closes at once instead of waiting for an onResp that will not come.
            if (!wxApi.handleIntent(getIntent(), this)) {
                closeActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ThirdPartyLogin.resetLoginState();
            ThirdPartyLogin.notifyLoginFailed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        // Unlike onCreate, this closes unconditionally after handing the intent to the SDK.
        closeActivity();
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // An errCode of 0 is the SDK's success code. Any other value, such as a cancel or a
            // denial, is a failure.
            if (resp.errCode == 0) {
                // closeActivity() below resets the mode, so read it before the task runs
                int mode = BaseApplication.instance.appMode;
                BaseApplication.instance.threadPool.execute(() -> ThirdPartyLogin.handleWxAuth((SendAuth.Resp) resp, appId, appSecret, mode));
            } else {
                ThirdPartyLogin.resetLoginState();
                ThirdPartyLogin.notifyLoginFailed();
            }
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new ShareSuccessEvent());
            } else {
                EventBus.getDefault().post(new ShareErrorEvent());
            }
        }
        closeActivity();
        // Set after closing, on every response type, including types handled by neither branch.
        BaseApplication.instance.wxResponded = true;
    }
}
