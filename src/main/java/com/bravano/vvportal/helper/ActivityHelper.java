/*
 * Per-user services follow sign-in and sign-out: reset cancels all of the app's notifications, and
 * update registers push for the application's current user.
 */
package com.bravano.vvportal.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.bravano.vvportal.BaseApplication;

/**
 * Keeps the per-user services of the app in step with who is signed in: push registration
 * follows the current user, and a sign-out removes the user's notifications.
 */
public class ActivityHelper {

    /** After a sign-out: the previous user's notifications go. */
    public static void reset(Activity activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // getSystemService can return null; then there is nothing to cancel.
            nm.cancelAll();
        }
    }

    /** After the user's info changed: push is registered for the current user. */
    public static void update(Activity activity) {
        BaseApplication.instance.registerXgPush(BaseApplication.instance.userInfo);
    }
}
