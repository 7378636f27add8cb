/*
 * Drives third-party sign-in on the login dialog that setUp opens over a freshly launched main
 * screen. A WeChat answer is built with the SDK's own SendAuth.Resp and sent through
 * MMessageActV2, and the resulting intent is started on WXEntryActivity, so the app receives it as
 * if it came from WeChat. The code inside the answer decides the outcome on the BackendServer.
 * Success shows as the FRAG_LOGIN_DIALOG fragment gone and BaseApplication's userInfo filled;
 * failure shows as the sts_12009 toast while the user is still a guest.
 */
package com.bravano.vvportal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.aFUEa02.R;
import com.bravano.aFUEa02.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J5: WeChat sign-in answers reach the exported WXEntryActivity as WeChat delivers them; a known
 * sign-in logs its account in, one without an account binds a phone (J4's bind step); QQ (whose
 * stand-in never signs in), a cancelled and an unknown WeChat sign-in end in the login failure.
 */
@RunWith(AppTestRunner.class)
public class ThirdPartyLoginTest {

    private BackendServer server;
    private FragmentActivity activity;
    private Fragment login;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = (FragmentActivity) AppRun.launch(null).get();
        // login is kept because the register page is added to this fragment's child fragment
        // manager.
        login = AppRun.openLogin(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weChatSignInLogsInTheBoundAccount() {
        // wx-code-reader is expected to match a binding to the first users row, whose nickName and
        // token are compared below.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-reader");

        assertTrue("the dialog closes", AppRun.runUntil(this::dialogClosed, 10000));
        Map<String, Object> bound = server.table("users").get(0);
        assertEquals(bound.get("nickName"), BaseApplication.instance.userInfo.nickName);
        assertEquals(bound.get("token"), BaseApplication.instance.userInfo.token);
    }

    @Test
    public void weChatSignInWithoutAnAccountBindsAPhone() {
        String phone = "13900000077";
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-new");

        // The phone page is a child of the login fragment, so it is looked up through that
        // fragment's child manager and not the activity's.
        assertTrue("the phone page opens", AppRun.runUntil(() -> login.getChildFragmentManager()
                .findFragmentByTag("FRAG_REGISTER_ONE") != null, 10000));
        AppRun.runUntil(() -> false, 100);
        View page = login.getChildFragmentManager().findFragmentByTag("FRAG_REGISTER_ONE").getView();
        ((EditText) page.findViewById(R.id.et_register_account)).setText(phone);
        page.findViewById(R.id.tv_register_get_code).performClick();
        // The server keeps the code it sent to this phone; the test polls for it and types it in
        // as a user would.
        assertTrue(AppRun.runUntil(() -> server.lastCode(phone) != null, 10000));
        ((EditText) page.findViewById(R.id.et_register_code)).setText(server.lastCode(phone));
        AppRun.runUntil(() -> false, 100);
        page.findViewById(R.id.btn_register_register).performClick();

        assertTrue("the dialog closes", AppRun.runUntil(this::dialogClosed, 10000));
        assertEquals(phone, BaseApplication.instance.userInfo.phone);
        // Index 1 is the new binding, so the server's table must already hold one binding at index
        // 0.
        Map<String, Object> binding = server.table("bindings").get(1);
        assertEquals("the sign-in now has the account", (long) BaseApplication.instance.userInfo.id,
                ((Number) binding.get("userId")).longValue());
    }

    @Test
    public void qqAndFailedWeChatSignInsLeaveTheGuestAtTheDialog() {
        String failed = activity.getString(R.string.sts_12009);
        View qq = login.getView().findViewById(R.id.btn_login_qq);
        qq.performClick();
        assertTrue("QQ's failure is told", AppRun.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The QQ button must be enabled again after the failure so another attempt can be made.
        assertTrue("the buttons work again", qq.isEnabled());

        // The toast is reset between cases, so each poll sees only the toast raised by that
        // attempt.
        ShadowToast.reset();
        // A cancelled answer carries no code.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue("a cancelled WeChat sign-in", AppRun.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));

        ShadowToast.reset();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-unknown");
        assertTrue("a sign-in the server does not know", AppRun.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));

        assertTrue("still a guest", BaseApplication.instance.userInfo.isGuest());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG"));
        assertFalse(dialogClosed());
    }

    /**
     * Delivers a WeChat authorization answer to WXEntryActivity the way WeChat does: the SDK's own
     * message channel builds the signed intent, with WeChat's token.
     */
    private void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "2";
        Bundle bundle = new Bundle();
        // toBundle writes the error code, the code and state "2" into the bundle that
        // MMessageActV2 sends to the target class.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric records the activity start instead of performing it, so the intent is taken
        // from the application's queue and started by hand.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WeChat's own intents carry this token, and the SDK's intent handler checks for it before
        // it accepts a response.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        AppRun.start(intent);
    }

    /**
     * True once the login dialog fragment has been removed from the activity.
     */
    private boolean dialogClosed() {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN_DIALOG") == null;
    }
}
