/*
 * Loads the baby profile into the shared BaseApplication.instance.babyProfile field, first from
 * the local database and then from the network, and reports the result as a BabyInitEvent on the
 * default EventBus. loadBabyFromDb and loadBabyFromNetwork each emit true only after storing a
 * non-null BabyInfo in that field. load chains them so the network request starts only once the
 * database lookup has emitted false. Every error reaching load's subscribers is logged and posted
 * as a failed BabyInitEvent.
 */
package com.bravano.vvportal.baby;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.event.BabyInitEvent;
import com.bravano.vvportal.database.dao.baby.BabyInfoQuery;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.logs.LogFiles;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BabyInfoLoader {

    /**
     * Opens the shared database and closes it in finally. The query result is assigned inside the
     * condition, so it becomes the app-wide profile only when it is non-null. A query exception is
     * printed here rather than passed on as an error.
     */
    private static Single<Boolean> loadBabyFromDb() {
        return Single.create((SingleOnSubscribe<Boolean>) e -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BabyInfo babyInfo = BabyInfoQuery.getInstance().queryBabyInfo(connection);
                // Because && short-circuits, a null result leaves any existing babyProfile
                // untouched.
                e.onSuccess(babyInfo != null && (BaseApplication.instance.babyProfile = babyInfo) != null);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                e.onSuccess(false);
            }
        });
    }

    public static void load(boolean showGuide) {
        // The database work runs on the io scheduler and there is no observeOn, so the callbacks
        // below and the events they post run on an io thread.
        loadBabyFromDb().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(found -> {
            if (found) {
                EventBus.getDefault().post(new BabyInitEvent(true, true, showGuide));
            } else {
                // This Single has no subscribeOn of its own, so it is subscribed on the thread
                // that delivered the database result.
                loadBabyFromNetwork().subscribe(uploaded -> {
                    // The three-argument BabyInitEvent constructor is used for a loaded profile,
                    // and the two-argument one is used for a failed load.
                    EventBus.getDefault().post(uploaded ? new BabyInitEvent(true, true, showGuide) : new BabyInitEvent(false, showGuide));
                }, e -> {
                    EventBus.getDefault().post(new BabyInitEvent(false, showGuide));
                    LogFiles.logError(e);
                });
            }
        }, e -> {
            EventBus.getDefault().post(new BabyInitEvent(false, showGuide));
            LogFiles.logError(e);
        });
    }


    /**
     * Fetches the request parameters first, then passes the pair's first element as a String and
     * its second as a Map to ActionLogger.requestBabyInfo, together with a freshly opened database
     * connection. A loaded profile is stored exactly as in loadBabyFromDb. A failure while getting
     * the parameters is logged and emitted as false, not as an error.
     */
    public static Single<Boolean> loadBabyFromNetwork() {
        return Single.create((SingleOnSubscribe<Boolean>) e -> {
            try {
                NetworkUtils.getRequestParams().subscribe(pair -> {
                    DatabaseConnection connection1 = DatabaseManager.getInstance().openDatabase();
                    try {
                        BabyInfo babyInfo = ActionLogger.requestBabyInfo(connection1, (String) pair.first, (Map) pair.second);
                        e.onSuccess(babyInfo != null && (BaseApplication.instance.babyProfile = babyInfo) != null);
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                        e.onSuccess(false);
                    }
                }, e1 -> {
                    LogFiles.logError(e1);
                    e.onSuccess(false);
                });
            } catch (Exception ex) {
                // This runs only when subscribing to the request itself fails, so it never
                // precedes the asynchronous network result.
                e.onSuccess(false);
            }
        });
    }
}
