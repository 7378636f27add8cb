/*
 * Keeps app state in one private SharedPreferences file and reads fixed brand and reader-theme
 * values from the app's resources. All access is through static methods that fetch the preferences
 * or resources from BaseApplication.instance on every call, so that instance must be set before
 * any method runs. Setters use apply(), which updates the in-memory values at once and writes to
 * disk in the background, so a getter called right after a setter already sees the new value.
 * Getters fall back to defaults such as an empty string, 0, false or null when a key was never
 * written. Activation and company info are each stored under four numbered keys and read back
 * together by readFour.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings. What the app learns or the user chooses (versions, ids, pay method,
 * display mode, sync clocks, cached company and activation info ...) persists in the
 * SharedPreferences file {@link #PREFS_NAME}; brand and reader-theme values come from the
 * app's resources.
 */
public class AppSettings {

    /**
     * This file name is shared with any other code that opens the file. Renaming it would leave
     * every saved value behind in the old file.
     */
    public static final String PREFS_NAME = "app_settings";

    /**
     * These strings are the stored keys. Changing one makes the value saved under the old key
     * unreachable after an update.
     */
    private static final String KEY_LAST_CONFIG_VERSION = "last_config_version";
    private static final String KEY_NEW_INSTALL = "new_install";
    private static final String KEY_OLD_DATA_CLEARED = "old_data_cleared";
    private static final String KEY_SAVED_VERSION = "saved_version";
    private static final String KEY_PREVIOUS_VERSION = "previous_version";
    private static final String KEY_HAS_RUN = "has_run";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_HARDWARE_ID = "hardware_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DISPLAY_MODE = "display_mode";
    private static final String KEY_DB_INIT_DONE = "db_init_done";
    private static final String KEY_LAST_OPENED = "last_opened";
    private static final String KEY_NO_WIFI_CHOICE = "no_wifi_choice";
    private static final String KEY_PACKAGE_PAGE = "package_page";
    private static final String KEY_START_STATE = "start_state";
    /**
     * Used as a prefix: saveActivateInfo appends 0 to 3, giving "activate_info_0" through
     * "activate_info_3". KEY_ACTIVATE_TIME shares the prefix but does not collide, because
     * readFour only reads indexes 0 to 3.
     */
    private static final String KEY_ACTIVATE_INFO = "activate_info_";
    private static final String KEY_ACTIVATE_TIME = "activate_info_time";
    private static final String KEY_PAY_METHOD = "pay_method";
    /**
     * Used as a prefix in the same way as the activation keys, giving "company_info_0" through
     * "company_info_3".
     */
    private static final String KEY_COMPANY_INFO = "company_info_";
    private static final String KEY_COMPANY_TIME = "company_info_time";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_LOGIN_MODE = "login_mode";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_LAST_LOG_TIME = "last_log_time";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_UPLOAD_COUNT = "upload_count";

    /**
     * The file is looked up on every call rather than held in a field.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Resources res() {
        return BaseApplication.instance.getResources();
    }

    /**
     * Resolves the color with no theme, so the value comes from the resource alone.
     */
    private static int color(int id) {
        return res().getColor(id, null);
    }

    // ---- versions and install state ----

    public static String getLastConfigVersion() {
        // An empty string means no config version has been recorded yet.
        return prefs().getString(KEY_LAST_CONFIG_VERSION, "");
    }

    public static void setLastConfigVersion(String version) {
        prefs().edit().putString(KEY_LAST_CONFIG_VERSION, version).apply();
    }

    public static boolean isNewInstall() {
        // Stays false until setNewInstall(true) is called.
        return prefs().getBoolean(KEY_NEW_INSTALL, false);
    }

    public static void setNewInstall(boolean newInstall) {
        prefs().edit().putBoolean(KEY_NEW_INSTALL, newInstall).apply();
    }

    public static boolean isOldDataCleared() {
        // A one-way flag: the setter only ever writes true, and nothing in this class resets it.
        return prefs().getBoolean(KEY_OLD_DATA_CLEARED, false);
    }

    public static void setOldDataCleared() {
        prefs().edit().putBoolean(KEY_OLD_DATA_CLEARED, true).apply();
    }

    public static String getSavedVersion() {
        return prefs().getString(KEY_SAVED_VERSION, "");
    }

    public static void setSavedVersion(String version) {
        prefs().edit().putString(KEY_SAVED_VERSION, version).apply();
    }

    public static String getPreviousVersion() {
        return prefs().getString(KEY_PREVIOUS_VERSION, "");
    }

    public static void setPreviousVersion(String version) {
        prefs().edit().putString(KEY_PREVIOUS_VERSION, version).apply();
    }

