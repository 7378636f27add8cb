/*
 * Records app usage events sent in as Intents and uploads them in batches. Each Intent carries an
 * int flag in KEY_FLAG that picks one handler. The handler reads its extras, builds a record
 * stamped with the session, user and app key from BaseApplication.instance and a time in seconds,
 * stores it in one DAO of StatisticDatabase, and then calls flushAndUpload. flushAndUpload keeps a
 * save counter and a last-upload time in AppSettings. When a batch is due, it reads every DAO,
 * writes one JSON array file per non-empty record type into the pending statistic dir, deletes the
 * stored rows, zips the dir and sends the statistic files. IntentService runs intents one at a
 * time on one worker thread, so this service's own handlers never overlap in the counter or the
 * tables.
 */
package com.bravano.vvportal.statistic;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.course.ContentDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.model.IntPair;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.statistic.dao.MicroLibSearchDao;
import com.bravano.vvportal.statistic.data.AddToShelfRecord;
import com.bravano.vvportal.statistic.dao.BookmarkDao;
import com.bravano.vvportal.statistic.data.BookmarkRecord;
import com.bravano.vvportal.statistic.dao.ClickLinkDao;
import com.bravano.vvportal.statistic.data.ClickLinkRecord;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDao;
import com.bravano.vvportal.statistic.data.FirstWakeSleepRecord;
import com.bravano.vvportal.statistic.dao.FlowLogDao;
import com.bravano.vvportal.statistic.data.FlowLogRecord;
import com.bravano.vvportal.statistic.dao.LibSearchDao;
import com.bravano.vvportal.statistic.data.LibSearchRecord;
import com.bravano.vvportal.statistic.dao.ClickLinkDao2;
import com.bravano.vvportal.statistic.data.MediaMovRecord;
import com.bravano.vvportal.statistic.dao.ClickAudioDao;
import com.bravano.vvportal.statistic.data.MediaMp3Record;
import com.bravano.vvportal.statistic.dao.OpenCloseBookDao;
import com.bravano.vvportal.statistic.data.OpenCloseBookRecord;
import com.bravano.vvportal.statistic.dao.SetTokenDao;
import com.bravano.vvportal.statistic.data.SetTokenRecord;
import com.bravano.vvportal.statistic.dao.ShareDao;
import com.bravano.vvportal.statistic.data.ShareRecord;
import com.bravano.vvportal.statistic.data.UsedBandRecord;
import com.bravano.vvportal.statistic.dao.LessonStudyDao;
import com.bravano.vvportal.statistic.data.ViewContentRecord;
import com.bravano.vvportal.statistic.dao.SetTokenDao2;
import com.bravano.vvportal.statistic.data.ViewDetailRecord;
import com.bravano.vvportal.statistic.dao.FirstWakeSleepDao2;
import com.bravano.vvportal.statistic.data.ViewPagePercentRecord;
import com.bravano.vvportal.statistic.data.ViewPageRecord;
import com.bravano.vvportal.statistic.dao.StatisticPaymentDao;
import com.bravano.vvportal.statistic.data.WakeSleepAppRecord;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.StatisticFileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each intent is handled on IntentService's single background thread, in arrival order. The
 * service stops itself once its queue is empty.
 */
public class StatisticIntentService extends IntentService {

