/*
 * Turns the JSON text that a course page passes into a BookLoadEvent and hands it to the
 * activity's openBook on the UI thread. Bad or empty input ends the call silently.
 */
package com.bravano.vvportal.content;

import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.network.JsonModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the item a course web page asks for through its "openSpdPage" call. The page hands the
 * item as JSON with the fields of a {@link BookLoadEvent}; the host opens it as it opens any item
 * (only when it is readable or playable).
 */
public final class SpdPageHelper {

    private SpdPageHelper() {
    }

    public static void openSpdPage(BaseAppActivity activity, String modelStr) {
        // A null activity or null text returns at once, with nothing logged.
        if (activity == null || modelStr == null) return;
        BookLoadEvent event;
        try {
            event = JsonModels.read(BookLoadEvent.class, new JSONObject(modelStr));
        } catch (JSONException e) {
            // Malformed JSON is logged and dropped, and no error reaches the page.
            LogFiles.logError(e);
            return;
        }
        if (event == null) return;
        // Web pages call in on the WebView's own thread; screens change on the UI thread.
        activity.runOnUiThread(() -> activity.openBook(event));
    }
}
