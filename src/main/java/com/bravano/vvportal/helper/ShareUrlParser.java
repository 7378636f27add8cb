/*
 * Turns one response string into exactly one event on the default EventBus. That event is a
 * ShareUrlEvent carrying the URL, or a ShareFailEvent when the code is not 1, the body or url is
 * absent, or parsing throws.
 */
package com.bravano.vvportal.helper;

import android.text.TextUtils;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.share.ShareFailEvent;
import com.bravano.vvportal.share.ShareUrlEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's share-URL answer ({"code":1,"body":{"url":...}}) and hands the URL to the
 * share dialog by event; anything else is a failed fetch.
 */
public class ShareUrlParser {

    public static void parseShareUrl(String response) {
        String url = null;
        try {
            if (ApiRequest.code(response) == 1) {
                JSONObject data = ApiRequest.root(response).optJSONObject("body");
                // optString with a null fallback gives null for a missing key, so the emptiness
                // check below also covers that case.
                url = data == null ? null : data.optString("url", null);
            }
        } catch (JSONException e) {
            // The error is only logged; url stays null, so the failure event is still posted.
            LogFiles.logError(e);
        }
        if (TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new ShareFailEvent());
        } else {
            EventBus.getDefault().post(new ShareUrlEvent(url));
        }
    }
}