    /** True only on the app's first start; the call itself records that the app has run. */
    public static boolean isFirstRun() {
        SharedPreferences p = prefs();
        // Reading and setting the flag happen in one call, so only the first caller ever sees
        // true. A later call in the same start gets false.
        boolean first = !p.getBoolean(KEY_HAS_RUN, false);
        if (first) {
            p.edit().putBoolean(KEY_HAS_RUN, true).apply();
        }
        return first;
    }

    /** Time (ms) of the app's first start, recorded by the first call. */
    public static long getStartTime() {
        SharedPreferences p = prefs();
        long time = p.getLong(KEY_START_TIME, 0L);
        // 0 marks "never recorded", so the time saved is that of the first call to this method,
        // not the moment of install.
        if (time == 0L) {
            time = System.currentTimeMillis();
            p.edit().putLong(KEY_START_TIME, time).apply();
        }
        return time;
    }

    /** Pending until {@link #clearDbInitPending()} marks the first database setup done. */
    public static boolean isDbInitPending() {
        // The flag is stored as "done", so a missing key reads as pending.
        return !prefs().getBoolean(KEY_DB_INIT_DONE, false);
    }

    public static void clearDbInitPending() {
        prefs().edit().putBoolean(KEY_DB_INIT_DONE, true).apply();
    }

    // ---- ids ----

    public static String getHardwareId() {
        // Empty until setHardwareId is called. getDeviceId behaves the same way.
        return prefs().getString(KEY_HARDWARE_ID, "");
    }

    public static void setHardwareId(String id) {
        prefs().edit().putString(KEY_HARDWARE_ID, id).apply();
    }

    public static String getDeviceId() {
        return prefs().getString(KEY_DEVICE_ID, "");
    }

    public static void setDeviceId(String id) {
        prefs().edit().putString(KEY_DEVICE_ID, id).apply();
    }

    // ---- display and screen state ----

    /** 1 = switch on, 2 = switch off, 0 = never chosen. */
    public static int getDisplayMode() {
        // 0 is also returned for any value never written through setDisplayMode.
        return prefs().getInt(KEY_DISPLAY_MODE, 0);
    }

    public static void setDisplayMode(int mode) {
        prefs().edit().putInt(KEY_DISPLAY_MODE, mode).apply();
    }

    /** The screen mode the app starts in is the display mode chosen in the settings screen. */
    public static int getScreenMode() {
        // Reads the same key as getDisplayMode, so setDisplayMode changes both results.
        return getDisplayMode();
    }

    /** 0 until the app computes one at first start. */
    public static int getOrientation() {
        return prefs().getInt(KEY_ORIENTATION, 0);
    }

    public static void setOrientation(int orientation) {
        prefs().edit().putInt(KEY_ORIENTATION, orientation).apply();
    }

    public static int getPackagePage() {
        return prefs().getInt(KEY_PACKAGE_PAGE, 0);
    }

    public static void setPackagePage(int page) {
        prefs().edit().putInt(KEY_PACKAGE_PAGE, page).apply();
    }

    /** 0 = never set. */
    public static int getStartState() {
        // Returns 0 both when never set and when 0 was stored; the two cases cannot be told apart.
        return prefs().getInt(KEY_START_STATE, 0);
    }

    public static void setStartState(int state) {
        prefs().edit().putInt(KEY_START_STATE, state).apply();
    }

    /** The user's answer to the "no wifi" alert: 0 neutral, 1 positive, 2 negative. */
    public static void setNoWifiChoice(int choice) {
        prefs().edit().putInt(KEY_NO_WIFI_CHOICE, choice).apply();
    }

