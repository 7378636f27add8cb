/*
 * Turns the server answers of the register, reset, phone-binding and password steps into EventBus
 * events that the waiting screens subscribe to. Each handler parses the answer through
 * LoginApi.result. Only the phone-binding and register handlers also log the user in, and only
 * when the result code is 1. The event is posted in every case, success or not, so a screen always
 * gets an answer and reads the outcome from the result it carries.
 */
package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.login.event.CodeRequest;
import com.bravano.vvportal.login.event.FlaggedRequest;
import com.bravano.vvportal.login.event.LoginRequest;
import com.bravano.vvportal.login.event.PasswordRequest;
import com.bravano.vvportal.login.event.ResetRequest;
import com.bravano.vvportal.login.response.MessageRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Answers of the register / reset / bind-phone steps, handed to the screens as the events they
 * wait for: CodeRequest (code sent; its message is the session for the next step), ResetRequest
 * (code checked), FlaggedRequest (phone bound), PasswordRequest (registered and logged in) and
 * LoginRequest (password changed).
 */
public final class RegisterApi {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private RegisterApi() {
    }

    /** A verification code was requested. */
    public static void handleVerifyResponse(String response, Map<String, String> params) {
        EventBus.getDefault().post(new CodeRequest(LoginApi.result(response)));
    }

    /** A code was checked on the register / reset page. */
    public static void handleSubmitResponse(String response, Map<String, String> params) {
        EventBus.getDefault().post(new ResetRequest(LoginApi.result(response)));
    }

    /**
     * A phone was bound, to the logged-in account (bindPhone) or to a pending WeChat / QQ sign-in:
     * either way the bound user is logged in, and the answer is a FlaggedRequest.
     */
    public static void handleSmsResponse(boolean bindPhone, String response, Map<String, String> params) {
        MessageRequest result = LoginApi.result(response);
        // The user is logged in only on code 1, and the phone comes from the request params, so it
        // is null when there were no params.
        if (result.code == 1) LoginApi.loggedIn(response, params == null ? null : params.get("phone"));
        EventBus.getDefault().post(new FlaggedRequest(result, bindPhone));
    }

    /** A registration: the new account is logged in at once. */
    public static void handleRegisterResponse(String response, Map<String, String> params) {
        MessageRequest result = LoginApi.result(response);
        String account = params == null ? null : params.get("account");
        // The account param serves as both the login name and the event's email. With null params
        // both are null, and the event is still posted.
        if (result.code == 1) LoginApi.loggedIn(response, account);
        PasswordRequest event = new PasswordRequest(result);
        event.email = account;
        event.password = params == null ? null : params.get("password");
        EventBus.getDefault().post(event);
    }

    /** A password change from the account page. */
    public static void parsePasswordResult(String response, Map<String, String> params) {
        EventBus.getDefault().post(new LoginRequest(LoginApi.result(response)));
    }
}
