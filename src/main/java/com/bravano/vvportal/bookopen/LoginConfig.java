/*
 * Decides which outside sign-in, share, pay and push features this build shows, using boolean
 * switches read fresh from the app's shared preferences on every call, so a switch written at
 * runtime applies to the next check. All the WeChat checks, under their several names, read one
 * and the same switch. It also fetches small cover thumbnails for WeChat shares, blocking the
 * caller for a bounded time while an io thread does the loading.
 */
package com.bravano.vvportal.bookopen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.preference.AppSettings;
import com.bumptech.glide.Glide;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Which outside services this build of the app offers (WeChat login/share/pay, QQ login, XG push), and the
 * thumbnail loading of WeChat shares. Like the product settings of CommonUtils, the switches are settings in the
 * {@link AppSettings#PREFS_NAME} preferences; an install that never set them offers all three.
 */
public class LoginConfig {
    public static final String KEY_WECHAT_ENABLED = "product_wechat_enabled";
    public static final String KEY_QQ_ENABLED = "product_qq_enabled";
    public static final String KEY_PUSH_ENABLED = "product_push_enabled";

    /** WeChat accepts a share thumbnail of at most 32 KB, which a 120 px square keeps under. */
    private static final int THUMB_SIZE = 120;
    /** The share runs on the main thread, so the thumbnail download may hold it only this long. */
    private static final long THUMB_TIMEOUT_MS = 3000;

    /**
     * The preferences object is looked up again on each call rather than kept, and
     * BaseApplication.instance must already be set.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isWeChatEnabled() {
        return prefs().getBoolean(KEY_WECHAT_ENABLED, true);
    }

    /** WeChat share. */
    public static boolean isWeixinEnabled() {
        // These four aliases all return isWeChatEnabled, so the WeChat features cannot be switched
        // on or off one at a time.
        return isWeChatEnabled();
    }

    /** WeChat pay. */
    public static boolean isWxLoginEnabled() {
        return isWeChatEnabled();
    }

    /** WeChat pay of the coin recharge. */
    public static boolean isWxEnabled() {
        return isWeChatEnabled();
    }

    /** WeChat login. */
    public static boolean isWXEnabled() {
        return isWeChatEnabled();
    }

    public static boolean isQQEnabled() {
        return prefs().getBoolean(KEY_QQ_ENABLED, true);
    }

    public static boolean isPushEnabled() {
        return prefs().getBoolean(KEY_PUSH_ENABLED, true);
    }

    /** The share thumbnail of a cover url, or null when there is none or it can't be had in time. */
    public static Bitmap loadBitmap(String url) {
        return loadThumbBitmap(url);
    }

    public static Bitmap loadThumbBitmap(String url) {
        // A null or empty url returns null at once, without starting a load.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The wait is bounded by THUMB_TIMEOUT_MS, and a timeout, a failed download and an
        // interrupt all land in the catch below.
        try {
            // Glide refuses blocking loads on the main thread, so the load runs on an io thread and is waited for.
            return Single.fromCallable(() -> Glide.with(BaseApplication.instance).asBitmap().load(url)
                    .centerCrop().submit(THUMB_SIZE, THUMB_SIZE).get())
                    .subscribeOn(Schedulers.io())
                    .timeout(THUMB_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .blockingGet();
        } catch (Exception e) {
            // Every failure is logged and turned into null, so callers only need a null check.
            LogFiles.logError(e);
            return null;
        }
    }
}
