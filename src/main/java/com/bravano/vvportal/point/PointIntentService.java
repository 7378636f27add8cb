/*
 * Awards points for user actions off the main thread. startAction queues an intent with an action
 * code and a duration, only for a signed-in non-guest user when points are enabled. onHandleIntent
 * opens the database, runs handleAction and always closes it afterwards. handleAction walks each
 * configured sub-item whose count matches the action and updates the user's record for it. It then
 * decides, by a time rule or a count rule, how many reward units are due. grantRewards stores one
 * point entry per unit, posts a PointAmount on EventBus and sends pending points over the network.
 */
package com.bravano.vvportal.point;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.dao.point.PointDao;
import com.bravano.vvportal.database.dao.point.PointRecordDao;
import com.bravano.vvportal.database.model.PointEntry;
import com.bravano.vvportal.database.model.PointRecord;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.profile.UserProfile;
import com.bravano.vvportal.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PointIntentService extends IntentService {

    public PointIntentService() {
        super("PointIntentService");
    }

    public static void startAction(int action, long last) {

        // The same guard returns silently when there is no user, the user is a guest, or points
        // are disabled.
        if (BaseApplication.instance.userInfo == null || BaseApplication.instance.userInfo.isGuest()
                || !BaseApplication.instance.appInfo.isPointEnabled()) {
            return;
        }

        Intent intent = new Intent(BaseApplication.instance, PointIntentService.class);
        intent.putExtra("KEY_ACTION", action);
        intent.putExtra("KEY_LAST", last);
        BaseApplication.instance.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService runs each intent on its worker thread one at a time, so the open and close
        // calls here always pair up.
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            if (intent != null) {
                // Missing extras default to action -1 and a duration of 0.
                int action = intent.getIntExtra("KEY_ACTION", -1);
                long last = intent.getLongExtra("KEY_LAST", 0);

                handleAction(connection, action, last);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void handleAction(DatabaseConnection connection, int action, long last) {
        long start = TimeUtil.getTodayStart().getTime();
        long end = TimeUtil.getTodayEnd().getTime();
        for (UserProfile.SubItem config : BaseApplication.instance.appInfo.subItems) {
            // A sub-item is skipped only when it is neither enabled nor available.
            if (!config.validity.isEnabled() && !config.validity.isAvailable()) {
                continue;
            }

            if (config.count != action) {
                continue;
            }

            // The record is read before the isActive check, so inactive items are skipped without
            // being saved.
            PointRecord u = PointRecordDao.getInstance().getRecord(connection, config.code, BaseApplication.instance.userInfo.id);
            if (!config.isActive()) {
                continue;
            }

            // A record from outside today starts over
            if (u.startTime < start || u.startTime > end) {
                u.startTime = System.currentTimeMillis();
                u.times = 0;
                u.duration = 0;
                u.completedUnits = 0;
                u.points = 0;
            }

            u.times++;
            u.duration += last;

            boolean doOperation = false;
            int needUpdateTime = 1;
            int increasePoints = 0;

            if (config.isTimeBased()) {
                // Integer division: a duration of 1300 gives 21. attachment.end must be non-zero
                // on this path, because a zero throws and the exception ends work on this intent.
                long dateCoeff = u.duration / 60;
                int completed = (int) (dateCoeff / config.attachment.end);
                // Example: end 10, start 5, duration 1300 gives completed 2. With completedUnits
                // 0, that is 2 new units and 10 points. Only units not yet counted today are paid.
                needUpdateTime = completed - u.completedUnits;
                if (needUpdateTime > 0) {
                    increasePoints = needUpdateTime * config.attachment.start;
                    u.points += increasePoints;
                    u.completedUnits = completed;
                    doOperation = true;
                } else {
                    needUpdateTime = 1;
                }
            } else {
                // Example: end 3, start 2. The third use reaches 3, pays 2 points and resets
                // times, so the next payout comes three uses later.
                if (u.times >= config.attachment.end) {
                    increasePoints = config.attachment.start;
                    u.points += increasePoints;
                    u.times = 0;
                    doOperation = true;
                }
            }

            if (doOperation) {
                grantRewards(connection, u, needUpdateTime, config, increasePoints);
            }

            // The record is saved for every matching active item, even with no reward, so the
            // updated times and duration persist.
            PointRecordDao.getInstance().saveRecord(connection, u);
        }
    }

    private void grantRewards(DatabaseConnection connection, PointRecord u, int needUpdateTime, UserProfile.SubItem config, int increasePoints) {
        List<PointEntry> pList = new ArrayList<>();
        // One entry per unit, each worth attachment.start. Their sum equals increasePoints on both
        // paths, since the count rule leaves needUpdateTime at 1.
        for (int i = 0; i < needUpdateTime; i++) {
            pList.add(new PointEntry(u.userId, config.attachment.start, u.id));
        }

        PointDao.getInstance().insertPoints(connection, pList);
        // The main screen shows the points just earned (PointIncreaseFragment).
        PointAmount amount = new PointAmount();
        amount.points = increasePoints;
        EventBus.getDefault().post(amount);

        List needPostList = PointDao.getInstance().getPendingPoints(connection);
        try {
            // Each emitted item is a pair of URL and parameter map. An exception while sending one
            // is printed, so the remaining items still go out. Stream errors go to
            // LogFiles.logError.
            NetworkUtils.buildPointRequests(needPostList)
                    .subscribe(n -> {
                        try {
                            Pair pair = (Pair) n;
                            String url = (String) pair.first;
                            Map<String, String> parameters = (Map<String, String>) pair.second;
                            ActionLogger.sendPoints(connection, url, parameters).blockingGet();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, LogFiles::logError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
