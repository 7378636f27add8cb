/*
 * Posts one profile edit to "user/edit" with the edit type and a text form of the value, and
 * routes the answer through handleResponse, which relies on LoginApi for reading the code and
 * updating the user. handleResponse tells an edit answer from a logout answer only by whether the
 * sent params carry "editType", so a logout request must not send that key. valueText turns a Date
 * into epoch milliseconds and, for a head image given as null, the saved picture file into Base64;
 * other values become their string form.
 */
package com.bravano.vvportal.bookopen;

import android.util.Base64;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.helper.BitmapUtils;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.profile.ApiResponse;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Sends one edit of the user's data (flag 50) and hands out its answer, and the answer of the
 * logout request which shares the answer handler. Edit types: 0 birthday, 1 province, 2 gender,
 * 3 nickname, 4 head image (the picture BitmapUtils saved), 5 student number, 6 student name.
 */
public final class EditInfoSender {

    private static final int FLAG_EDIT = 50;

    /**
     * Only static methods; no instance is made.
     */
    private EditInfoSender() {
    }

    public static void send(int editType, Object value) {
        // The request has no tag, so results are told apart by flag and action name alone.
        ApiRequest.post("user/edit", ApiRequest.params("editType", editType, "value", valueText(editType, value)),
                null, new ResponseCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        // params is the map that was sent, which handleResponse needs to tell an
                        // edit from a logout.
                        handleResponse(response, params);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed request carries no edit type, unlike the success broadcast.
                        BroadcastHelper.sendWorkerResult("edit_info_fail", null, FLAG_EDIT, null, null);
                    }
                });
    }

    /**
     * An edit answer updates the user ("personal_user_info_success" when it did) and sends
     * "edit_info_success" (the result as ApiResponse,
     * the edit type as KEY_WORKER_DATA_2); a logout answer (no edit type) sends
     * "setting_logout_success" and, when accepted, ends the saved session: the guest becomes the
     * user ("logout_success", then "global_login_notify" as for any change of user).
     */
    public static void handleResponse(String response, Map<String, String> params) {
        // An unreadable answer reads as code -1, which counts as refused below.
        ApiResponse result = LoginApi.result(response);
        if (params != null && params.containsKey("editType")) {
            // The user is refreshed only for an accepted edit, but "edit_info_success" follows for
            // any code, so the page reads result.code to see the outcome.
            if (result.code == 1 && LoginApi.updateUser(response) != null) {
                // The personal page shows the user's new data as after a user-info answer.
                BroadcastHelper.sendWorkerResult("personal_user_info_success", null, FLAG_EDIT, null, null);
            }
            BroadcastHelper.sendWorkerResult("edit_info_success", null, FLAG_EDIT, result,
                    Integer.valueOf(params.get("editType")));
        } else {
            // The token is dropped before the broadcast, so receivers already see the session
            // ended.
            if (result.code == 1) LoginApi.resetLogin();
            BroadcastHelper.sendWorkerResult("setting_logout_success", null, -1, result, null);
            if (result.code == 1) {
                // The device's guest is the current user again; the screens reload for it.
                DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
                try {
                    LogUtil.saveUser(connection, null, null, false);
                } finally {
                    // Closed in finally, so a failing save still releases the connection.
                    DatabaseManager.getInstance().closeDatabase();
                }
                BroadcastHelper.sendWorkerResult("logout_success", null, -1, null, null);
                BroadcastHelper.sendWorkerResult("global_login_notify", null, -1, null, null);
            }
        }
    }

    private static String valueText(int editType, Object value) {
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        // The Date check runs first; a head image given as null means the picture BitmapUtils
        // saved.
        if (editType == 4 && value == null) {
            File picture = BitmapUtils.getSavedBitmapFile();
            try (FileInputStream in = new FileInputStream(picture)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // The file is copied in 8 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                // NO_WRAP keeps the Base64 text on one line, without line breaks.
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                // A picture that cannot be read is sent as an empty value.
                return "";
            }
        }
        // Any other null value is sent as empty text.
        return value == null ? "" : String.valueOf(value);
    }
}
