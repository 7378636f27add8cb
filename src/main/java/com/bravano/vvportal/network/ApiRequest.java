/*
 * Sends the app's form POST requests through Volley and hands each answer to callers. Every
 * request goes through post, which copies the caller's parameters, adds the device id and the
 * session, and queues the request on the application. Volley delivers the raw body to a
 * ResponseCallback together with that final parameter map. The personal-centre helpers wrap that
 * callback, either posting an EventBus event for a screen to pass back into a parse method here,
 * or reading the answer at once and broadcasting a named result. single offers the same exchange
 * as an RxJava Single.
 */
package com.bravano.vvportal.network;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.bookopen.MessageEvent;
import com.bravano.vvportal.bookopen.ServiceDataEvent;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.holder.StateInfoHolder;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.Single;

/**
 * The app's one Volley request: a form POST to {@code http://<LogConfig.host>api/<path>} whose
 * body text goes to a {@link ResponseCallback} together with the parameters that were sent.
 * <p>
 * Every response is JSON of the form {@code {"code":1,"msg":"...","body":...}}; code 1 is success
 * (see {@link com.bravano.vvportal.profile.ApiResponse#isSuccess()}). Each request also carries
 * the device id and, when someone is logged in, the user's id and session token.
 * <p>
 * The static members below are the app's calls that name this class: the personal-centre
 * requests (messages, services, recharge, user info, purchases) and activation.
 */
public class ApiRequest extends Request<String> {

    /** Request flag of the message list loaded for its unread count. */
    private static final int FLAG_MESSAGE_COUNT = 84;

    /**
     * The map as sent, session fields included; it is handed back with every answer so a parser
     * can see what was asked, for example whether a token went out.
     */
    private final Map<String, String> params;
    /**
     * May be null, in which case answers and errors are dropped.
     */
    private final ResponseCallback callback;

    public ApiRequest(String path, Map<String, String> params, String tag, ResponseCallback callback) {
        // A full address (the statistic or classroom address a server response named) is used as
        // it is; anything else is a path under the API base.
        super(Method.POST, path.startsWith("http") ? path : LogConfig.apiBase() + path, null);
        this.params = params;
        this.callback = callback;
        // Tagged so that a screen's onDestroy can drop its requests with cancelRequestByTag.
        if (tag != null) setTag(tag);
        // Caching is turned off, so every call reaches the server and a repeated request is never
        // answered from a stored copy.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8 and always reported as a success, whatever the
        // response headers say; an error code inside the JSON is left to the caller's parser. No
        // cache entry is given, so nothing is stored.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs on Volley's delivery thread, which is the main thread by default; sent is the map
        // from the constructor, so callers see the session fields too.
        if (callback != null) callback.onResponse(response, params);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (callback != null) callback.onError(error);
    }

    // ---------------------------------------------------------------- sending

