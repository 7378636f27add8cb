/*
 * Sends the bookshelf calls through ApiRequest and reports their outcome by broadcast. Fetch and
 * sync report failure by running the caller's onFail, while the record delete answers with a
 * "bs_fail" broadcast carrying the caller's flag; successes are all "bs_success" broadcasts told
 * apart by flag. The network answers arrive later, so callers learn results only through these
 * broadcasts or onFail.
 */
package com.bravano.vvportal.book.open;

import android.content.Intent;

import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The bookshelf requests, told apart in the "bs_success" / "bs_fail" broadcasts by their flag:
 * 71 fetch the shelf, 72 delete a reading record, 73 upload the shelf the device holds.
 */
public final class BookshelfRequest {

    private static final int FLAG_FETCH = 71;
    private static final int FLAG_SYNC = 73;

    private BookshelfRequest() {
    }

    /**
     * Fetches the user's shelf; once stored, the shelf screen is asked to reload it (BS_GET_DATA).
     * On failure {@code onFail} runs.
     */
    public static void fetchBookshelf(String tag, Runnable onFail) {
        ApiRequest.post("shelf/list", ApiRequest.params(), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                // Success means the response was stored locally; a response that cannot be saved
                // counts as a failure, and onFail, which must not be null, runs.
                if (ActionLogger.saveBookshelf(response)) {
                    BroadcastHelper.sendWorkerResult("bs_success", null, FLAG_FETCH, null, null);
                    // Sent after the bs_success result, with KEY_BS_UPDATE_FLAG false, so the
                    // shelf screen reloads what was just stored.
                    Intent reload = new Intent("BS_GET_DATA");
                    reload.putExtra("KEY_BS_UPDATE_FLAG", false);
                    BroadcastHelper.sendBroadcast(reload);
                } else {
                    onFail.run();
                }
            }

            @Override
            public void onError(Throwable error) {
                onFail.run();
            }
        });
    }

    /** Uploads the shelf items the device holds; the answer has the screen fetch the merged shelf. */
    public static void syncBookshelf(String tag, Runnable onFail, List<?> items) {
        JSONArray sent = new JSONArray();
        for (Object o : items) {
            // An ItemRecord contributes its owner and timestamp, a bare BookInfo its own fields
            // with time 0; anything else, or an ItemRecord without owner, is skipped. The list
            // itself must not be null.
            BookInfo item = o instanceof ItemRecord ? ((ItemRecord) o).owner : o instanceof BookInfo ? (BookInfo) o : null;
            if (item == null) continue;
            try {
                sent.put(new JSONObject().put("itemId", item.id).put("itemType", item.type)
                        .put("time", o instanceof ItemRecord ? ((ItemRecord) o).timestamp : 0));
            } catch (JSONException e) {
                // put() only throws for non-finite numbers, which ids are not
            }
        }
        // The array goes as one JSON string in the "items" parameter, even when every item was
        // skipped and it is "[]".
        ApiRequest.post("shelf/sync", ApiRequest.params("items", sent.toString()), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                // Only a result code of 1 counts as success.
                if (ApiRequest.code(response) == 1) {
                    BroadcastHelper.sendWorkerResult("bs_success", null, FLAG_SYNC, null, null);
                } else {
                    onFail.run();
                }
            }

            @Override
            public void onError(Throwable error) {
                onFail.run();
            }
        });
    }

    /**
     * Deletes the user's reading record of an item, which takes it off the shelf, here and on the server;
     * "bs_success" names the item and its type.
     */
    public static void sendRecordRequest(int flag, int itemId, int recordId, int userId) {
        ApiRequest.post("shelf/deleteRecord", ApiRequest.params("itemId", itemId, "recordId", recordId,
                "userId", userId), null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                JSONObject body = ActionLogger.body(response);
                // A response without a usable body is reported as failure under the caller's flag.
                if (body == null) {
                    BroadcastHelper.sendWorkerResult("bs_fail", null, flag, null, null);
                    return;
                }
                // The local record is removed with the ids the server echoed, which default to 0
                // when missing, while the broadcast below defaults them to -1.
                DbOperations.deleteRecordAsync(userId, body.optInt("itemId"), body.optInt("itemType"));
                Intent intent = new Intent("bs_success");
                intent.putExtra("KEY_WORKER_FLAG", flag);
                intent.putExtra("KEY_BOOKSHELF_ITEM_ID", body.optInt("itemId", -1));
                intent.putExtra("KEY_BOOKSHELF_TYPE", body.optInt("itemType", -1));
                BroadcastHelper.sendBroadcast(intent);
            }

            @Override
            public void onError(Throwable error) {
                BroadcastHelper.sendWorkerResult("bs_fail", null, flag, null, null);
            }
        });
    }
}
