/*
 * Runs the start-up requests and keeps the signed-in member in step between the member table and
 * BaseApplication.userInfo. Each request posts through ApiRequest, unwraps the answer in data(),
 * fills the shared appInfo or user object with JsonModels, and reports by a broadcast whose action
 * is the outcome name with the caller's actionId appended. Database writes that follow an answer
 * run on the application's singleExecutor, each opening and closing its own connection. loadMember
 * sets userInfo either from the table or, through saveUser, to a new guest.
 */
package com.bravano.vvportal.helper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.dao.record.ItemDao;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's start-up requests and the signed-in member.
 * <ul>
 * <li>{@link #initApp}: the app-open request ("app/info"); the app info it returns fills
 * BaseApplication.appInfo. Answers: APP_INIT_TOKEN_SUCCESS, APP_INIT_SERVER_FAIL or
 * APP_INIT_NET_FAIL, each + the caller's action id.</li>
 * <li>{@link #fetchAppInfo} (and its aliases log / logRefresh / logNormalMode): the same info
 * refreshed, answered as app_get_app_info_success|fail + action id.</li>
 * <li>{@link #loadMember}: the member kept in the member table becomes the current user; a
 * signed-in member is refreshed from "user/info" after an update (APP_INIT_MEMBER_SUCCESS).</li>
 * </ul>
 */
public class LogUtil {

    /**
     * These are the paths posted to; fetchAppInfo uses the same path as initApp, but without the
     * openTime parameter.
     */
    private static final String PATH_APP_INFO = "app/info";
    private static final String PATH_USER_INFO = "user/info";
    /** Type of the reader's font configuration document in the course database. */
    private static final int CONFIG_FONTS = 2;

    private static void send(String action, String actionId) {
        // The actionId is appended directly: "APP_INIT_TOKEN_SUCCESS" with actionId "7" is sent as
        // "APP_INIT_TOKEN_SUCCESS7", and a null actionId sends the bare name, so receivers must
        // register the joined string.
        BroadcastHelper.sendBroadcast(new Intent(action + (actionId == null ? "" : actionId)));
    }

    /** The "body" record of a successful answer, or null. */
    private static JSONObject data(String response) {
        try {
            // Only code 1 counts as success. Any other code, like a missing body, gives null,
            // which every caller reports as a failure.
            if (ApiRequest.code(response) != 1) {
                return null;
            }
            return ApiRequest.root(response).optJSONObject("body");
        } catch (JSONException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    // ---- app info ----

    /** The app-open request: app info, then APP_INIT_TOKEN_SUCCESS + actionId. */
    public static void initApp(String tag, long openTime, String actionId) {
        ApiRequest.post(PATH_APP_INFO, ApiRequest.params("openTime", openTime), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                JSONObject data = data(response);
                if (data == null) {
                    send("APP_INIT_SERVER_FAIL", actionId);
                    return;
                }
                JsonModels.fill(BaseApplication.instance.appInfo, data);
                // The filled menuItems are passed back through their setter, so whatever
                // setMenuItems does with the list also runs for the new data.
                BaseApplication.instance.appInfo.setMenuItems(BaseApplication.instance.appInfo.menuItems);
                // The font save is queued before the success broadcast goes out, but the write
                // itself runs later on singleExecutor.
                saveFontConfig(data);
                send("APP_INIT_TOKEN_SUCCESS", actionId);
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                send("APP_INIT_NET_FAIL", actionId);
            }
        });
    }

    /**
     * The EPUB reader's fonts (the folder they are served from, "domain", and the list, "font")
     * are kept in the course database as configuration document 2, where the book opener reads
     * them.
     */
    private static void saveFontConfig(JSONObject data) {
        JSONObject fonts = data.optJSONObject("fontConfig");
        // An answer without fontConfig leaves the stored font document as it was.
        if (fonts == null) {
            return;
        }
        // The task captures the JSON and writes it on singleExecutor. Each openDatabase is matched
        // by a closeDatabase in finally, even when saving throws.
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection connection = CourseDatabase.getInstance().openDatabase();
            try {
                BookDatabaseManager.getInstance().saveConfigJson(connection, CONFIG_FONTS, fonts.toString());
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
        });
    }

    /** Refreshes the app info: app_get_app_info_success|fail + actionId. */
    public static void fetchAppInfo(String tag, String actionId) {
        ApiRequest.post(PATH_APP_INFO, ApiRequest.params(), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                JSONObject data = data(response);
                if (data == null) {
                    send("app_get_app_info_fail", actionId);
                    return;
                }
                JsonModels.fill(BaseApplication.instance.appInfo, data);
                BaseApplication.instance.appInfo.setMenuItems(BaseApplication.instance.appInfo.menuItems);
                send("app_get_app_info_success", actionId);
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                send("app_get_app_info_fail", actionId);
            }
        });
    }

    /**
     * log, logRefresh and logNormalMode all do exactly what fetchAppInfo does, with the same
     * broadcasts.
     */
    public static void log(String tag, String actionId) {
        fetchAppInfo(tag, actionId);
    }

    public static void logRefresh(String tag, String actionId) {
        fetchAppInfo(tag, actionId);
    }

    public static void logNormalMode(String tag, String actionId) {
        fetchAppInfo(tag, actionId);
    }

    // ---- member ----

    /**
     * Makes the stored member the current user. True when start-up may go on at once; false
     * when a signed-in member is being refreshed after an app update, which ends with
     * APP_INIT_MEMBER_SUCCESS (or APP_INIT_SERVER_FAIL / APP_INIT_NET_FAIL) + actionId.
     */
    public static boolean loadMember(DatabaseConnection connection, String tag, String actionId, boolean versionChanged) {
        UserInfo user = readMember(connection);
        if (user == null) {
            // When no signed-in member is stored, a fresh guest is saved and becomes userInfo, so
            // start-up always continues with some current user.
            saveUser(connection, null, null, false);
            return true;
        }
        // userInfo is set before any refresh, so the app runs on the stored values until the
        // answer arrives.
        BaseApplication.instance.userInfo = user;
        // A refresh is requested only after a version change and only for a non-guest; every other
        // case finishes at once.
        if (!versionChanged || user.isGuest()) {
            return true;
        }
        ApiRequest.post(PATH_USER_INFO, ApiRequest.params(), tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                JSONObject data = data(response);
                if (data == null) {
                    send("APP_INIT_SERVER_FAIL", actionId);
                    return;
                }
                // user is the same object just placed in userInfo, so filling it updates the
                // current user in place.
                JsonModels.fill(user, data);
                // The row is rewritten off the caller's thread, and the success broadcast is sent
                // only after the update and close have run, so receivers find the table already
                // current.
                BaseApplication.instance.singleExecutor.execute(() -> {
                    DatabaseConnection c = DatabaseManager.getInstance().openDatabase();
                    try {
                        ItemDao.getInstance().update(c, user);
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    send("APP_INIT_MEMBER_SUCCESS", actionId);
                });
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                send("APP_INIT_NET_FAIL", actionId);
            }
        });
        return false;
    }

    /** The member marked signed in, or null; one without a session token is the guest. */
    private static UserInfo readMember(DatabaseConnection connection) {
        // Ordering by member_login_time descending with a limit of "1" picks the newest row when
        // several are marked signed in.
        Cursor c = connection.query(false, "member", null, "member_login_status = ?", new String[]{"1"},
                null, null, "member_login_time DESC", "1");
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            UserInfo u = new UserInfo();
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
            // rather than reading the wrong one.
            u.userId = c.getInt(c.getColumnIndexOrThrow("member_id"));
            u.id = u.userId;
            u.userType = c.getInt(c.getColumnIndexOrThrow("member_type"));
            u.gender = c.getInt(c.getColumnIndexOrThrow("member_gender"));
            u.birthday = c.getLong(c.getColumnIndexOrThrow("member_birthday"));
            u.balance = c.getDouble(c.getColumnIndexOrThrow("member_yue"));
            u.accountId = c.getString(c.getColumnIndexOrThrow("member_identifier"));
            u.token = c.getString(c.getColumnIndexOrThrow("member_login_token"));
            u.nickName = c.getString(c.getColumnIndexOrThrow("member_nickname"));
            u.account = c.getString(c.getColumnIndexOrThrow("member_account"));
            u.phone = c.getString(c.getColumnIndexOrThrow("member_mobile"));
            u.province = c.getInt(c.getColumnIndexOrThrow("member_province"));
            // An empty or null token marks the member as the guest; otherwise type is left as
            // UserInfo sets it.
            u.type = TextUtils.isEmpty(u.token) ? UserInfo.TYPE_GUEST : u.type;
            return u;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores the user as the signed-in member (any other member is signed out) and makes it the
     * current user. Without a user the device's guest is stored.
     */
    public static void saveUser(DatabaseConnection connection, UserInfo user, String token, boolean login) {
        UserInfo u = user;
        if (u == null) {
            u = new UserInfo();
            u.type = UserInfo.TYPE_GUEST;
            // The pay dialog tells a guest by the member type: login-and-buy instead of buy.
            u.userType = UserInfo.TYPE_GUEST;
        }
        // A null token keeps whatever token the user already has. A new guest has none, so
        // readMember would later treat it as the guest.
        if (token != null) {
            u.token = token;
        }
        ContentValues out = new ContentValues();
        // With a null where clause, this update signs out every stored row. It must run before the
        // insert, or it would sign out the new row too.
        out.put("member_login_status", 0);
        connection.update("member", out, null, null);
        ItemDao.getInstance().insert(connection, u);
        // userInfo changes only after the database writes, so an insert that throws leaves the
        // previous user current.
        BaseApplication.instance.userInfo = u;
    }

    /** Records when the app was first started (ms, as text) and keeps it with the app info. */
    public static void saveFirstLaunch(String firstTime, String token) {
        BaseApplication.instance.appInfo.firstLaunchTime = firstTime;
        DatabaseConnection c = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("app_token", token);
            // Long.parseLong throws NumberFormatException on non-numeric text. Dividing by 1000
            // stores seconds, so "5000" becomes 5, while appInfo keeps the text as given.
            cv.put("app_create_time", Long.parseLong(firstTime) / 1000);
            cv.put("send_check", 0);
            c.insert("app", null, cv);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // ---- logging ----

    public static void info(String message) {
        LogFiles.logInfo(message);
    }

    public static void logError(Throwable error) {
        LogFiles.logError(error);
    }
}