    public static int getLoginMode() {
        return prefs().getInt(KEY_LOGIN_MODE, 0);
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        prefs().edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    // ---- last opened book ----

    /** Saved as book id, type, time (s), book type, media id. */
    public static void saveLastOpened(int bookId, int typeCode, int time, int bookType, int mediaId) {
        // For example, saveLastOpened(7, 2, 120, 1, 0) stores "7,2,120,1,0". Integers never
        // contain a comma, and a minus sign survives the trip back through parseInt.
        String value = bookId + "," + typeCode + "," + time + "," + bookType + "," + mediaId;
        prefs().edit().putString(KEY_LAST_OPENED, value).apply();
    }

    /** The five numbers of {@link #saveLastOpened}, or null when nothing was saved. */
    public static List<Integer> getLastOpened() {
        String value = prefs().getString(KEY_LAST_OPENED, null);
        // A missing or empty value gives null rather than an empty list.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        try {
            // The list has as many entries as the stored text has parts. Callers that read five
            // entries rely on the value having come from saveLastOpened.
            for (String part : value.split(",")) {
                result.add(Integer.parseInt(part));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    // ---- pay method ----

    /** 0 = Alipay, 1 = WeChat. */
    public static int getPayMethod() {
        // Returns 0 when no method was ever saved.
        return prefs().getInt(KEY_PAY_METHOD, 0);
    }

    public static void setPayMethod(int method) {
        prefs().edit().putInt(KEY_PAY_METHOD, method).apply();
    }

    /**
     * Writes the same key as setPayMethod.
     */
    public static void savePayMethod(int method) {
        setPayMethod(method);
    }

    // ---- cached server info ----

    /** Stores the activation info and the time (s) it was fetched. */
    public static void saveActivateInfo(String key, String secret, String tel, String email) {
        // All five values go through one editor, so they are applied together. The time is stored
        // in whole seconds: 12345 ms becomes 12.
        prefs().edit()
                .putString(KEY_ACTIVATE_INFO + 0, key)
                .putString(KEY_ACTIVATE_INFO + 1, secret)
                .putString(KEY_ACTIVATE_INFO + 2, tel)
                .putString(KEY_ACTIVATE_INFO + 3, email)
                .putLong(KEY_ACTIVATE_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    /** Key, secret, tel, email, in the order of {@link #saveActivateInfo}; unset values are null. */
    public static String[] getActivateInfo() {
        // The array always has four entries, and any of them may be null.
        return readFour(KEY_ACTIVATE_INFO);
    }

    /** Seconds; 0 when never fetched. */
    public static long getLastFetchTime() {
        // This is in seconds, so it must be compared with the current time divided by 1000, not
        // with milliseconds.
        return prefs().getLong(KEY_ACTIVATE_TIME, 0L);
    }

    /** Stores the company info and the time (s) it was fetched. */
    public static void saveCompanyInfo(String version, String logoUrl, String tel, String mail) {
        // Stored the same way as the activation info: four numbered keys plus a fetch time in
        // seconds, applied together.
        prefs().edit()
                .putString(KEY_COMPANY_INFO + 0, version)
                .putString(KEY_COMPANY_INFO + 1, logoUrl)
                .putString(KEY_COMPANY_INFO + 2, tel)
                .putString(KEY_COMPANY_INFO + 3, mail)
                .putLong(KEY_COMPANY_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    /** Version, logo url, tel, mail, in the order of {@link #saveCompanyInfo}. */
    public static String[] getCompanyInfo() {
        return readFour(KEY_COMPANY_INFO);
    }

    /** Seconds; 0 when never fetched. */
    public static long getCompanyInfoTime() {
        return prefs().getLong(KEY_COMPANY_TIME, 0L);
    }

    /**
     * Reads prefix+0 to prefix+3; a key never written gives null in its slot.
     */
    private static String[] readFour(String prefix) {
        SharedPreferences p = prefs();
        String[] values = new String[4];
        for (int i = 0; i < 4; i++) {
            values[i] = p.getString(prefix + i, null);
        }
        return values;
    }

    // ---- statistics clocks (seconds) ----

    public static long getLastSyncTime() {
        // Stored exactly as passed in; nothing here converts units. 0 means never set.
        return prefs().getLong(KEY_LAST_SYNC_TIME, 0L);
    }

    public static void setLastSyncTime(long seconds) {
        prefs().edit().putLong(KEY_LAST_SYNC_TIME, seconds).apply();
    }

    public static long getLastLogTime() {
        return prefs().getLong(KEY_LAST_LOG_TIME, 0L);
    }

    public static void setLastLogTime(long seconds) {
        prefs().edit().putLong(KEY_LAST_LOG_TIME, seconds).apply();
    }

    public static long getLastUploadTime() {
        return prefs().getLong(KEY_LAST_UPLOAD_TIME, 0L);
    }

    public static void setLastUploadTime(long seconds) {
        prefs().edit().putLong(KEY_LAST_UPLOAD_TIME, seconds).apply();
    }

    public static int getUploadCount() {
        // Returns 0 until a count has been stored; this class never increments it itself.
        return prefs().getInt(KEY_UPLOAD_COUNT, 0);
    }

    public static void setUploadCount(int count) {
        prefs().edit().putInt(KEY_UPLOAD_COUNT, count).apply();
    }

    // ---- brand titles (resources) ----

    public static String getRecommendTitle() {
        // Each title is read from resources on every call, so it follows the current
        // configuration, such as the language.
        return res().getString(R.string.settings_title_recommend);
    }

    public static String getDiscoverTitle() {
        return res().getString(R.string.settings_title_discover);
    }

    public static String getPersonalTitle() {
        return res().getString(R.string.settings_title_personal);
    }

    /** The bookshelf's display name, kept as BaseApplication.bookshelfTitle. */
    public static String getBookshelfTitle() {
        return res().getString(R.string.settings_title_bookshelf);
    }

    // ---- reader theme (resources), copied into appInfo by BookDetail.loadSettings ----

    public static int getTextSize() {
        // An integer resource, not a persisted preference, so the user cannot change it through
        // this class.
        return res().getInteger(R.integer.settings_text_size);
    }

    public static int getViewerTitleColorSelected() {
        return color(R.color.settings_viewer_title_selected);
    }

    public static int getViewerTitleColorUnselected() {
        return color(R.color.settings_viewer_title_unselected);
    }

    public static int getViewerTitleColor() {
        return color(R.color.settings_viewer_title);
    }

    public static int getReadColorBackground() {
        return color(R.color.settings_read_background);
    }

    public static String getReadColorText() {
        // Several theme values are string resources rather than colors, and they are returned
        // exactly as written in the resource.
        return res().getString(R.string.settings_read_text);
    }

    public static String getWordColorBackgroundInvalid() {
        return res().getString(R.string.settings_word_background_invalid);
    }

    public static int getWordColorBackgroundValidSelected() {
        return color(R.color.settings_word_background_valid_selected);
    }

    public static String getWordColorBackgroundValidUnselected() {
        return res().getString(R.string.settings_word_background_valid_unselected);
    }

    public static int getWordColorTextInvalid() {
        return color(R.color.settings_word_text_invalid);
    }

    public static String getWordColorTextValid() {
        return res().getString(R.string.settings_word_text_valid);
    }

    public static int getWordMaximum() {
        // A fixed integer resource like getTextSize.
        return res().getInteger(R.integer.settings_word_maximum);
    }

    public static String getCssReadySelect() {
        return res().getString(R.string.settings_css_ready_select);
    }

    public static int getDotColorReady() {
        return color(R.color.settings_dot_ready);
    }

    public static int getDotColorPending() {
        return color(R.color.settings_dot_pending);
    }

    public static int getBgColorMenu() {
        return color(R.color.settings_menu_background);
    }

    public static int getColorMenuText() {
        return color(R.color.settings_menu_text);
    }

    public static int getMenuHighlightNoteColor() {
        return color(R.color.settings_menu_highlight_note);
    }

    public static int getMenuHighlightIndexColor() {
        return color(R.color.settings_menu_highlight_index);
    }

    /**
     * Returned as a string, while the matching getTocColorBackgroundSample returns a resolved
     * color int.
     */
    public static String getTocColorBackground() {
        return res().getString(R.string.settings_toc_background);
    }

    public static int getTocColorBackgroundSample() {
        return color(R.color.settings_toc_background_sample);
    }

    public static String getTocColorText() {
        return res().getString(R.string.settings_toc_text);
    }

    public static int getTocColorTextSample() {
        return color(R.color.settings_toc_text_sample);
    }

    public static String getColorDictionaryMask() {
        return res().getString(R.string.settings_dictionary_mask);
    }

    public static int getColorDictionaryMaskSample() {
        return color(R.color.settings_dictionary_mask_sample);
    }

    public static int getColorDictTemplateWindowBg() {
        return color(R.color.settings_dict_template_window_bg);
    }

    public static int getColorDictTemplateBg() {
        return color(R.color.settings_dict_template_bg);
    }

    public static int getColorDictTemplateDiv() {
        return color(R.color.settings_dict_template_div);
    }

    public static int getRewardEnvelopeColor() {
        return color(R.color.settings_reward_envelope);
    }

    public static int getRecordColor() {
        return color(R.color.settings_record);
    }

    /**
     * The typeface setting is returned as plain resource text.
     */
    public static String getTypefaceValue() {
        return res().getString(R.string.settings_typeface);
    }

    public static int getColorDictionaryWindowHeader() {
        return color(R.color.settings_dictionary_window_header);
    }

    public static int getColorDictionaryWindowContent() {
        return color(R.color.settings_dictionary_window_content);
    }

    public static int getColorDictionaryWindowDictionaryName() {
        return color(R.color.settings_dictionary_window_dictionary_name);
    }

    public static int getColorDictionaryWindowConstrainedScrollView() {
        return color(R.color.settings_dictionary_window_scroll);
    }

    public static int getColorSlipTableView() {
        return color(R.color.settings_slip_table_view);
    }

    public static int getColorSlipTableViewSelected() {
        return color(R.color.settings_slip_table_view_selected);
    }

    public static int getColorExamSkipBorder() {
        return color(R.color.settings_exam_skip_border);
    }

    /**
     * Like the other color getters, this throws Resources.NotFoundException if the resource is
     * missing.
     */
    public static int getDictCharacterRomanColor() {
        return color(R.color.settings_dict_character_roman);
    }
}
