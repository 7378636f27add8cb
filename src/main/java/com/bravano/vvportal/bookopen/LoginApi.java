/*
 * Keeps the login state in two places: BaseApplication.instance.userInfo in memory, and the
 * private "login" preferences holding the account and token. handleLoginResponse reads the answer
 * code once through result, logs in on code 1 unless the request was a password reset, then posts
 * exactly one event: the device-limit RegisterRequest, the reset LoginRequest or the login
 * PasswordRequest. A device-limit refusal remembers account and password, so refusedPassword can
 * hand the password back for the same account. EditInfoSender uses result, updateUser and
 * resetLogin for its edit and logout answers.
 */
package com.bravano.vvportal.bookopen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.login.event.LoginRequest;
import com.bravano.vvportal.login.event.PasswordRequest;
import com.bravano.vvportal.login.event.RegisterRequest;
import com.bravano.vvportal.login.response.MessageRequest;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Login answers and the saved login: the logged-in user is taken from the server's answer, its
 * account and session token are kept for the next start, and the login screens hear the result
 * as a PasswordRequest (login, register) or LoginRequest (password reset) event, or as a
 * RegisterRequest naming the account when it is already in use on as many devices as it may be.
 */
public final class LoginApi {

    /** Set from the app configuration: the login dialog may not offer "register". */
    public static boolean registerDisabled = false;
    /** Set from the app configuration: a forced login may not be skipped. */
    public static boolean skipDisabled = false;

    /** Answer to a login from one device more than the account allows. */
    private static final int DEVICE_LIMIT = 1217;
    /**
     * Name of the preferences file that holds the saved account and token.
     */
    private static final String PREFS = "login";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TOKEN = "token";

    /** Account and password of the login last refused for the device limit; releasing the devices sends them again. */
    private static String refusedAccount;
    /**
     * Kept only in memory and overwritten by the next refusal, so it is lost when the process
     * ends.
     */
    private static String refusedPassword;

    private LoginApi() {
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A login, re-login or password-reset answer. On success the user is logged in and the
     * account saved. A reset (its request carried a verification code) is answered with a
     * LoginRequest; a login with a PasswordRequest carrying the account and password.
     */
    public static void handleLoginResponse(Map<String, String> params, String response, String account,
                                           String password) {
        MessageRequest result = result(response);
        // A verification code in the sent params marks a password reset, which never logs the user
        // in.
        boolean reset = params != null && params.containsKey("code");
        if (result.code == 1 && !reset) {
            loggedIn(response, account);
        }
        // The device-limit code takes precedence over the reset and login events: only the
        // RegisterRequest is posted then.
        if (result.code == DEVICE_LIMIT) {
            // The account is in use on too many devices: the login screen offers to release them.
            refusedAccount = account;
            refusedPassword = password;
            RegisterRequest refused = new RegisterRequest(result);
            // The refused user holds at least the account; any user fields in the body are filled
            // over it.
            refused.info = refusedAccount(response, account);
            EventBus.getDefault().post(refused);
        } else if (reset) {
            EventBus.getDefault().post(new LoginRequest(result));
        } else {
            PasswordRequest event = new PasswordRequest(result);
            // The account is passed in the event's email field.
            event.email = account;
            event.password = password;
            EventBus.getDefault().post(event);
        }
    }

    private static UserInfo refusedAccount(String response, String account) {
        UserInfo user = new UserInfo();
        user.account = account;
        try {
            JsonModels.fill(user, ApiRequest.root(response).optJSONObject("body"));
        } catch (JSONException e) {
            // the account alone still names who was refused
        }
        return user;
    }

    /** The password of the account's login that the device limit refused, or null. */
    public static String refusedPassword(String account) {
        // A null or different account gets null, so the remembered password is handed out only for
        // the refused account.
        return account != null && account.equals(refusedAccount) ? refusedPassword : null;
    }

    /** The answer's code and message as the login screens read them. */
    public static MessageRequest result(String response) {
        try {
            JSONObject root = ApiRequest.root(response);
            // A missing code reads as -1 and a missing message as empty text.
            return new MessageRequest(root.optInt("code", -1), root.optString("msg"));
        } catch (JSONException | NullPointerException e) {
            // Unreadable or null answers give code -1 with an empty message, so callers never get
            // null.
            return new MessageRequest(-1, "");
        }
    }

    /**
     * Takes the user of a successful login answer and saves its account and token; the screens
     * reload for the new user ("global_login_notify", as for any change of user), the pages that
     * wait for a login (LoginNotifyEvent) go on, and the user's buy list is fetched, so that what
     * the device holds bought follows the server in every flavour.
     */
    public static UserInfo loggedIn(String response, String account) {
        // Clearing the user first makes updateUser build a fresh user instead of filling the
        // previous user's record.
        BaseApplication.instance.userInfo = null;
        UserInfo user = updateUser(response);
        if (user != null) {
            // apply writes in the background; the in-memory user is already set.
            prefs().edit().putString(KEY_ACCOUNT, account).putString(KEY_TOKEN, user.token).apply();
            BroadcastHelper.sendWorkerResult("global_login_notify", null, -1, null, null);
            EventBus.getDefault().post(new LoginNotifyEvent());
            // The id is captured now, so the buy-list answer is tied to this login even if the
            // user changes before it arrives.
            int userId = user.id;
            NetworkUtils.requestBuyList(null, new ResponseCallback() {
                @Override
                public void onResponse(String buyList, Map<String, String> params) {
                    // The buy list goes to ApiRequest.handleResponse together with the captured
                    // user id.
                    ApiRequest.handleResponse(82, userId, buyList);
                }

                @Override
                public void onError(Throwable error) {
                    // A failed buy-list request is only logged; the login stays valid.
                    LogFiles.logError(error);
                }
            });
        }
        // Null when the answer has no user body; nothing is saved or broadcast then, and userInfo
        // stays null.
        return user;
    }

    /**
     * Copies the user record of an answer ("body") into the logged-in user, creating it when
     * nobody is logged in; the session token is kept when the answer carries none.
     */
    public static UserInfo updateUser(String response) {
        try {
            JSONObject body = ApiRequest.root(response).optJSONObject("body");
            // Without a body the current user is left untouched.
            if (body == null) return null;
            UserInfo user = BaseApplication.instance.userInfo;
            if (user == null) {
                user = JsonModels.read(UserInfo.class, body);
            } else {
                // Filling the existing object keeps fields the body lacks, among them the session
                // token.
                JsonModels.fill(user, body);
            }
            BaseApplication.instance.userInfo = user;
            return user;
        } catch (JSONException | NullPointerException e) {
            // A failed parse leaves whatever user was already set.
            return null;
        }
    }

    /** Ends the session: the saved token is dropped (the account is kept for the next login). */
    public static void resetLogin() {
        // Only the token is removed, so hasSavedAccount stays true after a logout.
        prefs().edit().remove(KEY_TOKEN).apply();
        UserInfo user = BaseApplication.instance.userInfo;
        // The in-memory user stays logged in by record but without a token.
        if (user != null) user.token = null;
    }

    public static boolean hasSavedAccount() {
        // An empty saved string counts as no account, just like a missing one.
        return !TextUtils.isEmpty(prefs().getString(KEY_ACCOUNT, null));
    }

    public static boolean hasSavedToken() {
        return !TextUtils.isEmpty(prefs().getString(KEY_TOKEN, null));
    }

    public static boolean isRegisterDisabled() {
        return registerDisabled;
    }

    public static boolean isSkipDisabled() {
        return skipDisabled;
    }
}
