/*
 * Saves the book-set page or the user's purchase list from a server response and broadcasts
 * whether the save worked. The broadcast carries no tag, flag -1 and no data, so receivers learn
 * only the outcome.
 */
package com.bravano.vvportal.worker.task;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * Answers of the book-set screen's requests: its page ("get_page_data_success" / "_fail") and
 * the user's purchases ("get_buy_list_success" / "_fail"); both are stored first, and the
 * screen then reads them back.
 */
public final class SearchRequestHelper {

    /** The refresh key of the book-set page (NetworkUtils.needsUpdate). */
    private static final int KEY_BOOK_SET = 8;

    private SearchRequestHelper() {
    }

    public static void handleSearchResponse(String response) {
        if (ActionLogger.savePage(response)) {
            // The page's refresh key is marked updated only after a successful save.
            NetworkUtils.markUpdated(KEY_BOOK_SET);
            BroadcastHelper.sendWorkerResult("get_page_data_success", null, -1, null, null);
        } else {
            BroadcastHelper.sendWorkerResult("get_page_data_fail", null, -1, null, null);
        }
    }

    public static void handleFlagResponse(String response, int userId) {
        // userId is passed to savePurchases together with the response. Only the boolean that
        // savePurchases returns picks the broadcast.
        boolean saved = ActionLogger.savePurchases(response, userId);
        BroadcastHelper.sendWorkerResult(saved ? "get_buy_list_success" : "get_buy_list_fail", null, -1, null, null);
    }
}
