/*
 * Wraps the process-wide LocalBroadcastManager, so screens register receivers, and workers and
 * screens send intents, without holding a Context. Every method goes through the one manager taken
 * from BaseApplication.instance. Several register, unregister and send methods are second names
 * for the same call. The sending helpers build intents with fixed action names and extra keys, so
 * receivers must use exactly the same strings, and the broadcasts never leave the process.
 */
package com.bravano.vvportal.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.PeriodGoods;

import java.io.Serializable;

/**
 * The app's in-process broadcasts (LocalBroadcastManager). Screens register their receivers
 * here; workers and screens send through it. Worker results carry the request flag in
 * {@link #KEY_WORKER_FLAG} and their data in {@link #KEY_WORKER_DATA} /
 * {@link #KEY_WORKER_DATA_2}, under an action name suffixed with the requesting screen's tag.
 */
public class BroadcastHelper {

    public static final String KEY_WORKER_FLAG = "KEY_WORKER_FLAG";
    public static final String KEY_WORKER_DATA = "KEY_WORKER_DATA";
    public static final String KEY_WORKER_DATA_2 = "KEY_WORKER_DATA_2";
    public static final String KEY_WORKER_ERROR_CODE = "KEY_WORKER_ERROR_CODE";

    public static final String ACTION_QUIT_VIEWER = "quit_viewer";
    public static final String ACTION_BOOK_PAY_SUCCESS = "book_pay_success";
    public static final String ACTION_SERIES_PAY_SUCCESS = "series_pay_success";
    public static final String ACTION_VIEWER_PAY_SUCCESS = "viewer_book_pay_success";
    public static final String ACTION_NO_WIFI_DENY = "action_no_wifi_deny_click";
    public static final String ACTION_UPDATE_ITEM = "update_item_success";
    public static final String ACTION_UPDATE_ITEM_LIST = "update_item_list_success";
    public static final String ACTION_SHELF_REFRESH = "rec_refresh_data_to_bs";
    public static final String ACTION_CLEAR_CACHE = "clear_cache_success";
    /** Sent while a data sync waits for the user's no-wifi choice. */
    public static final String ACTION_SHOW_LOADING = "show_loading";
    /** Sent when a shelf item that must be paid for is tapped and its detail is opened instead. */
    public static final String ACTION_ITEM_PAY_REQUESTED = "shelf_item_pay_requested";

    private static LocalBroadcastManager manager() {
        // Looked up on every call from the application instance, so it needs no screen, but
        // BaseApplication.instance must already be set.
        return LocalBroadcastManager.getInstance(BaseApplication.instance);
    }

    // ---- receivers ----

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    /** A receiver that was never registered (or is null) is ignored. */
    public static void unregister(BroadcastReceiver receiver) {
        if (receiver != null) {
            manager().unregisterReceiver(receiver);
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        register(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        unregister(receiver);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        register(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        unregister(receiver);
    }

    // ---- sending ----

    public static void sendBroadcast(Intent intent) {
        // LocalBroadcastManager queues delivery to the main thread instead of calling receivers
        // inside this call.
        manager().sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(Intent intent) {
        sendBroadcast(intent);
    }

    private static void send(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * A worker's result: action + tag, with the request flag and up to two data extras (null
     * data is left out, so receivers see their defaults).
     */
    public static void sendWorkerResult(String action, String tag, int flag, Serializable data, Serializable data2) {
        // A null tag sends on the bare action; otherwise the tag is appended, so only filters
        // built with the same action plus tag receive the result.
        Intent intent = new Intent(tag == null ? action : action + tag);
        // The flag is always present, so a receiver can tell which request is answered even when
        // there is no data.
        intent.putExtra(KEY_WORKER_FLAG, flag);
        if (data != null) {
            intent.putExtra(KEY_WORKER_DATA, data);
        }
        if (data2 != null) {
            intent.putExtra(KEY_WORKER_DATA_2, data2);
        }
        sendBroadcast(intent);
    }

    /** A viewer was closed: lists refresh what it may have changed. */
    public static void sendViewerReleased() {
        send(ACTION_QUIT_VIEWER);
    }

    /** The reader state was reset (leaving a book's micro library): same as closing a viewer. */
    public static void sendResetBroadcast() {
        // Uses the same action as a closed viewer, so receivers cannot tell the two apart.
        send(ACTION_QUIT_VIEWER);
    }

    public static void sendShowLoading() {
        send(ACTION_SHOW_LOADING);
    }

    /** The user refused data over a non-wifi connection: players stop their downloads. */
    public static void sendNoWifiChoiceMade() {
        send(ACTION_NO_WIFI_DENY);
    }

    /**
     * Announces a completed purchase of a book or series to the screens showing it. Sent only
     * for an item that {@link com.bravano.vvportal.pay.PayTask} has confirmed paid; for any other
     * item nothing is sent, so no screen unlocks what billing has not confirmed.
     */
    public static void sendPayResult(int itemId, int itemType, PeriodGoods periodGoods) {
        // Returns before any intent is built, so neither the list broadcast nor the viewer
        // broadcast goes out for an unconfirmed item.
        if (!com.bravano.vvportal.pay.PayTask.isItemPaid(itemId, itemType)) {
            return;
        }
        // A series item type picks the series action; every other type uses the book action.
        String action = BookTypes.isSeries(itemType) ? ACTION_SERIES_PAY_SUCCESS : ACTION_BOOK_PAY_SUCCESS;
        // Two intents go out per payment, one on the list action and one for an open viewer, and
        // both carry the same extras.
        for (String a : new String[]{action, ACTION_VIEWER_PAY_SUCCESS}) {
            Intent intent = new Intent(a);
            intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
            intent.putExtra("KEY_DETAIL_ITEM_TYPE", itemType);
            // Without period goods the extra is absent, and receivers reading it get null.
            if (periodGoods != null) {
                intent.putExtra("KEY_DETAIL_PERIOD_GOODS", periodGoods);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Asks the shelf and the item lists to reload. With notRefreshView the lists that honour
     * UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW keep their current view.
     */
    public static void sendShelfRefresh(boolean notRefreshView) {
        Intent intent = new Intent(ACTION_UPDATE_ITEM_LIST);
        // The flag is always put, false included, so receivers read a definite value.
        intent.putExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", notRefreshView);
        sendBroadcast(intent);
        // Sent after the item-list broadcast as a separate plain action, with no extras.
        send(ACTION_SHELF_REFRESH);
    }

    /** After a code activation the shelf and lists reload, as after a purchase. */
    public static void sendActivatedBroadcast(boolean notRefreshView) {
        sendShelfRefresh(notRefreshView);
    }

    /** An item's details (price, free state) changed: the lists showing items reload. */
    public static void notifyChanged() {
        send(ACTION_UPDATE_ITEM);
    }

    /** Caches were cleared (or the shelf's content changed wholesale): the shelf reloads fully. */
    public static void clearAll() {
        send(ACTION_CLEAR_CACHE);
    }

    public static void broadcast() {
        // Sends the pay-requested action with no extras, so receivers learn only that such a tap
        // happened, not which item it was.
        send(ACTION_ITEM_PAY_REQUESTED);
    }
}
