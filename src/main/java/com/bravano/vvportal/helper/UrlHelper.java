/*
 * Resolves server paths against the static server base held in the application's app info, with no
 * state of its own.
 */
package com.bravano.vvportal.helper;

import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;

/**
 * Turns the server's relative file paths into full URLs.
 */
public class UrlHelper {

    /** Absolute URLs stay as they are; paths are put under the app's static file server. */
    public static String getFullUrl(String path) {
        // Null and empty paths come back unchanged.
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = BaseApplication.instance.appInfo.staticServerUrl;
        // Exactly one slash is added only when the path lacks one: "img/a.png" and "/img/a.png"
        // both become base + "/img/a.png".
        return base + (path.startsWith("/") ? "" : "/") + path;
    }
}