    public StatisticIntentService() {
        // The string passed to super names the worker thread that IntentService creates.
        super("statistic_intent_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getIntExtra returns -1 when KEY_FLAG is absent. Such intents are dropped before anything
        // is read or counted.
        int flag = intent.getIntExtra("KEY_FLAG", -1);
        if (flag == -1) return;

        logSwitchState(flag, intent);

        // Flags 0 to 15 each map to one handler, and any other value is ignored. Flag 12 stores
        // nothing and only runs the upload check. Every handler wraps its record build, insert and
        // upload in a try that logs or prints the exception, so those failures end here rather
        // than escaping onHandleIntent.
        switch (flag) {
            case 0:
                saveBookmark(intent);
                break;
            case 1:
                saveShare(intent);
                break;
            case 2:
                saveMediaMov(intent);
                break;
            case 3:
                saveMediaMp3(intent);
                break;
            case 4:
                saveClickLink(intent);
                break;
            case 5:
                saveViewPage(intent);
                break;
            case 6:
                saveOpenCloseBook(intent);
                break;
            case 7:
                saveViewDetail(intent);
                break;
            case 8:
                saveAddToShelf(intent);
                break;
            case 9:
                saveWakeSleep(intent);
                break;
            case 10:
                saveFirstWake(intent);
                break;
            case 11:
                saveFlowLog(intent);
                break;
            case 12:
                retryUpload();
                break;
            case 13:
                saveViewContent(intent);
                break;
            case 14:
                saveLibSearch(intent);
                break;
            case 15:
                saveSetToken(intent);
                break;
            default:
                break;
        }
    }

    private void logSwitchState(int flag, Intent intent) {
        if (flag == 6) {
            boolean isOpen = intent.getBooleanExtra("KEY_IS_OPEN", false);
            StringBuilder sb = new StringBuilder();
            sb.append("开/关书:").append(isOpen ? "open" : "close").toString();
        }
    }

    /**
     * Unlike the other handlers, every id here is read as a String, so an absent extra becomes
     * null rather than -1. KEY_TCT is the only int, and it defaults to 1 instead of -1.
     */
    private void saveViewContent(Intent intent) {
        String companyId = intent.getStringExtra("KEY_COMPANY_ID");
        String targetId = intent.getStringExtra("KEY_BOOK_ID");
        String type = intent.getStringExtra("KEY_TYPE");
        String contentType = intent.getStringExtra("KEY_CONTENT_TYPE");
        String contentId = intent.getStringExtra("KEY_CONTENT_ID");
        String subId = intent.getStringExtra("KEY_SUB_ID");
        String subType = intent.getStringExtra("KEY_SUB_TYPE");
        String cai = intent.getStringExtra("KEY_CAI");
        int tct = intent.getIntExtra("KEY_TCT", 1);

        try {
            // Every handler stamps the record in whole seconds by integer division of the
            // millisecond clock. For example, 5,999 ms becomes 5 s, so two events in the same
            // second get the same time.
            ViewContentRecord record = new ViewContentRecord(BaseApplication
                    .instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    type,
                    targetId,
                    contentType,
                    contentId,
                    subType,
                    subId,
                    cai,
                    tct
            );

            // The DAO getter names do not match the record types. flushAndUpload reads getBookDao
            // back as the view-content DAO, so this pairing must stay the same in both places or
            // these records end up in another type's file.
            StatisticDatabase.getInstance(this)
                    .getBookDao()
                    .insert(record);

            // The upload check runs after the insert, so the record just stored is included
            // whenever this call is the one that triggers a batch.
            flushAndUpload();

        } catch (Exception e) {
            // The event is only logged; nothing retries the insert, so a record that failed to
            // store is lost.
            LogFiles.logError(e);
        }
    }

    /**
     * KEY_IS_BUY becomes 1 for true and 2 for false, and the open/close and view-page handlers use
     * the same 1/2 coding. Ints default to -1 and the view serial defaults to 0.
     */
    private void saveLibSearch(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int buy = intent.getBooleanExtra("KEY_IS_BUY", false) ? 1 : 2;
        String keyword = intent.getStringExtra("KEY_KEY_WORD");
        int adv = intent.getIntExtra("KEY_ADV", -1);
        String advt = intent.getStringExtra("KEY_ADV_TYPE");
        String sco = intent.getStringExtra("KEY_SEARCH_SCOPE");
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        int pco = intent.getIntExtra("KEY_PAGE_COUNT", -1);
        int coi = intent.getIntExtra("KEY_COMPONENT_ID", -1);
        try {
            LibSearchRecord record = new LibSearchRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    isViewing,
                    buy,
                    keyword,
                    adv,
                    advt,
                    sco,
                    pn,
                    pco,
                    coi
            );
            // flushAndUpload reads getReadDao as the library-search DAO, so the record is written
            // to the mLibSearch file.
            StatisticDatabase.getInstance(this)
                    .getReadDao().insert(record);
            flushAndUpload();
        } catch (Exception e) {
            // This handler prints the stack trace instead of calling LogFiles.logError, so its
            // failures do not reach the app's log files.
            e.printStackTrace();
        }
    }

