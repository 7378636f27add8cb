/*
 * Tracks study time for book viewing and lesson playback as a started Android service, and uploads
 * the stored statistics. Callers use the static helpers to send intents in which an action type (1
 * starts, anything else stops) and an event type select the work. Each intent is handled on the
 * application's single executor under a class-wide lock. Starting schedules a periodic task every
 * 59 seconds on a fresh scheduled executor, and reuses the current task and its session id when
 * the same book (and lesson) resumes. Stopping writes a final record and cancels the schedule. For
 * viewer events it also batches the stored sessions into one JSON payload; a successful upload
 * clears the local tables and grants points.
 */
package com.bravano.vvportal.statistic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.statistic.dao.ApiDao;
import com.bravano.vvportal.statistic.data.BookStudyRecord;
import com.bravano.vvportal.statistic.data.ContentViewRecord;
import com.bravano.vvportal.statistic.dao.LessonStatisticDao;
import com.bravano.vvportal.statistic.data.StatisticSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticService extends Service {
    /**
     * Unit for the scheduling period in startTiming, so the 59 there means 59 seconds.
     */
    public static final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Each executor carries one periodic task and is replaced by a new pool on every start.
     * Calling shutdown also stops that periodic task, because scheduled executors drop periodic
     * tasks on shutdown by default.
     */
    private ScheduledExecutorService viewerExecutor;
    private ScheduledExecutorService lessonExecutor;

    /**
     * Kept between commands so that a restart on the same book reuses its session id. stopTiming
     * clears both tasks 5 seconds after a stop unless startTiming cancels that reset first.
     */
    private StatisticTask viewerTask;
    private StudyTimeTask lessonTask;

    /**
     * Created in onCreate, so it is bound to the main thread's looper; it only carries the delayed
     * reset of the tasks.
     */
    private Handler handler;

    public static void stop(Context context) {
        Intent intent = new Intent(context, StatisticService.class);
        context.stopService(intent);
    }

    /**
     * Requests a viewer timing start. A null book leaves its extra unset, which is later read back
     * as id -1.
     */
    public static void startViewerStudy(Context context, Book item, Book parentItem, String bookVersion) {
        Intent intent = new Intent(context, StatisticService.class);
        if (item != null) {
            intent.putExtra("KEY_BOOK", item.id);
        }

        if (parentItem != null) {
            intent.putExtra("KEY_PARENT_BOOK", parentItem.id);
        }

        intent.putExtra("KEY_BV", bookVersion);

        intent.putExtra("KEY_ACTION_TYPE", 1);
        intent.putExtra("KEY_EVENT_TYPE", "viewerStudyTime");

        context.startService(intent);
    }

    /**
     * Sends action type 2 with the viewer event, so dispatchCommand routes it to stopTiming. The
     * lesson goes along as a serializable extra and is used for the final content-view record.
     */
    public static void startViewerStudyWithLesson(Context context, Book item, Book parentItem, String bookVersion, MediaItem2 lesson) {
        Intent intent = new Intent(context, StatisticService.class);
        if (item != null) {
            intent.putExtra("KEY_BOOK", item.id);
        }

        intent.putExtra("KEY_LESSON", lesson);

        if (parentItem != null) {
            intent.putExtra("KEY_PARENT_BOOK", parentItem.id);
        }

        intent.putExtra("KEY_BV", bookVersion);

        intent.putExtra("KEY_ACTION_TYPE", 2);
        intent.putExtra("KEY_EVENT_TYPE", "viewerStudyTime");

        context.startService(intent);
    }

    /**
     * Requests a lesson timing start. No parent book is sent, because the lesson branch of
     * startTiming does not read one.
     */
    public static void startLessonStudy(Context context, Book item, MediaItem2 lesson, String bookVersion) {
        Intent intent = new Intent(context, StatisticService.class);
        if (item != null) {
            intent.putExtra("KEY_BOOK", item.id);
        }
        intent.putExtra("KEY_LESSON", lesson);

        intent.putExtra("KEY_BV", bookVersion);

        intent.putExtra("KEY_ACTION_TYPE", 1);
        intent.putExtra("KEY_EVENT_TYPE", "lessonStudyTime");

        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started through intents; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Shuts both executors down so the periodic tasks stop when the service is destroyed.
        shutdownExecutors();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. The work leaves the calling thread because it opens databases.
        // The class-wide lock makes commands run one after another, whatever way that executor
        // schedules them.
        if (intent != null) {
            BaseApplication.instance.singleExecutor.execute(() -> {
                synchronized (StatisticService.class) {
                    dispatchCommand(intent);
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void shutdownExecutors() {
        if (viewerExecutor != null) {
            viewerExecutor.shutdown();
        }

        if (lessonExecutor != null) {
            lessonExecutor.shutdown();
        }
    }

    private void dispatchCommand(Intent intent) {
        // A missing action type defaults to 2, so any intent without it stops timing.
        int actionType = intent.getIntExtra("KEY_ACTION_TYPE", 2);
        if (actionType == 1) {
            startTiming(intent);
        } else {
            stopTiming(intent);
        }
    }

    /**
     * Opens both the course and the main connection that BookDao needs, and closes both in finally
     * even when the lookup throws. Any error is logged and null is returned.
     */
    private Book loadBook(int bookId) {
        Book book = null;

        DbConnection cCon = CourseDatabase.getInstance().openDatabase();
        DatabaseConnection con = DatabaseManager.getInstance().openDatabase();

        try {
            book = BookDao.getInstance().getBook(con, cCon, bookId);
        } catch (Exception e) {
            LogFiles.logError(e);
        } finally {
            CourseDatabase.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }

        return book;
    }

    private Book loadBookFromIntent(Intent intent) {
        // -1 stands for a missing extra.
        int bookId = intent.getIntExtra("KEY_BOOK", -1);
        return loadBook(bookId);
    }

    private Book loadParentBook(Intent intent) {
        int parentId = intent.getIntExtra("KEY_PARENT_BOOK", -1);
        return loadBook(parentId);
    }

    private void startTiming(Intent intent) {
        // Cancels a pending reset from stopTiming, so a start within 5 seconds of a stop keeps the
        // existing task and its session.
        handler.removeCallbacksAndMessages(null);

        String eventType = intent.getStringExtra("KEY_EVENT_TYPE");
        String bookVersion = intent.getStringExtra("KEY_BV");

        if (eventType != null) {

            ScheduledExecutorService executorService = null;
            Runnable runnable = null;

            if (Objects.equals(eventType, "viewerStudyTime")) {
                if (viewerExecutor != null) {
                    // The old executor is shut down before a new one is made, so only one periodic
                    // viewer task runs at a time.
                    viewerExecutor.shutdown();
                }

                viewerExecutor = Executors.newScheduledThreadPool(3);

                Book book = loadBookFromIntent(intent);
                Book parentBook = loadParentBook(intent);

                // A new session id is made when there is no task, when the book failed to load, or
                // when the book id differs. For example, stopping and restarting book 12 within 5
                // seconds keeps the old session, while switching to book 13 or waiting past the
                // reset starts a new one.
                if (viewerTask == null || book == null || viewerTask.book == null || viewerTask.book.id != book.id) {
                    String sessionId = UUID.randomUUID().toString();
                    viewerTask = new StatisticTask(book, bookVersion, sessionId, parentBook);
                }

                executorService = viewerExecutor;
                runnable = viewerTask;

            } else if (Objects.equals(eventType, "lessonStudyTime")) {
                if (lessonExecutor != null) {
                    lessonExecutor.shutdown();
                }
                lessonExecutor = Executors.newScheduledThreadPool(3);

                MediaItem2 lesson = (MediaItem2) intent.getSerializableExtra("KEY_LESSON");
                Book book = loadBookFromIntent(intent);

                // Same rule as the viewer branch, with the lesson id also compared, so a new
                // lesson in the same book opens a new session.
                if (lessonTask == null || book == null || lessonTask.book == null || lessonTask.book.id != book.id || lessonTask.lesson.lessonId != lesson.lessonId) {
                    String sessionId = UUID.randomUUID().toString();
                    lessonTask = new StudyTimeTask(book, lesson, bookVersion, sessionId);
                }

                executorService = lessonExecutor;
                runnable = lessonTask;
            }

            if (executorService != null && runnable != null) {
                // An initial delay of 0 runs the task at once, then again every 59 seconds at a
                // fixed rate until the executor is shut down.
                executorService.scheduleAtFixedRate(runnable, 0, 59, timeUnit);
            }
        }
    }

    private void stopTiming(Intent intent) {
        // Forget the current tasks after 5 seconds unless timing starts again
        handler.postDelayed(() -> {
            viewerTask = null;
            lessonTask = null;
        }, 5_000);

        String eventType = intent.getStringExtra("KEY_EVENT_TYPE");
        // The books, lesson and version for the final records come from the stop intent, not from
        // the running tasks; only the session id is taken from the task.
        Book book = loadBookFromIntent(intent);
        Book parentBook = loadParentBook(intent);

        MediaItem2 lesson = (MediaItem2) intent.getSerializableExtra("KEY_LESSON");
        String bookVersion = intent.getStringExtra("KEY_BV");

        if (eventType != null) {
            // A viewer stop also ends any lesson timing and writes final records for both, each
            // under its own session id, before uploading.
            if (Objects.equals(eventType, "viewerStudyTime")) {
                if (viewerExecutor != null) {
                    viewerExecutor.shutdown();
                }

                // With no task, either nothing was timed or the 5-second reset already ran, so no
                // final record is written.
                if (viewerTask != null) {
                    StatisticLogger.recordPageView(book, bookVersion, viewerTask.sessionId, parentBook);
                }

                if (lessonExecutor != null) {
                    lessonExecutor.shutdown();
                }

                if (lessonTask != null) {
                    StatisticLogger.recordContentView(book, lesson, bookVersion, lessonTask.sessionId);
                }
                uploadStatistics();
            } else if (Objects.equals(eventType, "lessonStudyTime")) {
                if (lessonExecutor != null) {
                    lessonExecutor.shutdown();
                }

                if (lessonTask != null) {
                    StatisticLogger.recordContentView(book, lesson, bookVersion, lessonTask.sessionId);
                }
            } else {
                // An unknown event type only cancels both schedules.
                shutdownExecutors();
            }
        }
    }

    /**
     * Builds one upload from every stored session of both tables, comparing each session's record
     * with its latest snapshot.
     */
    private void uploadStatistics() {
        List<BookStudyRecord> bookRecords = new ArrayList<>();
        List<ContentViewRecord> contentViewRecords = new ArrayList<>();

        StatisticDatabase db = StatisticDatabase.getInstance(this);
        ApiDao logBehaviorDao = db.getBehaviorDao();
        LessonStatisticDao lessonStatisticDao = db.getExamDao();

        List<String> sessionIds = logBehaviorDao.getSessionIds();
        List<String> lessonSessionIds = lessonStatisticDao.getSessionIds();

        for (String sessionId : sessionIds) {
            BookStudyRecord record = logBehaviorDao.getRecord(sessionId);
            StatisticSnapshot snapshot = logBehaviorDao.getLatestSnapshot(sessionId);

            // A session whose record equals its latest snapshot is skipped, with equality as the
            // record class defines it.
            if (!record.equals(snapshot)) {
                BookStudyRecord data = new BookStudyRecord(
                        record.objectId,
                        record.userId,
                        record.userType,
                        record.tag,
                        record.actionTime,
                        record.targetCategory,
                        record.targetType,
                        record.targetId,
                        record.bookVersion,
                        record.remark,
                        record.targetContentType
                );

                // Duration is the snapshot's action time minus the record's; for example, 1000 and
                // 1177 give "177". The first and last action times are both set to the record's
                // action time.
                data.timeLength = String.valueOf(snapshot.actionTime - record.actionTime);
                data.firstActionTime = String.valueOf(record.actionTime);
                data.lastActionTime = String.valueOf(record.actionTime);
                bookRecords.add(data);
            }
        }

        // Lesson sessions use the same comparison and duration.
        for (String sessionId : lessonSessionIds) {
            ContentViewRecord record = lessonStatisticDao.getRecord(sessionId);
            StatisticSnapshot snapshot = lessonStatisticDao.getLatestSnapshot(sessionId);

            if (!record.equals(snapshot)) {
                ContentViewRecord data = new ContentViewRecord(
                        record.objectId,
                        record.userId,
                        record.userType,
                        record.tag,
                        record.actionTime,
                        record.targetCategory,
                        record.targetType,
                        record.targetId,
                        record.bookVersion,
                        record.contentType,
                        record.contentId,
                        record.subType,
                        record.subContentId,
                        record.remark,
                        record.targetContentType
                );

                data.timeLength = String.valueOf(snapshot.actionTime - record.actionTime);
                data.firstActionTime = String.valueOf(record.actionTime);
                data.lastActionTime = String.valueOf(record.actionTime);
                contentViewRecords.add(data);
            }
        }

        try {
            // Without a book record nothing is sent, even when lesson records exist, and the local
            // tables stay as they are.
            if (bookRecords.isEmpty()) {
                return;
            }
            // Fixed device OS code, sent both in the header and to postStatistics.
            String deviceOs = String.valueOf(902);
            String osVersion = BaseApplication.instance.appInfo.deviceVersion;
            String deviceType = BaseApplication.instance.appInfo.deviceType;
            // Request time in whole seconds; for example, 123456 ms gives "123".
            String pr = String.valueOf(System.currentTimeMillis() / 1_000);
            JSONObject masterNode = new JSONObject();
            // Payload shape: {"ht": header, "st": [viewer group, lesson group]}, where each group
            // is {"ev": event type, "dt": records}.
            masterNode.put("ht", buildHeader(deviceOs, osVersion, deviceType, pr));
            JSONArray nodeArray = new JSONArray();
            appendEvents(nodeArray, bookRecords, "viewerStudyTime");
            appendEvents(nodeArray, contentViewRecords, "lessonStudyTime");
            masterNode.put("st", nodeArray);

            // The statistic URL is loaded if needed. An empty URL skips the upload and keeps all
            // stored rows for a later call.
            BaseApplication.loadStatisticsIfNeeded();
            String api = BaseApplication.instance.sessionStat.statisticUrl;
            if (!TextUtils.isEmpty(api)) {
                NetworkUtils.postStatistics(api, masterNode, deviceOs, osVersion, deviceType, pr)
                        .subscribe(pair -> {
                            try {
                                // Like every answer of the server, the status sits in its body.
                                JSONObject data = new JSONObject(pair.first).optJSONObject("body");
                                // Only a body status of 1 counts as success. A missing body,
                                // another status or an unparsable response keeps the stored rows.
                                int nRs = (data != null && data.optInt("status") == 1) ? 1 : 0;
                                if (nRs == 1) {
                                    // Both tables are cleared only after success. Points are then
                                    // granted only for the uploaded book records; lesson records
                                    // earn none.
                                    logBehaviorDao.deleteAll();
                                    lessonStatisticDao.deleteAll();

                                    awardPoints(bookRecords);
                                }
                            } catch (JSONException e) {
                                LogFiles.logError(e);
                            }
                        }, LogFiles::logError);
            }

        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    // Grants points for the study time, by the content type of each record
    private void awardPoints(List<BookStudyRecord> records) {
        for (BookStudyRecord record : records) {
            try {
                // targetType holds a statistic code that fromStatCode maps back to a content type.
                // A non-numeric type or timeLength skips just that record.
                int contentType = StatisticLogger.fromStatCode(Integer.parseInt(record.targetType));
                int duration = Integer.parseInt(record.timeLength);

                // Each of the four content families has its own action code for
                // PointIntentService, and the duration is passed as is. A type in none of the
                // families gets no points.
                if (BookTypes.isBook(contentType)) {
                    PointIntentService.startAction(7, duration);
                } else if (BookTypes.isAudio(contentType)) {
                    PointIntentService.startAction(9, duration);
                } else if (BookTypes.isMagazine(contentType)) {
                    PointIntentService.startAction(11, duration);
                } else if (BookTypes.isVideo(contentType)) {
                    PointIntentService.startAction(13, duration);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one {"ev", "dt"} group to nodeArray. An empty list still adds the group with an empty
     * dt, and items of any other class are skipped. The raw List lets one method take both record
     * types.
     */
    private void appendEvents(JSONArray nodeArray, List events, String eventType) throws JSONException {
        JSONObject eventObj = new JSONObject();
        eventObj.put("ev", eventType);

        JSONArray contentArray = new JSONArray();

        for (Object event : events) {
            if (event instanceof BookStudyRecord) {
                BookStudyRecord record = (BookStudyRecord) event;
                JSONObject contentObj = new JSONObject();
                contentObj.put("UI", record.userId);
                contentObj.put("UST", record.userType);
                contentObj.put("OI", record.objectId);
                contentObj.put("AT", record.actionTime);
                contentObj.put("TC", record.targetCategory);
                contentObj.put("TT", record.targetType);
                // BOT repeats targetType.
                contentObj.put("BOT", record.targetType);
                contentObj.put("TCT", record.targetContentType);
                contentObj.put("TI", record.targetId);
                contentObj.put("BV", record.bookVersion);
                contentObj.put("TIL", record.timeLength);
                contentObj.put("FAT", record.firstActionTime);
                contentObj.put("LAT", record.lastActionTime);
                contentArray.put(contentObj);

            } else if (event instanceof ContentViewRecord) {
                // Lesson records leave out UST and BOT, and add the content and sub-content
                // fields.
                ContentViewRecord record = (ContentViewRecord) event;
                JSONObject contentObj = new JSONObject();
                contentObj.put("UI", record.userId);
                contentObj.put("OI", record.objectId);
                contentObj.put("AT", record.actionTime);
                contentObj.put("TC", record.targetCategory);
                contentObj.put("TT", record.targetType);
                contentObj.put("TI", record.targetId);
                contentObj.put("BV", record.bookVersion);
                contentObj.put("TIL", record.timeLength);
                contentObj.put("FAT", record.firstActionTime);
                contentObj.put("LAT", record.lastActionTime);
                contentObj.put("TCT", record.targetContentType);
                contentObj.put("CT", record.contentType);
                contentObj.put("CI", record.contentId);
                contentObj.put("ST", record.subType);
                contentObj.put("SCI", record.subContentId);
                contentArray.put(contentObj);
            }
        }

        eventObj.put("dt", contentArray);

        nodeArray.put(eventObj);
    }

    /**
     * Header with the app and device details shared by every event in the payload.
     */
    private JSONObject buildHeader(String deviceOs, String osVersion, String deviceType, String pr) throws JSONException {
        JSONObject htObj = new JSONObject();
        htObj.put("AC", BaseApplication.instance.appInfo.appChannel);
        htObj.put("AI", 1490087072);
        htObj.put("AM", BaseApplication.instance.appInfo.appModel);
        htObj.put("AR", BaseApplication.instance.appInfo.appRelease);
        htObj.put("DT", deviceType);
        htObj.put("DTT", BaseApplication.instance.appInfo.deviceTypeText);
        htObj.put("DO", deviceOs);
        htObj.put("DV", osVersion);
        // 912 when DeviceUtil reports a tablet, 911 otherwise.
        htObj.put("DI", DeviceUtil.isTablet() ? 912 : 911);
        htObj.put("MK", BaseApplication.instance.deviceId);
        htObj.put("PR", pr);
        // Runs before promoData and promoInfo are read. Campaign fields are added only when
        // promoData is valid, and the distributor-record and partner fields only when promoInfo is
        // valid.
        BaseApplication.instance.initHomeData();
        if (BaseApplication.instance.promoData.isValid()) {
            htObj.put("CID", BaseApplication.instance.promoData.campaignId);
            htObj.put("CUID", BaseApplication.instance.promoData.campaignUserId);
            htObj.put("DID", BaseApplication.instance.promoData.distributorId);
            htObj.put("PST", BaseApplication.instance.promoData.promoStartTime);
            htObj.put("PET", BaseApplication.instance.promoData.promoEndTime);
        }

        if (BaseApplication.instance.promoInfo.isValid()) {
            htObj.put("DRID", BaseApplication.instance.promoInfo.distributorRecordId);
            htObj.put("PNID", BaseApplication.instance.promoInfo.partnerId);
        }

        return htObj;
    }
}
