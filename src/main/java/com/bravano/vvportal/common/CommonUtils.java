/*
 * Static accessors over one SharedPreferences instance that report the product flavour, theme,
 * book-set layout and on/off layout switches, each with a default when unset. The instance is
 * fetched lazily on first use and replaced only by init, and every getter reads through it at call
 * time. It also wraps the device checks for tablet and sign-in, and looks up whether the app's own
 * playback service is running.
 */
package com.bravano.vvportal.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.preference.AppSettings;

import java.util.List;

/**
 * Product configuration: which flavour of the app this is (book set, book store, dictionary or
 * micro library, read by BaseApplication.routeIntentByUserType) and the look of its main
 * screens. The values are settings in the {@link AppSettings#PREFS_NAME} preferences, under the
 * KEY_* names below; an install that never set them is the book-set flavour with the plain
 * light look.
 */
public class CommonUtils {

    /** Int setting: one of the APP_TYPE_* values. */
    public static final String KEY_APP_TYPE = "product_app_type";
    /** Int setting: 0 light, 1 dark, 2 colourful. */
    public static final String KEY_THEME = "product_theme";
    /** Int setting: book-set page layout 1, 2 or 3. */
    public static final String KEY_BOOK_SET_MODE = "product_book_set_mode";
    public static final String KEY_TITLE_BAR_SHOWN = "product_title_bar_shown";
    public static final String KEY_TITLE_BAR_OFFSET = "product_title_bar_offset";
    public static final String KEY_DISCOVER_HIDDEN = "product_discover_hidden";
    public static final String KEY_CHANNEL_TITLE_HIDDEN = "product_channel_title_hidden";
    public static final String KEY_CHANNEL_SPACING_DISABLED = "product_channel_spacing_disabled";
    public static final String KEY_CHANNEL_MODE = "product_channel_mode";
    public static final String KEY_SPECIAL_MENU = "product_special_menu";
    public static final String KEY_CLOUD_CLASS = "product_cloud_class";

    public static final int APP_TYPE_BOOK_SET = 0;
    public static final int APP_TYPE_BOOK_STORE = 1;
    public static final int APP_TYPE_DICT = 2;
    public static final int APP_TYPE_MICRO_LIB = 3;

    private static final int THEME_DARK = 1;
    private static final int THEME_COLORFUL = 2;

    /** Values read once and kept; {@link #init()} reads them again. */
    private static SharedPreferences prefs;

    private static SharedPreferences prefs() {
        // The first accessor call binds the preferences, so init need not run before use, but
        // BaseApplication.instance must already exist.
        if (prefs == null) {
            init();
        }
        return prefs;
    }

    /** (Re)binds the settings, so values written since the last read are seen. */
    public static void init() {
        prefs = BaseApplication.instance.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int appType() {
        // Unset means book set (0), and an unknown number makes all three is*App checks false.
        return prefs().getInt(KEY_APP_TYPE, APP_TYPE_BOOK_SET);
    }

    public static boolean isDictApp() {
        return appType() == APP_TYPE_DICT;
    }

    public static boolean isBookStoreApp() {
        return appType() == APP_TYPE_BOOK_STORE;
    }

    public static boolean isMicroLibApp() {
        return appType() == APP_TYPE_MICRO_LIB;
    }

    public static boolean isDarkTheme() {
        // Any theme value other than 1 or 2, including the default 0, is light, so both checks
        // return false.
        return prefs().getInt(KEY_THEME, 0) == THEME_DARK;
    }

    public static boolean isColorfulTheme() {
        return prefs().getInt(KEY_THEME, 0) == THEME_COLORFUL;
    }

    private static int bookSetMode() {
        // Unset means layout 1, and a value outside 1 to 3 makes all three isMode checks false.
        return prefs().getInt(KEY_BOOK_SET_MODE, 1);
    }

    public static boolean isModeOne() {
        return bookSetMode() == 1;
    }

    public static boolean isModeTwo() {
        return bookSetMode() == 2;
    }

    public static boolean isModeThree() {
        return bookSetMode() == 3;
    }

    public static boolean isTitleBarShown() {
        // The title bar is the only switch that defaults to on; the other booleans default to off.
        return prefs().getBoolean(KEY_TITLE_BAR_SHOWN, true);
    }

    public static boolean hasTitleBarOffset() {
        return prefs().getBoolean(KEY_TITLE_BAR_OFFSET, false);
    }

    public static boolean isDiscoverHidden() {
        return prefs().getBoolean(KEY_DISCOVER_HIDDEN, false);
    }

    public static boolean isChannelTitleHidden() {
        return prefs().getBoolean(KEY_CHANNEL_TITLE_HIDDEN, false);
    }

    public static boolean isChannelSpacingDisabled() {
        return prefs().getBoolean(KEY_CHANNEL_SPACING_DISABLED, false);
    }

    /** Books open at the first chapter of their first channel. */
    public static boolean isChannelMode() {
        return prefs().getBoolean(KEY_CHANNEL_MODE, false);
    }

    public static boolean isSpecialMenuEnabled() {
        return prefs().getBoolean(KEY_SPECIAL_MENU, false);
    }

    public static boolean isCloudClassEnabled() {
        return prefs().getBoolean(KEY_CLOUD_CLASS, false);
    }

    public static boolean isTablet() {
        // The form factor comes from DeviceUtil.isPad, which both checks call afresh each time.
        return DeviceUtil.isPad();
    }

    public static boolean isPhone() {
        // The exact negation of isTablet, so every device is one or the other.
        return !DeviceUtil.isPad();
    }

    /** A user is signed in: a user record exists and it is not the guest account. */
    public static boolean isLogin() {
        return DeviceUtil.isLoggedIn();
    }

    /**
     * Alias of isLogin.
     */
    public static boolean isLoggedIn() {
        return isLogin();
    }

    /** Whether the media playback service of this app is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServicePlaying() {
        ActivityManager am = (ActivityManager) BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a missing list gives false rather than an exception.
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE keeps the list from being capped. On recent Android versions this
        // deprecated call still returns the caller's own services, which is all this check needs.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        String name = MultimediaService.class.getName();
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matches on the full class name of MultimediaService, so any running instance of it
            // counts.
            if (name.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