    /**
     * Builds a parameter map from name/value pairs; values are turned into text, null into "".
     */
    public static Map<String, String> params(Object... nameValues) {
        Map<String, String> map = new LinkedHashMap<>();
        // The loop reads names and values in pairs, and a trailing name without a value is
        // dropped: params("a", 1, "b") gives {a="1"}. A repeated name keeps its first position but
        // takes the later value.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            Object v = nameValues[i + 1];
            map.put(String.valueOf(nameValues[i]), v == null ? "" : String.valueOf(v));
        }
        return map;
    }

    /** Queues a request to {@code path} with the caller's parameters plus the common ones. */
    public static void post(String path, Map<String, String> params, String tag, ResponseCallback callback) {
        // withSession makes a copy, so the caller's map is never changed and can be reused.
        BaseApplication.instance.addRequest(new ApiRequest(path, withSession(params), tag, callback));
    }

    /**
     * The same request as {@link #post}, as a Single of (body, sent parameters); a transport error
     * is the Single's error, an error status comes in the body for the caller's parser. Subscribed
     * off the main thread, the answer is awaited and emitted on the subscribing thread: callers
     * go on there with it (store it in Room, read it on the next line, post UI work through
     * runOnUiThread). On the main thread it is emitted when Volley delivers it.
     */
    public static Single<Pair<String, Map<String, String>>> single(String path, Map<String, String> params) {
        // The emitter is called from inside the Volley callback, so the Single emits once, with
        // either the pair or the error.
        return Single.create(emitter -> {
            // On the main thread the code must not block: Volley delivers there by default, so
            // waiting for the answer would keep the answer from ever arriving.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                post(path, params, null, new ResponseCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> sent) {
                        emitter.onSuccess(new Pair<>(response, sent));
                    }

                    @Override
                    public void onError(Throwable error) {
                        emitter.tryOnError(error);
                    }
                });
                return;
            }
            // The queue holds exactly one element, either the (body, parameters) pair or the
            // Throwable, and take() waits for whichever comes first.
            BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
            post(path, params, null, new ResponseCallback() {
                @Override
                public void onResponse(String response, Map<String, String> sent) {
                    answer.add(new Pair<>(response, sent));
                }

                @Override
                public void onError(Throwable error) {
                    answer.add(error);
                }
            });
            Object result;
            try {
                // The request is still running when the wait is interrupted; its later answer goes
                // into this queue and is never read.
                result = answer.take();
            } catch (InterruptedException disposed) {
                // The subscriber went away (its scheduler interrupts the wait): nobody listens.
                return;
            }
            // An instanceof test tells the two possible kinds of queued object apart; tryOnError
            // ignores an error that arrives after the subscriber has been disposed.
            if (result instanceof Throwable) {
                emitter.tryOnError((Throwable) result);
            } else {
                @SuppressWarnings("unchecked") Pair<String, Map<String, String>> pair = (Pair<String, Map<String, String>>) result;
                emitter.onSuccess(pair);
            }
        });
    }

    private static Map<String, String> withSession(Map<String, String> params) {
        // The copy keeps the caller's order, and containsKey means a value the caller already set
        // wins: an explicit userId is never overwritten by the logged-in one. A null params map
        // fails in the LinkedHashMap copy constructor.
        Map<String, String> all = new LinkedHashMap<>(params);
        BaseApplication app = BaseApplication.instance;
        if (app.deviceId != null && !all.containsKey("deviceId")) all.put("deviceId", app.deviceId);
        UserInfo user = app.userInfo;
        // A guest (no userInfo) sends no userId or token, only the device id.
        if (user != null) {
            if (!all.containsKey("userId")) all.put("userId", String.valueOf(user.userId));
            if (user.token != null && !all.containsKey("token")) all.put("token", user.token);
        }
        return all;
    }

    // ---------------------------------------------------------------- reading

    /** The response root; throws when the body is not the JSON the server sends. */
    public static JSONObject root(String body) throws JSONException {
        // This throws JSONException for text that is not a JSON object.
        return new JSONObject(body);
    }

    /** The result code of a response body, or -1 when it cannot be read. */
    public static int code(String body) {
        // A null body, a non-JSON body, or a body without a code field all give -1. For example
        // "{\"code\":1}" gives 1, and "{\"msg\":\"x\"}" gives -1.
        try {
            return root(body).optInt("code", -1);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- personal centre requests

    /**
     * Asks for the user's account data (balance, VIP state) and posts the outcome as a
     * {@link MessageEvent} with {@code requestCode} = flag; PersonalFragment hands it back to
     * {@link #handleResponse(String, int, Map, String, int)}.
     */
    public static void send(boolean force, int userId, String tag, boolean showError, int flag, boolean fromMore,
                            int userType) {
        post("user/info", params("userId", userId), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                // userType travels in the event's extraValue so that the handler receiving it can
                // pass it back.
                EventBus.getDefault().post(messageEvent(flag, true, response, sent, tag, userType, fromMore));
            }

            @Override
            public void onError(Throwable error) {
                EventBus.getDefault().post(messageEvent(flag, false, null, null, tag, userType, fromMore));
            }
        });
    }

    /** The account data answer of {@link #send}: the user is updated and the personal page told. */
    public static void handleResponse(String response, int flag, Map<String, String> params, String tag, int userType) {
        // The tag and userType are not used on this path; the answer is read as an ordinary
        // user-info answer.
        sendRequest(flag, response, params);
    }

    /**
     * Handles a user-info answer (flag 80 from requestUserInfo, 83 from the recharge refresh):
     * the logged-in user takes the new values and "personal_user_info_success" is sent; a
     * rejected session sends "been_kick", anything else "personal_user_info_fail" (a guest has
     * no session to reject).
     */
    public static void sendRequest(int flag, String response, Map<String, String> params) {
        int code = code(response);
        // When the code is 1 but updateUser returns null, the code moves past the 1215 check and
        // ends in the fail broadcast. For example, code 1 with an unreadable user gives
        // "personal_user_info_fail".
        if (code == 1 && LoginApi.updateUser(response) != null) {
            NetworkUtils.markUpdated(3);
            BroadcastHelper.sendWorkerResult("personal_user_info_success", null, flag, null, null);
        } else if (code == 1215 && params != null && params.containsKey("token")) {
            BroadcastHelper.sendWorkerResult("been_kick", null, flag, null, null);
        } else {
            BroadcastHelper.sendWorkerResult("personal_user_info_fail", null, flag, null, null);
        }
    }

    /** The purchase list answer (flag 82): stored, then "has_got_purchase" makes the lists reload. */
    public static void handleResponse(int flag, int userId, String response) {
        // savePurchases reports whether the answer was stored; the list itself is not broadcast,
        // because receivers reload it from storage.
        if (ActionLogger.savePurchases(response, userId)) {
            NetworkUtils.markUpdated(5);
            BroadcastHelper.sendWorkerResult("has_got_purchase", null, flag, null, null);
        } else {
            BroadcastHelper.sendWorkerResult("personal_buy_list_fail", null, flag, null, null);
        }
    }

    /**
     * The personal message list; the outcome is posted as a {@link MessageEvent} with
     * {@code requestCode} = flag, which MessageFragment hands back to {@link #parsePersonalMessages}.
     */
    public static void getPersonalMessages(boolean forceRefresh, int userId, String tag, boolean fromMore, int flag,
                                           boolean showError, int orgId) {
        post("message/list", params("userId", userId, "orgId", orgId), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                // orgId rides in extraValue so that the handler can hand it back to
                // parsePersonalMessages.
                EventBus.getDefault().post(messageEvent(flag, true, response, sent, tag, orgId, fromMore));
            }

            @Override
            public void onError(Throwable error) {
                EventBus.getDefault().post(messageEvent(flag, false, null, null, tag, orgId, fromMore));
            }
        });
    }

    /**
     * Reads the message list; "personal_message_message_success" carries it (KEY_WORKER_DATA) and
     * "personal_message_personal_success" has the unread count reloaded.
     */
    public static void parsePersonalMessages(String response, int flag, Map<String, String> params, String tag,
                                             int orgId) {
        ArrayList<ContentItem> messages = ActionLogger.parseMessages(response, orgId);
        // A null result means the answer could not be read; an empty list still counts as a
        // success and is broadcast.
        if (messages == null) {
            BroadcastHelper.sendWorkerResult("personal_message_message_fail", null, flag, null, null);
            BroadcastHelper.sendWorkerResult("personal_message_personal_fail", null, flag, null, null);
            return;
        }
        // Both broadcasts carry the same list: one for the message screen and one for the unread
        // count.
        BroadcastHelper.sendWorkerResult("personal_message_message_success", null, flag, messages, null);
        BroadcastHelper.sendWorkerResult("personal_message_personal_success", null, flag, messages, null);
    }

    /**
     * Reloads the message list for its unread count (the main screen's badge, a push): the answer
     * is read as the list's, so "personal_message_personal_success" carries the new count.
     */
    public static void loadMessageCount(int userId, int orgId) {
        // The request has no tag, so no screen's onDestroy can cancel it.
        post("message/list", params("userId", userId, "orgId", orgId), null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                // Going through parsePersonalMessages means listeners for
                // "personal_message_message_success" also receive this list, tagged with flag 84.
                parsePersonalMessages(response, FLAG_MESSAGE_COUNT, sent, null, orgId);
            }

            @Override
            public void onError(Throwable error) {
                BroadcastHelper.sendWorkerResult("personal_message_personal_fail", null, FLAG_MESSAGE_COUNT, null, null);
            }
        });
    }

    /** The user's services; the outcome is posted as a {@link ServiceDataEvent}. */
    public static void getServiceData(boolean showError, boolean offline, int userId, String tag) {
        // offline goes out as the text "true" or "false".
        post("service/list", params("userId", userId, "offline", offline), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                EventBus.getDefault().post(new ServiceDataEvent(true, response, sent, showError));
            }

            @Override
            public void onError(Throwable error) {
                EventBus.getDefault().post(new ServiceDataEvent(false, null, null, showError));
            }
        });
    }

    /** Stores the service list; "get_service_success" makes the screen read it back. */
    public static void parseServiceData(String response, Map<String, String> params) {
        boolean saved = ActionLogger.saveServices(response);
        // The flag is always -1 here, because this result has no request flag.
        BroadcastHelper.sendWorkerResult(saved ? "get_service_success" : "get_service_fail", null, -1, null, null);
    }

    // ---------------------------------------------------------------- activation

    /**
     * Activates a code for the logged-in user. With scanned data ({@code canvasser} not null) the
     * outcome is posted as a StateInfoHolder; a typed code gets "activate_success" or
     * "activate_fail" with the server's result code in API_RESULT.
     */
    public static void submitActivation(String code, int userId, int targetId, int targetType, int channelId,
                                        String channelType, String extra, CanvasserData canvasser) {
        // A null extra or channelType is sent as an empty value, because params turns null into
        // "".
        post("activate/submit", params("code", code, "targetId", targetId, "targetType", targetType,
                "channelId", channelId, "channelType", channelType, "extra", extra), null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                int result = code(response);
                // A successful activation calls markUpdated(5), the same call that follows a saved
                // purchase list.
                if (result == 1) NetworkUtils.markUpdated(5);
                if (canvasser != null) {
                    EventBus.getDefault().post(new StateInfoHolder(result == 1, canvasser,
                            result == 1 ? ActionLogger.parseActivatedItem(response) : null));
                } else {
                    // API_RESULT is -1 when the body had no readable code.
                    Intent intent = new Intent(result == 1 ? "activate_success" : "activate_fail");
                    intent.putExtra("API_RESULT", result);
                    BroadcastHelper.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (canvasser != null) {
                    EventBus.getDefault().post(new StateInfoHolder(false, canvasser, null));
                } else {
                    // A transport error sends no API_RESULT extra, so receivers read their own
                    // default value.
                    BroadcastHelper.sendBroadcast(new Intent("activate_fail"));
                }
            }
        });
    }

    /**
     * extra is userType for account requests and orgId for message requests; the receiving handler
     * decides which one it is.
     */
    private static MessageEvent messageEvent(int flag, boolean success, String response, Map<String, String> params,
                                             String tag, int extra, boolean fromMore) {
        MessageEvent event = new MessageEvent();
        event.requestCode = flag;
        event.success = success;
        event.response = response;
        event.params = params;
        event.volleyTag = tag;
        event.extraValue = extra;
        event.fromMore = fromMore;
        return event;
    }
}
