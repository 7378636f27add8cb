/*
 * Tracks, across all activities, how many screens are started, so a start from zero in the same
 * orientation counts as the app coming back to the foreground. On that return it syncs statistics,
 * starts the point service and calls onAppForeground; when the count falls back to zero it marks
 * the sync time. The welcome screen is left out of the count, and a set wxResponded flag
 * suppresses one return. The static startedFromExternal flag, set by the ad screen or by
 * onAppForeground's subclass override, makes onStart and onStop skip the onForegroundStart and
 * onForegroundStop hooks.
 */
package com.bravano.vvportal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.fragment.dialog.AppAdActivity;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public abstract class ForegroundTrackingActivity extends AppCompatActivity {
    private boolean isWelcomeScreen;
    private boolean isAppAdScreen;

    /**
     * Shared by all activities; -1 in lastOrientation means no orientation has been recorded yet.
     */
    protected static int orientation;
    protected static int lastOrientation = -1;

    protected static boolean startedFromExternal;
    /**
     * Number of started non-welcome activities; onStart and onStop must stay paired for it to
     * return to zero.
     */
    private static int startedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this instanceof WelcomeActivity) {
            isWelcomeScreen = true;
            return;
        }

        boolean isMultimediaScreen = this instanceof EPubXActivity || this instanceof BookActivity || this instanceof MultimediaActivity;
        boolean isMicroLib = this instanceof MicroLibActivity;
        boolean isBrowserScreen = this instanceof BrowserActivity;
        boolean isCourseExamScreen = this instanceof CourseExamActivity;

        // These screen types return before the ad check, so only AppAdActivity ever sets
        // isAppAdScreen.
        if (isMultimediaScreen || isMicroLib || isBrowserScreen || isCourseExamScreen) return;

        isAppAdScreen = this instanceof AppAdActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();

        orientation = getResources().getConfiguration().orientation;

        if (
                // only for the ad activity
                isAppAdScreen
        ) {
            // While the ad screen is started the hooks of every screen are skipped, until its
            // onStop clears the flag.
            startedFromExternal = true;
        }

        if (!isWelcomeScreen) {
            if (BaseApplication.instance.pendingLogin) {
                // A pending login is consumed here and goes straight to onAppForeground;
                // lastOrientation is not updated on this path.
                BaseApplication.instance.pendingLogin = false;
                onAppForeground();
            } else {
                if (
                        // same orientation
                        orientation == lastOrientation ||
                                // no orientation recorded yet
                                lastOrientation == -1) {
                    if (startedCount == 0) {
                        // no other activity is started
                        if (BaseApplication.instance.wxResponded) {
                            // The flag suppresses one return to the foreground and is then
                            // cleared.
                            BaseApplication.instance.wxResponded = false;
                        } else {
                            // app comes from background

                            // 从后台前台切换，没有旋转，同步数据
                            StatisticLogger.syncStatistics();
                            PointIntentService.startAction(2, 0L);
                            onAppForeground();
                        }
                    }
                }

                lastOrientation = orientation;
            }

            startedCount++;
        }

        // check real name
        if (TextUtils.isEmpty(BaseApplication.instance.appInfo.sessionId) || BaseApplication.instance.appInfo.sessionId.startsWith("-1")) {
            // An empty session id, or one starting with -1, is replaced by the base id, an
            // underscore and the current time: base id 7 at time 1000 gives 7_1000.
            BaseApplication.instance.appInfo.sessionId = BaseApplication.instance.appInfo.baseId + "_" + System.currentTimeMillis();
        }

        if (!startedFromExternal) {
            try {
                onForegroundStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onAppForeground() {

    }

    protected void onForegroundStart() {

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (
                //excluding welcome activity
                !isWelcomeScreen
        ) {

            // The count reaches zero only when the last started screen stops, which marks the
            // moment the app went to the background.
            if (--startedCount == 0 && !BaseApplication.instance.wxResponded) {
                // app goes to background
                StatisticLogger.markSyncTime();
            }
        }

        if (!startedFromExternal) {
            try {
                onForegroundStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (
                // only for the ad activity
                isAppAdScreen
        ) {
            // Cleared after the hook check above, so the ad screen's own onStop also skips
            // onForegroundStop.
            startedFromExternal = false;
        }
    }

    protected void onForegroundStop() {

    }

    /**
     * Shows the tip string in a dialog tagged PERMISSION; only the positive click continues the
     * permission request.
     */
    public void requestPermission(int permissionTipsId, Context context, List<String> permissionList, final RequestExecutor request) {
        AlertDialogHelper.showAlertDialog(getSupportFragmentManager(), "PERMISSION", getString(permissionTipsId), new DialogClickListener() {
            @Override
            public void onPositiveClick(String alertTag, View view) {
                request.execute();
            }
        });
    }
}
