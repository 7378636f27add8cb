/*
 * Groups stateless screen helpers with a little shared static state: the times of the last
 * accepted tap, the last accepted double tap and the last two touch-downs. The tap guards compare
 * SystemClock.elapsedRealtime against those fields and update them only when a tap is accepted, so
 * every caller in the process shares one window. The keyboard, window-flag and orientation helpers
 * act directly on the activity, dialog or view passed in. The text-measuring methods build a
 * TextPaint in the requested unit and lay the text out with StaticLayout, while the baby-age
 * methods are pure arithmetic on millisecond times.
 */
package com.bravano.vvportal.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.epubx.util.FoldScreenUtil;

/**
 * Screen-level helpers of the UI: repeated-tap guards, the soft keyboard, window flags and
 * screen orientation, text measuring, the welcome picture and the baby-age calculation.
 */
public class ClickGuard {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MS = 500L;
    /** A second tap within this time counts as a double tap. */
    private static final long DOUBLE_CLICK_MS = 800L;
    /** Two touch sequences starting closer together than this: the second is blocked. */
    private static final long TOUCH_BLOCK_MS = 300L;

    /**
     * Milliseconds in one day, 86,400,000, computed in long arithmetic so the week correction
     * below cannot overflow int.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Average days per month, for ages in months. */
    private static final double DAYS_PER_MONTH = 30.4375;
    /** A full-term pregnancy; younger babies get a corrected age. */
    private static final int FULL_TERM_WEEKS = 40;

    /**
     * These timestamps are static and shared by every screen, so a fast tap on one button also
     * blocks a tap on another within the window. Zero means no tap yet, so the first tap passes
     * once the device has been up longer than the window.
     */
    private static long lastFastClick;
    private static long lastDoubleClick;
    /**
     * lastTouchDown and previousTouchDown form a two-entry history: onTouchDown shifts it on each
     * call and isBlocked reads it.
     */
    private static long lastTouchDown;
    private static long previousTouchDown;

    // ---- repeated taps ----

