/*
 * Shows each push message as a system notification and, for a signed-in member, asks the server
 * for the message count again. handleMessage reads title and text from JSON when it can, otherwise
 * falling back to the app name and the raw text. It then sets hasPendingPush on the shared
 * application.
 */
package com.bravano.vvportal.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push messages: a text message ({"title":..,"content":..}, or plain text) becomes a
 * notification, and the message list is reloaded for the count the screens show.
 */
public class PushMessageHandler {

    private static final String CHANNEL_ID = "push";

    /** Creates the notification channel push messages are shown in. */
    public static void init() {
        Context app = BaseApplication.instance;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager, nothing is created and the call does nothing.
        if (nm != null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.settings_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void handleMessage(String content) {
        // Null or empty messages are dropped before any notification or count request.
        if (content == null || content.isEmpty()) {
            return;
        }
        String title = BaseApplication.instance.getString(R.string.app_name);
        String text = content;
        try {
            JSONObject json = new JSONObject(content);
            // Each missing key falls back on its own: JSON without "title" keeps the app name, and
            // JSON without "content" shows the whole JSON text.
            title = json.optString("title", title);
            text = json.optString("content", content);
        } catch (JSONException e) {
            // Plain text messages are shown as they came.
            LogFiles.logInfo("push message is plain text");
        }
        Context app = BaseApplication.instance;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Creating a channel that already exists leaves it unchanged, so calling init before
            // every notification only makes sure the channel is there.
            init();
            // The id is the current time masked to a non-negative int. Each message therefore gets
            // its own notification instead of replacing the last one, unless two arrive in the
            // same millisecond.
            nm.notify((int) (System.currentTimeMillis() & 0x7FFFFFFF), new NotificationCompat.Builder(app, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .build());
        }
        // This flag is set even when no notification could be shown.
        BaseApplication.instance.hasPendingPush = true;
        // The message is on the server now: the list is reloaded, and its answer updates the
        // count the screens show.
        UserInfo user = BaseApplication.instance.userInfo;
        // No count request is made for a guest or when no user is loaded.
        if (user != null && !user.isGuest()) {
            ApiRequest.loadMessageCount(user.id, user.orgId);
        }
    }
}