    /**
     * Only the session id, app key, time and KEY_NTK come from live state. The two -1 arguments
     * are fixed, so userInfo is not read for this record.
     */
    private void saveSetToken(Intent intent) {
        int ntk = intent.getIntExtra("KEY_NTK", -1);

        try {
            SetTokenRecord record = new SetTokenRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    -1,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    -1,
                    ntk
            );
            // getSessionDao is read back as the set-token DAO and written to the setToken file.
            StatisticDatabase.getInstance(this)
                    .getSessionDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Flag 12 stores no record but still goes through shouldUpload, so a retry increments the save
     * counter like a real event. It can also trigger an upload only when the threshold or the
     * one-day window allows it.
     */
    private void retryUpload() {
        try {
            flushAndUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file size is read as a long defaulting to -1L, and KEY_FLOW_LOG_TYPE is stored as
     * addOrDel. These rows are the only ones flushAndUpload filters by time, and it writes them to
     * the usedBand file.
     */
    private void saveFlowLog(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        int fileType = intent.getIntExtra("KEY_FILE_TYPE", -1);
        long fileSize = intent.getLongExtra("KEY_FILE_SIZE", -1L);
        int mediaId = intent.getIntExtra("KEY_MEDIA_ID", -1);
        int itemType = intent.getIntExtra("KEY_ITEM_TYPE", -1);
        int addOrDel = intent.getIntExtra("KEY_FLOW_LOG_TYPE", -1);

        try {
            FlowLogRecord record = new FlowLogRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    fileType,
                    fileSize,
                    mediaId,
                    itemType,
                    addOrDel
            );

            // getDownloadDao is the DAO that flushAndUpload queries with queryBefore(uploadTime).
            StatisticDatabase.getInstance(this)
                    .getDownloadDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * The wake flag becomes 1 for wake and 2 for sleep. KEY_TIME is stored as the record time
     * unchanged, so callers must send seconds, not milliseconds, to match the other records.
     */
    private void saveFirstWake(Intent intent) {
        boolean isWake = intent.getBooleanExtra("KEY_WAKE", false);
        // The fallback time is computed on every call, even when KEY_TIME is present, because it
        // is passed as an argument.
        long wakeTime = intent.getLongExtra("KEY_TIME", System.currentTimeMillis() / 1000L);
        int openCloseType = isWake ? 1 : 2;

        try {
            FirstWakeSleepRecord record = new FirstWakeSleepRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    wakeTime,
                    openCloseType
            );

            // getSearchDao is read back as the first-wake DAO and written to the firstWakeSleepApp
            // file.
            StatisticDatabase.getInstance(this)
                    .getSearchDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Has the same shape and 1/2 coding as saveFirstWake, but stores into getPaymentDao, whose
     * rows are written to the wakeSleepApp file.
     */
    private void saveWakeSleep(Intent intent) {
        boolean isWake = intent.getBooleanExtra("KEY_WAKE", false);
        long wakeTime = intent.getLongExtra("KEY_TIME", System.currentTimeMillis() / 1000L);
        int openCloseType = isWake ? 1 : 2;

        try {
            WakeSleepAppRecord record = new WakeSleepAppRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    wakeTime,
                    openCloseType
            );

            StatisticDatabase.getInstance(this)
                    .getPaymentDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * For book item types, the book type and course data come from a lookup in the local book and
     * course databases rather than from extras. tc is 101 for books and 102 for anything else.
     * Non-book items skip the lookup, keep bookType and courseId at -1, and are always stored.
     */
    private void saveAddToShelf(Intent intent) {
        int targetId = intent.getIntExtra("KEY_TARGET_ID", -1);
        int itemType = intent.getIntExtra("KEY_TYPE", -1);
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookType = -1;
        int courseId = -1;
        int tc;

        if (BookTypes.isBook(itemType)) {
            tc = 101;
            // The lookup sits outside the try below, so an exception from either database leaves
            // this method and onHandleIntent without being logged here.
            Pair<Integer, IntPair> pair = queryBookAndContent(targetId);
            bookType = pair.first;
            IntPair intPair = pair.second;
            // The content pair is null when no course content row matches targetId. courseId then
            // stays -1, and the course check below drops the record if the book type is a course.
            if (intPair != null) {
                courseId = Book.getBookId(intPair);
            }
        } else {
            tc = 102;
        }

        //查不到对应的bookType时不记录
        if (BookTypes.isBook(itemType) && bookType == -1) return;

        //查不到对应的课程数据时不记录
        if (BookTypes.isBook(itemType) && BookTypes.isCourse(bookType) && courseId == -1) return;

        // Worked case: a non-book item with targetId 7 gets tc 102, bookType -1 and courseId -1,
        // and is stored as is. A course book whose content lookup returned null has already
        // returned above.
        try {
            AddToShelfRecord record = new AddToShelfRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    tc,
                    targetId,
                    bookType,
                    courseId
            );

            // getCourseDao is read back as the add-to-shelf DAO and written to the addToShelf
            // file.
            StatisticDatabase.getInstance(this)
                    .getCourseDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Opens one connection on each of two databases and reads the book type from
     * BookDao.queryBookId and the content pair from ContentDao.queryContent. Both managers are
     * closed in the finally block, so a throwing query still releases them. The returned pair's
     * second element may be null, and callers must check it.
     */
    public static Pair<Integer, IntPair> queryBookAndContent(int targetId) {
        DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
        DbConnection courseConnection = CourseDatabase.getInstance().openConnection();
        int bookType;
        IntPair intPair;

        try {
            bookType = BookDao.getInstance().queryBookId(connection, targetId);
            intPair = ContentDao.getInstance().queryContent(courseConnection, targetId);
        } finally {
            // closeConnection takes no argument and closes whatever the manager holds, so each
            // open above is matched by exactly one close here.
            DatabaseManager.getInstance().closeConnection();
            CourseDatabase.getInstance().closeConnection();
        }

        return new Pair<>(bookType, intPair);
    }

    /**
     * Book type and TCT come from extras instead of a database lookup. A book with no
     * KEY_BOOK_TYPE is dropped, and so is a course book with no KEY_TCT. Both checks run before tc
     * is chosen.
     */
    private void saveViewDetail(Intent intent) {
        int targetId = intent.getIntExtra("KEY_TARGET_ID", -1);
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int type = intent.getIntExtra("KEY_TYPE", -1);
        int bookType = intent.getIntExtra("KEY_BOOK_TYPE", -1);
        int tct = intent.getIntExtra("KEY_TCT", -1);
        int tc;

        if (BookTypes.isBook(type) && bookType == -1) return;

        // Worked case: type is a book, bookType is a course and KEY_TCT was not sent, so tct is -1
        // and nothing is stored or counted.
        if (BookTypes.isBook(type) && BookTypes.isCourse(bookType) && tct == -1) return;

        if (BookTypes.isBook(type)) {
            tc = 101;
        } else {
            tc = 102;
        }

        try {
            ViewDetailRecord record = new ViewDetailRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    tc,
                    targetId,
                    bookType,
                    tct
            );

            // getFeedbackDao is read back as the view-detail DAO and written to the viewDetail
            // file.
            StatisticDatabase.getInstance(this)
                    .getFeedbackDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Has no skip rules, unlike saveViewDetail, so records with a book type of -1 or a TCT of -1
     * are stored as is.
     */
    private void saveOpenCloseBook(Intent intent) {
        boolean isBuy = intent.getBooleanExtra("KEY_IS_BUY", false);
        boolean isOpen = intent.getBooleanExtra("KEY_IS_OPEN", false);
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        int pageNo = intent.getIntExtra("KEY_PAGE_NO", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int bookType = intent.getIntExtra("KEY_BOOK_TYPE", -1);
        int type = intent.getIntExtra("KEY_ITEM_TYPE", -1);
        int tct = intent.getIntExtra("KEY_TCT", -1);

        int buy = isBuy ? 1 : 2;
        // Opening maps to 1 and closing to 2. An intent without KEY_IS_OPEN counts as a close.
        int oo = isOpen ? 1 : 2;
        int tc;

        if (BookTypes.isBook(type)) {
            tc = 101;
        } else {
            tc = 102;
        }

        try {
            OpenCloseBookRecord record = new OpenCloseBookRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    pageNo,
                    isViewing,
                    buy,
                    oo,
                    bookType,
                    tc,
                    tct
            );

            // getShareDao is read back as the open/close-book DAO, not the share DAO.
            StatisticDatabase.getInstance(this)
                    .getShareDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * The page percent is read as a double with a default of -1. The -1 argument before the
     * section name is fixed rather than read from the intent.
     */
    private void saveViewPage(Intent intent) {
        boolean isBuy = intent.getBooleanExtra("KEY_IS_BUY", false);
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0L);
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        double ip = intent.getDoubleExtra("KEY_PAGE_PERCENT", -1);
        int type = intent.getIntExtra("KEY_TYPE", -1);
        String sen = intent.getStringExtra("KEY_SECTION_NAME");
        int buy = isBuy ? 1 : 2;

        try {
            ViewPageRecord record = new ViewPageRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    isViewing,
                    pn,
                    ip,
                    buy,
                    type,
                    -1,
                    sen
            );

            // flushAndUpload reads getVideoDao twice: queryAll fills the viewPage file and
            // queryAllPercent fills the viewPagePercent file.
            StatisticDatabase.getInstance(this)
                    .getVideoDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Stores the link id from KEY_LINK_ID with the page and view serial it was clicked on.
     */
    private void saveClickLink(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        int al = intent.getIntExtra("KEY_LINK_ID", -1);
        try {
            ClickLinkRecord record = new ClickLinkRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    isViewing,
                    pn,
                    al
            );

            // getDeviceDao is read back as the click-link DAO.
            StatisticDatabase.getInstance(this)
                    .getDeviceDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Audio events store the id from KEY_AUDIO_ID in the same slot that video events use for their
     * video id, so the two are told apart only by DAO and output file.
     */
    private void saveMediaMp3(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        int ami = intent.getIntExtra("KEY_AUDIO_ID", -1);
        int it = intent.getIntExtra("KEY_ITEM_TYPE", -1);
        try {
            MediaMp3Record record = new MediaMp3Record(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    isViewing,
                    pn,
                    ami,
                    it
            );

            // getLoginDao is read back as the audio DAO and written to the mediaMp3 file.
            StatisticDatabase.getInstance(this)
                    .getLoginDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Mirrors saveMediaMp3, with KEY_VIDEO_ID read into the ami slot.
     */
    private void saveMediaMov(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        int ami = intent.getIntExtra("KEY_VIDEO_ID", -1);
        int it = intent.getIntExtra("KEY_ITEM_TYPE", -1);
        try {
            MediaMovRecord record = new MediaMovRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    isViewing,
                    pn,
                    ami,
                    it
            );

            // getNetworkDao is read back as the video DAO and written to the mediaMov file.
            StatisticDatabase.getInstance(this)
                    .getNetworkDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * tc has three cases: 101 for a book, 102 for a series and 209 for anything else. The last
     * case includes type -1 when KEY_ITEM_TYPE is missing.
     */
    private void saveShare(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int targetId = intent.getIntExtra("KEY_TARGET_ID", -1);
        int type = intent.getIntExtra("KEY_ITEM_TYPE", -1);
        int bookType = intent.getIntExtra("KEY_BOOK_TYPE", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        int si = intent.getIntExtra("KEY_SHARE_ID", -1);
        int tc;

        if (BookTypes.isBook(type)) {
            tc = 101;
        } else if (BookTypes.isSeries(type)) {
            tc = 102;
        } else {
            tc = 209;
        }

        try {
            ShareRecord record = new ShareRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    targetId,
                    isViewing,
                    pn,
                    si,
                    tc,
                    bookType
            );

            // getNoticeDao is read back as the share DAO and written to the share file.
            StatisticDatabase.getInstance(this)
                    .getNoticeDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * The bookmark action defaults to -1 when absent, and the record is stored with that value.
     */
    private void saveBookmark(Intent intent) {
        int companyId = intent.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        long isViewing = intent.getLongExtra("KEY_BOOK_VIEW_SERIAL", 0);
        int pn = intent.getIntExtra("KEY_PAGE_NO", -1);
        int bookmarkAction = intent.getIntExtra("KEY_BOOKMARK_ACTION", -1);

        try {
            BookmarkRecord record = new BookmarkRecord(
                    BaseApplication.instance.appInfo.sessionId,
                    BaseApplication.instance.userInfo.userId,
                    BaseApplication.instance.userInfo.userType,
                    BaseApplication.instance.appInfo.appKey,
                    System.currentTimeMillis() / 1000L,
                    companyId,
                    bookId,
                    isViewing,
                    pn,
                    bookmarkAction
            );

            // getPageDao is read back as the bookmark DAO.
            StatisticDatabase.getInstance(this)
                    .getPageDao()
                    .insert(record);

            flushAndUpload();
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Every call counts as one save, and the counter is written back to AppSettings on each call.
     * Returns true when the incremented count reaches uploadThreshold or when more than a day has
     * passed since the last upload. Example: with a threshold of 20 and a stored count of 18, this
     * call stores 19 and returns false. The next call reaches 20, resets the count to 0 and
     * returns true.
     */
    public boolean shouldUpload() {
        long nowInSeconds = System.currentTimeMillis() / 1000L;

        long lastSaveTime = AppSettings.getLastUploadTime();
        int saveCount = AppSettings.getUploadCount();

        int uploadThreshold = BaseApplication.instance.appInfo.uploadThreshold;

        // Incrementing before the test makes the call that reaches the threshold count itself.
        // With a threshold of 1 or less, every call returns true.
        ++saveCount;

        //达到次数上限或距上次上传超过一天时上传
        if (saveCount >= uploadThreshold || (nowInSeconds - lastSaveTime) > 86400L) {
            // The reset happens as soon as a batch is due, before any file is built. If the upload
            // later fails, the counter and the one-day window still restart from here.
            AppSettings.setUploadCount(0);
            AppSettings.setLastUploadTime(nowInSeconds);
            return true;
        } else {
            AppSettings.setUploadCount(saveCount);
            return false;
        }
    }

    /**
     * IO and JSON exceptions pass up to the calling handler's catch. Nothing is deleted unless
     * buildStatisticFile returned normally.
     */
    public void flushAndUpload() throws IOException, JSONException {
        if (shouldUpload()) {
            //取出所有本地数据
            StatisticDatabase statisticDatabase = StatisticDatabase.getInstance(this);

            FirstWakeSleepDao firstWakeSleepDao = statisticDatabase.getSearchDao();
            StatisticPaymentDao wakeSleepAppDao = statisticDatabase.getPaymentDao();
            MicroLibSearchDao addToShelfDao = statisticDatabase.getCourseDao();
            SetTokenDao2 viewDetailDao = statisticDatabase.getFeedbackDao();
            OpenCloseBookDao openCloseBookDao = statisticDatabase.getShareDao();
            FirstWakeSleepDao2 viewPageDao = statisticDatabase.getVideoDao();
            ClickLinkDao clickLinkDao = statisticDatabase.getDeviceDao();
            ClickAudioDao mediaMp3Dao = statisticDatabase.getLoginDao();
            ClickLinkDao2 mediaMovDao = statisticDatabase.getNetworkDao();
            ShareDao shareDao = statisticDatabase.getNoticeDao();
            BookmarkDao bookmarkDao = statisticDatabase.getPageDao();
            LessonStudyDao viewContentDao = statisticDatabase.getBookDao();
            FlowLogDao flowLogDao = statisticDatabase.getDownloadDao();
            LibSearchDao libSearchDao = statisticDatabase.getReadDao();
            SetTokenDao setTokenDao = statisticDatabase.getSessionDao();

            // uploadTime in seconds bounds only the flow-log query below. Every other DAO is read
            // in full.
            long uploadTime = System.currentTimeMillis() / 1000;

            //生成统计文件
            File statFile = buildStatisticFile(
                    firstWakeSleepDao.queryAll(),
                    wakeSleepAppDao.queryAll(),
                    addToShelfDao.queryAll(),
                    viewDetailDao.queryAll(),
                    openCloseBookDao.queryAll(),
                    viewPageDao.queryAll(),
                    clickLinkDao.queryAll(),
                    mediaMp3Dao.queryAll(),
                    mediaMovDao.queryAll(),
                    shareDao.queryAll(),
                    bookmarkDao.queryAll(),
                    viewContentDao.queryAll(),
                    flowLogDao.queryBefore(uploadTime),
                    viewPageDao.queryAllPercent(),
                    libSearchDao.queryAll(),
                    setTokenDao.queryAll()
            );
            //删除数据库中当前所有数据
            setTokenDao.deleteAll();
            // The deletes run only after every file has been written. A throw while writing leaves
            // all rows in place, to be read again in the next batch.
            libSearchDao.deleteAll();
            firstWakeSleepDao.deleteAll();
            wakeSleepAppDao.deleteAll();
            viewDetailDao.deleteAll();
            addToShelfDao.deleteAll();
            openCloseBookDao.deleteAll();
            viewPageDao.deleteAll();
            clickLinkDao.deleteAll();
            mediaMp3Dao.deleteAll();
            mediaMovDao.deleteAll();
            shareDao.deleteAll();
            bookmarkDao.deleteAll();
            viewContentDao.deleteAll();
            flowLogDao.deleteAll();

            //压缩并上传
            zipPendingDir(statFile);
            // uploadStatistics sends whatever .zip and plain files are in the statistic dir at
            // that moment, not only the zip made just above.
            uploadStatistics();
        }
    }

    /**
     * All files of one batch share the suffix "_and" plus the current milliseconds. For example,
     * at 1234 ms the share file is share_and1234.sta. Null or empty lists produce no file. The
     * pending directory itself is returned, not a file.
     */
    public static File buildStatisticFile(List<FirstWakeSleepRecord> firstWakeSleepList,
                                          List<WakeSleepAppRecord> wakeSleepList,
                                          List<AddToShelfRecord> addToShelfList,
                                          List<ViewDetailRecord> viewDetailList,
                                          List<OpenCloseBookRecord> openCloseBookList,
                                          List<ViewPageRecord> viewPageList,
                                          List<ClickLinkRecord> clickLinkList,
                                          List<MediaMp3Record> mediaMp3List,
                                          List<MediaMovRecord> mediaMovList,
                                          List<ShareRecord> shareList,
                                          List<BookmarkRecord> bookmarkList,
                                          List<ViewContentRecord> viewContentList,
                                          List<UsedBandRecord> usedBandList,
                                          List<ViewPagePercentRecord> viewPagePercentList,
                                          List<LibSearchRecord> libSearchList,
                                          List<SetTokenRecord> setTokenList
    ) throws IOException, JSONException {
        File dir = FilePaths.getPendingStatisticDir();
        long nowInMillis = System.currentTimeMillis();
        String timeStampAnd = "_and" + nowInMillis;

        // The files are written one after another. If one throws, the files already written stay
        // in the pending dir and the later ones are not written.
        writeFirstWakeFile(firstWakeSleepList, dir, timeStampAnd);

        writeWakeSleepFile(wakeSleepList, dir, timeStampAnd);

        writeAddToShelfFile(addToShelfList, dir, timeStampAnd);

        writeViewDetailFile(viewDetailList, dir, timeStampAnd);

        writeOpenCloseBookFile(openCloseBookList, dir, timeStampAnd);

        writeViewPageFile(viewPageList, dir, timeStampAnd);

        writeViewPagePercentFile(viewPagePercentList, dir, timeStampAnd);

        writeClickLinkFile(clickLinkList, dir, timeStampAnd);

        writeMediaMp3File(mediaMp3List, dir, timeStampAnd);

        writeMediaMovFile(mediaMovList, dir, timeStampAnd);

        writeShareFile(shareList, dir, timeStampAnd);

        writeBookmarkFile(bookmarkList, dir, timeStampAnd);

        writeViewContentsFile(viewContentList, dir, timeStampAnd);

        writeUsedBandFile(usedBandList, dir, timeStampAnd);

        writeLibSearchFile(libSearchList, dir, timeStampAnd);

        writeSetTokenFile(setTokenList, dir, timeStampAnd);

        // The directory is returned so the caller can zip everything written into it as one
        // archive.
        return dir;
    }

    /**
     * Every write method follows the same pattern. It returns on a null or empty list, builds one
     * JSONObject per record with the common fields first and then its own keys, and writes the
     * whole array as a single JSON text.
     */
    private static void writeLibSearchFile(List<LibSearchRecord> libSearchList, File statisticDir,
                                           String timeStampAnd) throws IOException, JSONException {
        if (libSearchList == null || libSearchList.isEmpty()) return;
        JSONArray array = new JSONArray();
        for (LibSearchRecord r : libSearchList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("IP", r.ip);
            object.put("KW", r.kw);
            object.put("ADV", r.adv);
            object.put("ADVT", r.advt);
            object.put("SCO", r.sco);
            object.put("PN", r.pn);
            object.put("PCO", r.pco);
            object.put("COI", r.coi);
            array.put(object);
        }
        // writeJsonToFile opens a FileWriter without append, so a file with the same name is
        // replaced rather than extended.
        writeJsonToFile(array, new File(statisticDir, "mLibSearch" + timeStampAnd + ".sta"));
    }

    /**
     * Beyond the common fields, each token record adds only NTK.
     */
    private static void writeSetTokenFile(List<SetTokenRecord> setTokenList, File statisticDir,
                                          String timeStampAnd) throws IOException, JSONException {
        if (setTokenList == null || setTokenList.isEmpty()) return;
        JSONArray array = new JSONArray();
        for (SetTokenRecord r : setTokenList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("NTK", r.ntk);
            array.put(object);
        }
        writeJsonToFile(array, new File(statisticDir, "setToken" + timeStampAnd + ".sta"));
    }

    /**
     * These records come from the flow-log DAO's queryBefore, so only rows stamped before
     * uploadTime appear in the usedBand file.
     */
    private static void writeUsedBandFile(List<UsedBandRecord> usedBandList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (usedBandList == null || usedBandList.isEmpty()) return;

        JSONArray array = new JSONArray();

        for (UsedBandRecord r : usedBandList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("IT", r.it);
            object.put("ET", r.et);
            object.put("SZ", r.sz);
            array.put(object);
        }
        File logFile = new File(statisticDir, "usedBand" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * The content id, content type, sub-content id and sub-type from saveViewContent become CI,
     * CT, SCI and ST.
     */
    private static void writeViewContentsFile(List<ViewContentRecord> viewContentList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (viewContentList == null || viewContentList.isEmpty()) return;

        JSONArray array = new JSONArray();

        for (ViewContentRecord r : viewContentList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("TI", r.ti);
            object.put("TT", r.tt);
            object.put("BOT", r.tt);
            object.put("CI", r.ci);
            object.put("CT", r.ct);
            object.put("SCI", r.sci);
            object.put("ST", r.st);
            object.put("CAI", r.cai);
            object.put("TCT", r.tct);
            array.put(object);
        }
        File logFile = new File(statisticDir, "viewContents" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * AP carries the page number and AS the bookmark action stored by saveBookmark.
     */
    private static void writeBookmarkFile(List<BookmarkRecord> bookmarkList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (bookmarkList == null || bookmarkList.isEmpty()) return;

        JSONArray array = new JSONArray();

        for (BookmarkRecord r : bookmarkList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("AP", r.ap);
            object.put("AS", r.as);
            array.put(object);
        }

        File logFile = new File(statisticDir, "bookmark" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * Share records carry both the tc chosen in saveShare and the book type, alongside the view
     * serial, page and share id.
     */
    private static void writeShareFile(List<ShareRecord> shareList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (shareList == null || shareList.isEmpty()) return;

        JSONArray array = new JSONArray();

        for (ShareRecord r : shareList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);

            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BOT", r.bot);
            object.put("TT", r.tt);
            object.put("BV", r.bv);
            object.put("AP", r.ap);
            object.put("SI", r.si);
            array.put(object);
        }
        File logFile = new File(statisticDir, "share" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * Video rows use the same keys as audio rows in writeMediaMp3File and differ only in the
     * output file name.
     */
    private static void writeMediaMovFile(List<MediaMovRecord> mediaMovList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (mediaMovList == null || mediaMovList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (MediaMovRecord r : mediaMovList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("AP", r.ap);
            object.put("AMI", r.ami);
            object.put("IT", r.it);
            array.put(object);
        }

        File logFile = new File(statisticDir, "mediaMov" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * AMI holds the audio id stored from KEY_AUDIO_ID.
     */
    private static void writeMediaMp3File(List<MediaMp3Record> mediaMp3List, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (mediaMp3List == null || mediaMp3List.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (MediaMp3Record r : mediaMp3List) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("AP", r.ap);
            object.put("AMI", r.ami);
            object.put("IT", r.it);
            array.put(object);
        }

        File logFile = new File(statisticDir, "mediaMp3" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * AL holds the link id from KEY_LINK_ID.
     */
    private static void writeClickLinkFile(List<ClickLinkRecord> clickLinkList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (clickLinkList == null || clickLinkList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (ClickLinkRecord r : clickLinkList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("AP", r.ap);
            object.put("AL", r.al);
            array.put(object);
        }

        File logFile = new File(statisticDir, "clickLink" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * The percent rows come from the same DAO as the page rows but through queryAllPercent, and
     * they go to their own file.
     */
    private static void writeViewPagePercentFile(List<ViewPagePercentRecord> viewPageList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (viewPageList == null || viewPageList.isEmpty()) return;

        JSONArray array = new JSONArray();

        for (ViewPagePercentRecord r : viewPageList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("IP", r.ip);
            object.put("TT", r.tt);
            object.put("BOT", r.tt);
            object.put("TCT", r.tct);
            object.put("PPE", r.ppe);
            object.put("PN", r.ppe2);
            array.put(object);
        }

        File logFile = new File(statisticDir, "viewPagePercent" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * SEN carries the section name string from KEY_SECTION_NAME, which is null when the extra was
     * not sent.
     */
    private static void writeViewPageFile(List<ViewPageRecord> viewPageList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (viewPageList == null || viewPageList.isEmpty()) return;

        JSONArray array = new JSONArray();

        for (ViewPageRecord r : viewPageList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("BV", r.bv);
            object.put("IP", r.ip);
            object.put("PN", r.pn);
            object.put("TT", r.tt);
            object.put("BOT", r.tt);
            object.put("TCT", r.tct);
            object.put("SEN", r.sen);
            array.put(object);
        }

        File logFile = new File(statisticDir, "viewPage" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * OO is the 1/2 open/close code set in saveOpenCloseBook.
     */
    private static void writeOpenCloseBookFile(List<OpenCloseBookRecord> openCloseBookList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (openCloseBookList == null || openCloseBookList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (OpenCloseBookRecord r : openCloseBookList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("BI", r.bi);
            object.put("AP", r.ap);
            object.put("BV", r.bv);
            object.put("IP", r.ip);
            object.put("OO", r.oo);
            object.put("TT", r.tt);
            object.put("BOT", r.bot);
            object.put("TCT", r.tct);
            array.put(object);
        }

        File logFile = new File(statisticDir, "openCloseBook" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * The keys are the same as in the add-to-shelf output, written to a separate file.
     */
    private static void writeViewDetailFile(List<ViewDetailRecord> viewDetailList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (viewDetailList == null || viewDetailList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (ViewDetailRecord r : viewDetailList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("TI", r.ti);
            object.put("TT", r.tt);
            object.put("BOT", r.bot);
            object.put("TCT", r.tct);
            array.put(object);
        }

        File logFile = new File(statisticDir, "viewDetail" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * TCT here holds the courseId found by the lookup in saveAddToShelf.
     */
    private static void writeAddToShelfFile(List<AddToShelfRecord> addToShelfList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (addToShelfList == null || addToShelfList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (AddToShelfRecord r : addToShelfList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("TC", r.tc);
            object.put("TI", r.ti);
            object.put("TT", r.tt);
            object.put("BOT", r.bot);
            object.put("TCT", r.tct);
            array.put(object);
        }

        File logFile = new File(statisticDir, "addToShelf" + timeStampAnd + "addToShelf");
        writeJsonToFile(array, logFile);
    }

    /**
     * Besides the common fields, each wake/sleep record adds only its 1/2 code.
     */
    private static void writeWakeSleepFile(List<WakeSleepAppRecord> wakeSleepList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (wakeSleepList == null || wakeSleepList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (WakeSleepAppRecord r : wakeSleepList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("OO", r.oo);
            array.put(object);
        }

        File logFile = new File(statisticDir, "wakeSleepApp" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * OV repeats the record's access time, which putCommonFields also writes as AT.
     */
    private static void writeFirstWakeFile(List<FirstWakeSleepRecord> firstWakeSleepList, File statisticDir, String timeStampAnd) throws IOException, JSONException {
        if (firstWakeSleepList == null || firstWakeSleepList.isEmpty()) return;

        JSONArray array = new JSONArray();
        for (FirstWakeSleepRecord r : firstWakeSleepList) {
            JSONObject object = new JSONObject();
            putCommonFields(object, r.sessionId, r.userId, r.userStyle, r.accessTime);
            object.put("OC", r.oc);
            object.put("OV", r.accessTime);
            array.put(object);
        }

        File logFile = new File(statisticDir, "firstWakeSleepApp" + timeStampAnd + ".sta");
        writeJsonToFile(array, logFile);
    }

    /**
     * Adds the device, app and session fields that every record carries. Promotion fields are
     * added only while promoData is valid, and push fields only while promoInfo is valid, so either
     * group may be missing from a given record.
     */
    private static void putCommonFields(JSONObject object, String sessionId, int userId, int userStyle, long accessTime) throws JSONException {
        object.put("AC", BaseApplication.instance.appInfo.appChannel);
        object.put("AI", 1490087072);
        object.put("AM", BaseApplication.instance.appInfo.appModel);
        object.put("AR", BaseApplication.instance.appInfo.appRelease);
        // User id and user style come from the stored record, so they reflect the user at event
        // time. The app and device fields around them are read from appInfo when the file is
        // written.
        object.put("UI", userId);
        object.put("UST", userStyle);
        object.put("DT", BaseApplication.instance.appInfo.deviceType);
        object.put("DTT", BaseApplication.instance.appInfo.deviceTypeText);
        object.put("DO", 902);
        object.put("DV", BaseApplication.instance.appInfo.deviceVersion);
        object.put("AT", accessTime);
        // DI depends only on DeviceUtil.isPad(): 912 on a pad and 911 otherwise.
        object.put("DI", DeviceUtil.isPad() ?
                912 : 911);
        // OI is the session id saved with the record, while MK is the device id read at write
        // time.
        object.put("OI", sessionId);
        object.put("MK", BaseApplication.instance.deviceId);

        // Called once for every record written, before promoData and promoInfo are read, so both
        // are set up before their validity is checked.
        BaseApplication.instance.initHomeData();
        //营销统计
        if (BaseApplication.instance.promoData.isValid()) {
            // The promo values are read when the file is written, not when the event happened, so
            // a batch carries the promotion state current at upload.
            object.put("CID", BaseApplication.instance.promoData.campaignId);
            object.put("CUID", BaseApplication.instance.promoData.campaignUserId);
            object.put("DID", BaseApplication.instance.promoData.distributorId);
            object.put("PST", BaseApplication.instance.promoData.promoStartTime);
            object.put("PET", BaseApplication.instance.promoData.promoEndTime);
        }
        //推送统计
        if (BaseApplication.instance.promoInfo.isValid()) {
            object.put("DRID", BaseApplication.instance.promoInfo.distributorRecordId);
            object.put("PNID", BaseApplication.instance.promoInfo.partnerId);
        }
    }

    /**
     * The writer is closed by try-with-resources even if the write throws, and any existing file
     * at that path is truncated first.
     */
    private static void writeJsonToFile(JSONArray array, File logFile) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile))) {
            writer.write(array.toString());
            writer.flush();
        }
    }

    /**
     * Sends in two passes. If sessionStat.statPath is non-empty, the collected files go to that
     * path first. The directory is then scanned again and sent to LogConfig.logDir with the extra
     * false argument. loadStatisticsIfNeeded runs first so that sessionStat is populated before
     * statPath is read.
     */
    private void uploadStatistics() throws IOException {
        BaseApplication.loadStatisticsIfNeeded();

        String statPath = BaseApplication.instance.sessionStat.statPath;
        HashMap<String, File> statisticsFiles = new HashMap<>();
        ArrayList<File> files = new ArrayList<>();

        if (!TextUtils.isEmpty(statPath)) {
            collectStatFiles(statisticsFiles, files);

            //上传统计文件
            StatisticFileUtil.sendFiles(statPath, statisticsFiles, files);
        }
        // Clearing both collections makes the second pass hold only what its own fresh scan finds.
        // Otherwise the same entries would be added twice to the list.
        statisticsFiles.clear();
        files.clear();

        collectStatFiles(statisticsFiles, files);

        StatisticFileUtil.sendFiles(LogConfig.logDir, statisticsFiles, files, false);

    }

    /**
     * Scans only the top level of the statistic dir. Subdirectories are zipped in place and not
     * collected, zips are keyed by their name without the suffix, and every other file goes into
     * the plain list. A zip created during this scan is missing from the listing taken at its
     * start, so only a later scan picks it up.
     */
    private void collectStatFiles(HashMap<String, File> persistStats, ArrayList<File> transStats) throws IOException {
        File statisticDir = FilePaths.getStatisticDir();
        for (File file : statisticDir.listFiles()) {
            if (file.isDirectory()) {
                zipPendingDir(file);
            } else {
                String name = file.getName();
                if (name.endsWith(".zip")) {
                    // lastIndexOf strips only the final suffix. For example, report.zip is keyed
                    // as report, and a.zip.zip as a.zip.
                    persistStats.put(name.substring(0, name.lastIndexOf(".zip")), file);
                } else {
                    transStats.add(file);
                }
            }
        }

    }

    /**
     * Does nothing when the directory does not exist. The zip is written beside the directory, at
     * the same path plus .zip. Each call draws a fresh random UUID token, so two zips never share
     * one.
     */
    private void zipPendingDir(File pendingDir) throws IOException {
        //非空目录压缩为同名zip,空目录直接删除
        File targetFile = new File(pendingDir.getAbsolutePath() + ".zip");

        if (pendingDir.exists()) {
            // An empty directory is removed instead of zipped. File.delete succeeds on a directory
            // only when it is empty, which this branch guarantees.
            if (pendingDir.list().length != 0) {
                String token = UUID.randomUUID().toString();
                StatisticFileUtil.zipFile(pendingDir, targetFile, token + "ZIP_PASSWORD_SUFFIX");
                // The same token and directory used for the zip are passed on to
                // StatisticFileUtil.unzipFile right after zipping.
                StatisticFileUtil.unzipFile(token, pendingDir);
            } else {
                pendingDir.delete();
            }
        }
    }
}