    /** True when the previous accepted tap was less than 500 ms ago; otherwise records this tap. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: an accepted tap at 10,000 ms and the next at 10,300 ms give 300 < 500, so the
        // second is reported fast and lastFastClick stays 10,000. A tap at 10,600 is accepted and
        // becomes the new reference. Rejected taps never extend the window.
        if (now - lastFastClick < FAST_CLICK_MS) {
            return true;
        }
        lastFastClick = now;
        return false;
    }

    public static boolean isQuickClick() {
        return isFastClick();
    }

    /** Like {@link #isFastClick()} with the longer 800 ms window of a double tap. */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Uses its own timestamp, independent of lastFastClick, so calls to isFastClick and
        // isDoubleClick do not affect each other.
        if (now - lastDoubleClick < DOUBLE_CLICK_MS) {
            return true;
        }
        lastDoubleClick = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isDoubleClick();
    }

    /** Called at the start of each touch sequence of an activity. */
    public static void onTouchDown(Activity activity) {
        // The activity argument is not used; the history is global. The old value must be shifted
        // before the new time is recorded, otherwise isBlocked would compare a time with itself.
        previousTouchDown = lastTouchDown;
        lastTouchDown = SystemClock.elapsedRealtime();
    }

    /** True when the current touch began right after the previous one (a stray double touch). */
    public static boolean isBlocked() {
        // previousTouchDown is zero until the second touch, so the very first touch is never
        // blocked. Example: touch-downs at 5,000 and 5,250 ms give 250 < 300 and block the second.
        return previousTouchDown != 0 && lastTouchDown - previousTouchDown < TOUCH_BLOCK_MS;
    }

    // ---- keyboard and focus ----

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used, so the keyboard of this
        // window is still closed.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** Closes the keyboard a dialog's field opened (a dialog fragment's focus is not the activity's). */
    public static void hideSoftInput(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        View focus = dialog.getCurrentFocus();
        View target = focus != null ? focus : dialog.getWindow().getDecorView();
        // The service comes from the dialog's context and the window token from the dialog's own
        // window, not the activity's.
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /** Closes the keyboard and takes the focus off the field being edited. */
    public static void clearFocus(Activity activity) {
        if (activity == null) {
            return;
        }
        // The keyboard is hidden before focus is cleared, while the focused view's window token is
        // still the one used.
        hideSoftInput(activity);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /** A tap outside the input fields ends the editing. */
    public static void onOutsideClick(Activity activity) {
        clearFocus(activity);
    }

    // ---- window ----

    /** Ordinary screens: the status bar shows. */
    public static void applyDefault(Activity activity) {
        // Clears only the full-screen flag; FLAG_KEEP_SCREEN_ON, set by applyViewerDefault or
        // register, is not cleared here.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FoldScreenUtil.setStatusBarHidden(false);
    }

    /** Readers: full screen, and the screen stays on while reading. */
    public static void applyViewerDefault(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FoldScreenUtil.setStatusBarHidden(true);
    }

    /** The in-app browser keeps the screen on while a page is open. */
    public static void register(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Hides the status and navigation bars of a full-screen player. */
    @SuppressWarnings("deprecation")
    public static void hideSystemUi(View decorView) {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly and hides them again without
        // clearing these flags. The LAYOUT flags lay the content out as if the bars were absent,
        // so it does not jump when they appear.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // ---- orientation ----

    /** The orientation a screen starts with: phones portrait, tablets follow the sensor. */
    public static void init(Activity activity) {
        // DeviceUtil.isPad is checked at each call, so releaseOrientation and restoreOrientation
        // also return to this same rule.
        activity.setRequestedOrientation(DeviceUtil.isPad()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void forcePortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Gives the orientation back to the screen's default after a forced one. */
    public static void releaseOrientation(Activity activity) {
        init(activity);
    }

    public static void restoreOrientation(Activity activity) {
        init(activity);
    }

    public static void lockPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void lockLandscape(Activity activity) {
        // SENSOR_LANDSCAPE allows both landscape directions but never portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** Follows the device either way round. */
    public static void lockReverse(Activity activity) {
        // FULL_SENSOR allows any of the four rotations, including upside-down portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public static void setPortrait(Activity activity) {
        lockPortrait(activity);
    }

    public static void setLandscape(Activity activity) {
        lockLandscape(activity);
    }

    /** Zooming the video in turns the player to portrait. */
    public static void applyRealZoom(Activity activity) {
        lockPortrait(activity);
    }

    /** Zooming the video out turns the player back to landscape. */
    public static void clearRealZoom(Activity activity) {
        lockLandscape(activity);
    }

    // ---- text measuring ----

    private static StaticLayout layout(CharSequence text, TextPaint paint, int width, float add, float mult) {
        CharSequence t = text == null ? "" : text;
        // Width is clamped to at least 1 px, so a zero or negative width still builds a layout.
        // Null text is laid out as an empty string, which still gives one line.
        return StaticLayout.Builder.obtain(t, 0, t.length(), paint, Math.max(1, width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(add, mult)
                .setIncludePad(true)
                .build();
    }

    private static TextPaint paint(Context context, int unit, float size) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // applyDimension converts to pixels using the display metrics, e.g. 14 sp on a display
        // with a scaled density of 2.0 gives 28 px.
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
        return paint;
    }

    private static int[] heightAndLines(StaticLayout layout) {
        // Result layout: index 0 is the height in px, index 1 the number of lines.
        return new int[]{layout.getHeight(), layout.getLineCount()};
    }

    /** Height (px) and line count of the text laid out in width px at textSize sp. */
    public static int[] measureText(Context context, String text, int textSizeSp, int width) {
        return heightAndLines(layout(text, paint(context, TypedValue.COMPLEX_UNIT_SP, textSizeSp), width, 0f, 1f));
    }

    /** As above, with line spacing (extra px and multiplier). */
    public static int[] measureText(Context context, String text, int textSizeSp, int width, float spacingAdd, float spacingMult) {
        return heightAndLines(layout(text, paint(context, TypedValue.COMPLEX_UNIT_SP, textSizeSp), width, spacingAdd, spacingMult));
    }

    /**
     * As above with the size in the given unit; with singleLine the height of one line is
     * measured.
     */
    public static int[] measureText(Context context, String text, int textSize, int unit, int width, boolean singleLine) {
        TextPaint p = paint(context, unit, textSize);
        if (singleLine) {
            android.graphics.Paint.FontMetricsInt fm = p.getFontMetricsInt();
            // Single-line mode ignores text and width: the height is the font's top-to-bottom
            // extent, e.g. top -30 and bottom 8 give 38 px, always with one line.
            return new int[]{fm.bottom - fm.top, 1};
        }
        return heightAndLines(layout(text, p, width, 0f, 1f));
    }

    /** Width (px) the text needs at textSize sp to fit in a box of the given height. */
    public static int measureTextWidth(Context context, String text, int textSizeSp, int height) {
        TextPaint p = paint(context, TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Example: text 600 px wide, a line height of 38 px and a box 100 px high give 100 / 38 =
        // 2 lines, so the width returned is ceil(600 / 2) = 300 px.
        float full = p.measureText(text == null ? "" : text);
        android.graphics.Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // The line height is clamped to 1 so a zero font extent cannot divide by zero. Lines are
        // clamped to 1 so a box shorter than one line gives the full single-line width.
        int lineHeight = Math.max(1, fm.bottom - fm.top);
        int lines = Math.max(1, height / lineHeight);
        return (int) Math.ceil(full / lines);
    }

    // ---- welcome picture ----

    public static void setWelcomeImage(ImageView view) {
        if (view != null) {
            view.setImageResource(R.drawable.bg_welcome);
        }
    }

    public static void loadWelcomeImage(ImageView view) {
        setWelcomeImage(view);
    }

    // ---- baby age ----

    /**
     * Age in months at time {@code at}, with a preterm baby's age corrected by the weeks it came
     * early: first whole months, second the part of the month begun.
     */
    public static Pair<Integer, Float> calcMonthAgePair(int weekOfPregnancy, long birthTime, long at) {
        // Corrected age: a baby born at week 36 has 40 - 36 = 4 weeks (28 days) subtracted. Week 0
        // or less, and 40 or more, leave the age unchanged.
        long ageMs = at - birthTime;
        if (weekOfPregnancy > 0 && weekOfPregnancy < FULL_TERM_WEEKS) {
            ageMs -= (FULL_TERM_WEEKS - weekOfPregnancy) * 7L * DAY_MS;
        }
        // Example: 100 days old, born at 36 weeks: 100 - 28 = 72 days, and 72 / 30.4375 ≈ 2.37
        // months, giving (2, ≈0.37). A time before birth, or one still inside the correction, is
        // clamped to 0 months.
        float months = (float) Math.max(0d, ageMs / (double) DAY_MS / DAYS_PER_MONTH);
        // The fraction is taken from the same float value, so it always lies in [0, 1).
        return new Pair<>((int) months, months - (int) months);
    }

    public static int calcMonthAge(int weekOfPregnancy, long birthTime, long at) {
        return calcMonthAgePair(weekOfPregnancy, birthTime, at).first;
    }
}
