/*
 * Runs two kinds of queued work on the IntentService worker thread. requestUpload queues an upload
 * of stored media and material records, and startRecord queues a pull of server records for one
 * lesson. Each job first passes a throttle (shouldSend or shouldPull). The throttle reads the
 * single stat config row and a counter row (ApiPush, or one ApiPull per lesson) from
 * RecordDatabase, then writes the updated count and time back on every call. An upload that
 * returns result 1 marks its records sent and stores them again. A successful pull is parsed
 * against the record currently open or playing, and the parsed pair is posted on EventBus.
 */
package com.bravano.vvportal.record;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.reader.MaterialRecordHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordIntentService extends IntentService {

    /**
     * Intent extra keys; the static starters and onHandleIntent must use the same keys.
     */
    private static final String TYPE = "1";
    private static final String LESSON_ID = "2";
    private static final String NEED_RECORD = "3";
    private static final String BOOK_TYPE = "4";

    /**
     * onHandleIntent ignores any other TYPE value, including the -1 default when the extra is
     * missing.
     */
    private static final int TYPE_UPLOAD_MATERIAL_RECORD = 1;
    private static final int TYPE_UPLOAD_PULL = 2;

    public RecordIntentService() {
        super("RecordIntentService");
    }

    /**
     * Returns at once; the pull runs later on the worker thread via onHandleIntent and
     * uploadPullRecord.
     */
    public static void startRecord(int lessonId, int bookType, boolean needRecord) {
        Intent intent1 = new Intent(BaseApplication.instance, RecordIntentService.class);
        intent1.putExtra(TYPE, TYPE_UPLOAD_PULL);
        intent1.putExtra(NEED_RECORD, needRecord);
        intent1.putExtra(LESSON_ID, lessonId);
        intent1.putExtra(BOOK_TYPE, bookType);
        BaseApplication.instance.startService(intent1);
    }

    /**
     * Returns true when there is no config row, and when no ApiPush row exists yet (it inserts a
     * fresh row with the current time). Otherwise sending must be enabled (sendStatus 1). sendType
     * 0 always sends, 1 sends once the count of skipped calls reaches sendBound, and 2 sends once
     * sendBound seconds have passed since the last send. Example with sendType 1 and sendBound 3:
     * calls seeing count 0, 1 and 2 return false and leave count at 3; the next call returns true
     * and resets count to 0.
     */
    private boolean shouldSend() {
        RecordDatabase db = RecordDatabase.getInstance(BaseApplication.instance);
        StatConfig statConfig = db.getPreviousMaterialDao().getConfig();
        if (statConfig == null) {
            return true;
        }
        boolean flag;
        long currentTimeSecond;

        ApiPushDao apiPushDao = db.getApiPushDao();
        ApiPush apiPush = apiPushDao.find();

        // Stored and compared in seconds, so under sendType 2 sendBound is a number of seconds.
        currentTimeSecond = System.currentTimeMillis() / 1000L;

        if (apiPush == null) {
            apiPushDao.insert(new ApiPush(-1, 0, currentTimeSecond));
            return true;
        }

        if (statConfig.sendStatus == 1) {
            if (statConfig.sendType == 0) {
                flag = true;
            }
            else if (statConfig.sendType == 1) {
                flag = apiPush.count >= statConfig.sendBound;
            }
            else if (statConfig.sendType == 2) {
                flag = (currentTimeSecond - apiPush.time) >= statConfig.sendBound;
            }
            else {
                flag = false;
            }
        } else {
            flag = false;
        }

        // A skipped call increments count even when sending is disabled and keeps the old time. A
        // send resets count to 0 and stamps the current time, which is the start point type 2
        // measures from.
        apiPush.count = !flag ? (apiPush.count + 1) : 0;
        apiPush.time = !flag ? apiPush.time : currentTimeSecond;
        apiPushDao.insert(apiPush);

        return flag;
    }

    /**
     * Same throttle as shouldSend, but with one ApiPull row per lesson id, and needRefresh skips
     * the check entirely. It reads the pull* fields, not the send* ones.
     */
    private boolean shouldPull(int lessonId, boolean needRefresh) {
        boolean flag;
        long currentTimeSecond;

        RecordDatabase db = RecordDatabase.getInstance(BaseApplication.instance);
        StatConfig statConfig = db.getPreviousMaterialDao().getConfig();
        if (statConfig == null) {
            return true;
        }
        ApiPullDao apiPullDao = db.getApiPullDao();
        ApiPull apiPull = apiPullDao.findByBookId(lessonId);

        currentTimeSecond = System.currentTimeMillis() / 1000L;
        // A lesson with no ApiPull row gets one and is pulled at once, before needRefresh or the
        // pull settings are looked at.
        if (apiPull == null) {
            apiPullDao.insert(new ApiPull(lessonId, 0, currentTimeSecond));
            return true;
        }

        if (needRefresh) {
            flag = true;
        }
        else if (statConfig.pullStatus == 1) {
            if (statConfig.pullType == 0) {
                flag = true;
            }
            else if (statConfig.pullType == 1) {
                flag = apiPull.count >= statConfig.pullBound;
            }
            else if (statConfig.pullType == 2) {
                flag = (currentTimeSecond - apiPull.time) >= statConfig.pullBound;
            }
            else {
                flag = false;
            }
        }
        else {
            flag = false;
        }
        // Like the send counter: a forced or allowed pull also resets count and restamps time for
        // this lesson.
        apiPull.count = !flag ? (apiPull.count + 1) : 0;
        apiPull.time = !flag ? apiPull.time : currentTimeSecond;
        apiPullDao.insert(apiPull);
        return flag;
    }

    /**
     * Queues an upload; whether it actually goes out is decided later by shouldSend.
     */
    public static void requestUpload() {
        Intent intent1 = new Intent(BaseApplication.instance, RecordIntentService.class);
        intent1.putExtra(TYPE, TYPE_UPLOAD_MATERIAL_RECORD);
        BaseApplication.instance.startService(intent1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without doing any work.
        if (intent == null) return;

        int type = intent.getIntExtra(TYPE, -1);

        if (type == TYPE_UPLOAD_MATERIAL_RECORD) {
            uploadStatRecords();
        } else if (type == TYPE_UPLOAD_PULL) {
            int lessonId = intent.getIntExtra(LESSON_ID, -1);
            int bookType = intent.getIntExtra(BOOK_TYPE, -1);
            boolean needRecord = intent.getBooleanExtra(NEED_RECORD, false);
            // Only a missing lesson id stops the pull; a missing book type is passed on as -1.
            if (lessonId == -1) return;

            uploadPullRecord(lessonId, bookType, needRecord);
        }
    }

    @SuppressLint("CheckResult")
    private void uploadStatRecords() {
        // shouldSend runs before the emptiness check, so its counter moves on every request. A
        // permitted send that finds nothing to upload still resets the count and time.
        if (shouldSend()) {
            RecordDatabase db = RecordDatabase.getInstance(BaseApplication.instance);

            List<MediaRecord> mediaRecordsPre = db.getMaterialRecordDao().getUnsentRecords();
            List<MaterialRecord> materialRecordsPre = db.getStatConfigDao().getAll();

            if (mediaRecordsPre.isEmpty() && materialRecordsPre.isEmpty()) return;

            // Runs before uploadToken is read from sessionStatB.
            BaseApplication.loadStatisticsIfNeeded();
            String token = BaseApplication.instance.sessionStatB.uploadToken;

            JSONArray materialRecords = new JSONArray();
            JSONArray mediaRecords = new JSONArray();

            // org.json put with a double throws JSONException for NaN or infinite values. Such an
            // exception abandons the whole upload here, and the records are left as they are.
            try {
                //拼接mediaRecord
                for (MediaRecord media : mediaRecordsPre) {
                    JSONObject mediaObject = new JSONObject();
                    mediaObject.put("ui", media.userId);
                    mediaObject.put("bi", media.bookId);
                    mediaObject.put("bci", media.bookCompanyId);
                    mediaObject.put("bt", media.bookType);
                    mediaObject.put("bst", media.bookSubType);
                    mediaObject.put("cui", media.unitIndex);
                    mediaObject.put("cpi", media.lessonIndex);
                    mediaObject.put("mid", media.lessonId);
                    mediaObject.put("mi", media.mediaIndex);
                    mediaObject.put("tm", media.sysTime);
                    mediaRecords.put(mediaObject);
                }
                //拼接materialRecord
                for (MaterialRecord material : materialRecordsPre) {
                    JSONObject materialObject = new JSONObject();
                    materialObject.put("ui", material.userId);
                    materialObject.put("bi", material.bookId);
                    materialObject.put("bci", material.bookCatalogId);
                    materialObject.put("bt", material.bookType);
                    materialObject.put("bst", material.bookSourceType);
                    materialObject.put("lid", material.lessonId);
                    materialObject.put("li", material.lessonIndex);
                    materialObject.put("lt", material.lessonType);
                    materialObject.put("mp", material.materialPosition);
                    materialObject.put("msp", material.materialSubPosition);
                    materialObject.put("md", material.mediaDuration);
                    materialObject.put("fs", material.fileSize);
                    materialRecords.put(materialObject);
                }

                // The callback gets a null pair on failure. Only a parsed result of 1 marks every
                // listed record as sent, stamped with the application startTime, and writes both
                // lists back. Any other outcome leaves the stored records unchanged.
                NetworkUtils.postStatRecords(token, materialRecords, mediaRecords)
                        .subscribe((pair, throwable) -> {
                            if (pair != null && ActionLogger.parseResult(pair) == 1) {
                                for (MaterialRecord m: materialRecordsPre) {
                                    m.sendStatus = (1);
                                    m.sysTime = (BaseApplication.instance.startTime);
                                }
                                for (MediaRecord r: mediaRecordsPre) {
                                    r.uploaded = 1;
                                    r.sysTime = BaseApplication.instance.startTime;
                                }
                                db.getStatConfigDao().update(materialRecordsPre);
                                db.getMaterialRecordDao().updateRecords(mediaRecordsPre);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * bookId here receives the lesson id from onHandleIntent. It keys the ApiPull throttle row and
     * becomes the period string, while station is the current user's id.
     */
    private void uploadPullRecord(final int bookId, final int bookType, final boolean needRecord) {
        if (shouldPull(bookId, needRecord)) {
            BaseApplication.loadStatisticsIfNeeded();
            String token = BaseApplication.instance.sessionStatB.pullToken;
            String period = String.valueOf(bookId);
            String station = String.valueOf(BaseApplication.instance.userInfo.id);

            NetworkUtils.pullRecords(token, period, station)
                    .subscribe((pair, throwable) -> {
                        if (pair != null) {
                            List<Integer> lessons = new ArrayList<>();
                            lessons.add(bookId);

                            MediaRecord mediaRecord = null;
                            MaterialRecord materialRecord = null;

                            // For material books the parser is given the reader's current record.
                            // Otherwise it gets the media and material records of the lesson now
                            // playing, and either may be null when nothing is playing.
                            if (BookTypes.isMaterialBook(bookType)) {
                                materialRecord = MaterialRecordHolder.currentRecord;
                            }
                            else {
                                MediaPlayInfo mediaPlayInfo = MultimediaService.getPlayingLessonInfo();
                                if (mediaPlayInfo != null) {
                                    mediaRecord = mediaPlayInfo.mediaRecord != null ? mediaPlayInfo.mediaRecord : null;
                                    materialRecord = mediaPlayInfo.materialRecord != null ? mediaPlayInfo.materialRecord : null;
                                }
                            }
                            // The lesson list always holds exactly the one requested id.
                            Pair<Integer, Pair> result =
                                    ActionLogger.parsePullResult(
                                            pair, lessons, bookType, mediaRecord, materialRecord);

                            //返回值首项为1时才发送事件
                            if (result.first != 1) return;

                            // Subscribers to RecordPairHolder receive the second element of the
                            // parsed result.
                            RecordPairHolder h = new RecordPairHolder(result.second);

                            EventBus.getDefault().post(h);
                        }
                    });
        }
    }
}
