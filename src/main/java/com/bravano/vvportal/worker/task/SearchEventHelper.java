/*
 * Parses a search response and posts exactly one worker broadcast per call through
 * BroadcastHelper. Success means the server returned code 1 and an array body, even an empty one.
 */
package com.bravano.vvportal.worker.task;

import android.content.Intent;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Turns the search answers into the broadcasts of the search screens: hot words as
 * "search_keyword_success|fail" + tag, found books as "search_search_success|fail" + tag, with
 * the list under KEY_WORKER_DATA and the request flag under KEY_WORKER_FLAG.
 */
public class SearchEventHelper {

    /**
     * Returns null for any other code, or when body is missing or is not an array. A JSONException
     * from parsing goes to the callers, which log it and report failure.
     */
    private static JSONArray data(String response) throws JSONException {
        if (ApiRequest.code(response) != 1) {
            return null;
        }
        return ApiRequest.root(response).optJSONArray("body");
    }

    /** Hot words: the server's list of words. */
    public static void notifyResult(int flag, String response, String tag) {
        ArrayList<String> words = null;
        try {
            JSONArray array = data(response);
            if (array != null) {
                words = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optString turns an element that is not a string into its text, so the number
                    // 5 becomes "5".
                    words.add(array.optString(i));
                }
            }
        } catch (JSONException e) {
            LogFiles.logError(e);
        }
        // A null list, whether from a bad response or a parse error, selects the fail action. An
        // empty array still selects success.
        send(words != null ? "search_keyword_success" : "search_keyword_fail", tag, flag, words);
    }

    /** Search results: the books found. */
    public static void notifySearch(int flag, String response, String tag) {
        ArrayList<Book> books = null;
        try {
            JSONArray array = data(response);
            if (array != null) {
                books = JsonModels.readList(Book.class, array);
            }
        } catch (JSONException e) {
            LogFiles.logError(e);
        }
        send(books != null ? "search_search_success" : "search_search_fail", tag, flag, books);
    }

    private static void send(String action, String tag, int flag, ArrayList<?> list) {
        BroadcastHelper.sendWorkerResult(action, tag, flag, list, null);
    }
}
