/*
 * The two get methods post a request to book/info or series/info with the caller's tag and
 * callback. The parse methods take the raw answer text and read it with readBook or readSeries.
 * They then either broadcast the result or call failed. An answer counts as good only when its
 * top-level code is 1 and its body reads into the model.
 */
package com.bravano.vvportal.server.api;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.BroadcastHelper;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book's or series' sale information (price, whether the user owns it) for the pay dialog and
 * the detail pages. The answers come back as broadcasts: "pay_frag_get_book_success" with a
 * {@link BookDetailData}, "pay_frag_get_series_success" with the series as a
 * {@link ContentPosition} (KEY_WORKER_DATA) and whether it is owned (KEY_WORKER_DATA_2), or
 * "pay_frag_get_info_fail" with the server's code in API_RESULT.
 */
public final class ServerApi {

    private ServerApi() {
    }

    public static void getBookInfo(boolean withGoods, int companyId, String companyIdentifier, String identifier,
                                   int bookId, String tag, ResponseCallback callback) {
        // Parameters go as name/value pairs, and every value comes straight from the caller.
        ApiRequest.post("book/info", ApiRequest.params("withGoods", withGoods, "companyId", companyId,
                "companyIdentifier", companyIdentifier, "identifier", identifier, "id", bookId), tag, callback);
    }

    public static void getSeriesInfo(boolean withGoods, int seriesId, String identifier, int companyId,
                                     String companyIdentifier, String tag, ResponseCallback callback) {
        ApiRequest.post("series/info", ApiRequest.params("withGoods", withGoods, "id", seriesId,
                "identifier", identifier, "companyId", companyId, "companyIdentifier", companyIdentifier), tag, callback);
    }

    /** The book record of an answer, or null when the answer is an error. */
    public static Book readBook(String response) {
        try {
            JSONObject root = ApiRequest.root(response);
            // Any code other than 1 gives null without reading the body. A JSONException or
            // NullPointerException while parsing also gives null, so callers only have to test for
            // null.
            return root.optInt("code") == 1 ? JsonModels.read(Book.class, root.optJSONObject("body")) : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The series record of an answer, or null when the answer is an error. */
    public static ChapterInfo readSeries(String response) {
        try {
            JSONObject root = ApiRequest.root(response);
            return root.optInt("code") == 1 ? JsonModels.read(ChapterInfo.class, root.optJSONObject("body")) : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static void parseBookInfo(String response, int userId, boolean notInViewer) {
        Book book = readBook(response);
        if (book == null) {
            failed(response);
            return;
        }
        // The company id is copied from the book. The category is read from the answer's body
        // separately by categoryOf.
        BookDetailData data = new BookDetailData();
        data.book = book;
        data.companyId = book.companyId;
        data.category = categoryOf(response);
        BroadcastHelper.sendWorkerResult("pay_frag_get_book_success", null, -1, data, null);
    }

    public static void parseSeriesInfo(String response, int userId, boolean notInViewer) {
        ChapterInfo series = readSeries(response);
        if (series == null) {
            failed(response);
            return;
        }
        // The series is wrapped as a ContentPosition with 0, its name and 1. Its owned flag goes
        // along as the second payload.
        BroadcastHelper.sendWorkerResult("pay_frag_get_series_success", null, -1,
                new ContentPosition(series, 0, series.name, 1), series.isPurchased());
    }

    private static String categoryOf(String response) {
        try {
            // getJSONObject throws when the body is missing, and the catch turns that into an
            // empty category. optString also gives an empty string for a missing key.
            return ApiRequest.root(response).getJSONObject("body").optString("category");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A failure carries only the answer's code as read by ApiRequest.code, whichever request it
     * came from.
     */
    private static void failed(String response) {
        Intent intent = new Intent("pay_frag_get_info_fail");
        intent.putExtra("API_RESULT", ApiRequest.code(response));
        BroadcastHelper.sendBroadcast(intent);
    }
}
