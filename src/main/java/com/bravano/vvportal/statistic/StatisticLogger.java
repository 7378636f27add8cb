/*
 * Turns reading, media, search, download and session events into explicit Intents for
 * StatisticIntentService, or into rows in StatisticDatabase. Each logX method builds an Intent
 * through newStatisticIntent, tags it with an integer KEY_FLAG and event-specific extras, and
 * starts the service through startStatisticService. Most of them drop the event silently when a
 * guarded id is negative. syncStatistics reads and updates the second-based times held in
 * AppSettings, and it regenerates appInfo.sessionId. recordPageView and recordContentView later
 * read that sessionId when they build database records.
 */
package com.bravano.vvportal.statistic;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.statistic.data.BookStudyRecord;
import com.bravano.vvportal.statistic.data.ContentViewRecord;
import com.bravano.vvportal.statistic.entity.ContentInfo;

public class StatisticLogger {
    
    // Maps a statistic type code back to an item type
    public static int fromStatCode(int code) {
        // Codes 108 and 101 both map back to 0, so the result cannot tell them apart; for example,
        // 107 gives 1, and any code not listed falls through to -1.
        switch (code) {
            case 108:
            case 101:
                return 0;
            case 103:
                return 13;
            case 104:
                return 10;
            case 105:
                return 4;
            case 107:
                return 1;
            case 106:
                return 11;
            default:
                break;
        }
        return -1;
    }

    // Maps a book type to its statistic type code
    public static int toStatBookType(int type) {
        // The predicates are checked in order and the first match wins, so a type accepted by two
        // of them gets the earlier code; both PDF and EPUB end up as 101.
        if (BookTypes.isPictureBook(type)) {
            return 108;
        } else if (BookTypes.isMultimediaBook(type)) {
            return 107;
        } else if (BookTypes.isLiveCourse(type)) {
            return 103;
        } else if (BookTypes.isAnswerCard(type)) {
            return 104;
        } else if (BookTypes.isListeningBook(type)) {
            return 105;
        } else if (BookTypes.isRadio(type)) {
            return 106;
        } else if (BookTypes.isPdf(type) || BookTypes.isEpub(type)) {
            // 101: a book, as the statistics name it and as fromStatCode reads it back
            return 101;
        }
        // Types that match no predicate give -1, and callers put that value straight into extras
        // or records without checking it.
        return -1;
    }

    /**
     * Unlike the other events, this one carries no ids, only flag 15 and a KEY_NTK value that is
     * always 1.
     */
    public static void logNtk() {
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 15);
        intent.putExtra("KEY_NTK", 1);
        startStatisticService(intent);
    }

    public static void syncStatistics() {
        // Times here are whole seconds since the epoch, the same unit that markSyncTime and
        // setLastLogTime store, so the differences below compare like with like.
        long currentTime = System.currentTimeMillis() / 1000;
        long last_sync_time = AppSettings.getLastSyncTime();
        long last_log_time = AppSettings.getLastLogTime();
        // The previous log time has already been read into last_log_time, so the branches below
        // still see the old value even though the stored one is overwritten first.
        AppSettings.setLastLogTime(currentTime);
        // A new session id, baseId plus "_" plus the current milliseconds, is made on every call,
        // whichever branch runs below.
        BaseApplication.instance.appInfo.sessionId = BaseApplication.instance.appInfo.baseId + "_" + System.currentTimeMillis();
        // For example, with currentTime 10000 and last sync 6000 the gap is 4000, at least 3600,
        // so two wake events go out. With last sync 9000 and last log 9999 the gap is 1, not above
        // 2, so nothing is sent. With last log 9990 instead, two sleep events are sent. In each
        // pair, true goes with the sync time and false with the log time.
        if (currentTime - last_sync_time >= 3600) {
            logWakeTime(true, last_sync_time);
            logWakeTime(false, last_log_time);
        } else if (currentTime - last_log_time > 2) {
            logSleepTime(true, last_sync_time);
            logSleepTime(false, last_log_time);
        }

    }

    public static void logSessionEnd() {
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 12);
        startStatisticService(intent);
    }

    /**
     * A negative id, page index or serial drops the event. autoPlay is not checked, and it is sent
     * under KEY_ITEM_TYPE.
     */
    public static void logAudioPlay(int bookId, int companyId, int index, long serial, int audioId, int autoPlay) {
        if (bookId < 0 || companyId < 0 || index < 0 || serial < 0 || audioId < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 3);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_AUDIO_ID", audioId);
        intent.putExtra("KEY_ITEM_TYPE", autoPlay);
        startStatisticService(intent);
    }

    /**
     * Same guard and payload as logAudioPlay, but with flag 2 and the id under KEY_VIDEO_ID.
     */
    public static void logVideoPlay(int bookId, int companyId, int index, long serial, int videoId, int autoPlay) {
        if (bookId < 0 || companyId < 0 || index < 0 || serial < 0 || videoId < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 2);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_VIDEO_ID", videoId);
        intent.putExtra("KEY_ITEM_TYPE", autoPlay);
        startStatisticService(intent);
    }

    /**
     * Same guard as the media events. It carries no item type, only the link id under KEY_LINK_ID.
     */
    public static void logLinkClick(int bookId, int companyId, int index, long serial, int linkId) {
        if (bookId < 0 || companyId < 0 || index < 0 || serial < 0 || linkId < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 4);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_LINK_ID", linkId);
        startStatisticService(intent);
    }

    /**
     * No values are guarded here. bookId goes under KEY_TARGET_ID, and KEY_BOOK_TYPE is itemId
     * passed through toStatBookType when isBook(itemType) holds, and the raw itemId otherwise.
     */
    public static void logShare(int bookId, int companyId, int index, long serial, int shareId, int itemType, int itemId) {
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 1);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_TARGET_ID", bookId);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        intent.putExtra("KEY_BOOK_TYPE", BookTypes.isBook(itemType) ? toStatBookType(itemId) : itemId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_SHARE_ID", shareId);
        startStatisticService(intent);
    }

    /**
     * Stores the sync time in seconds; syncStatistics measures its 3600-second window from this
     * value.
     */
    public static void markSyncTime() {
        AppSettings.setLastSyncTime(System.currentTimeMillis() / 1000);
    }

    /**
     * Only the ids, index and serial are guarded. bookType is mapped through toStatBookType, so an
     * unknown type is sent as -1, while itemType and tct pass through unchecked.
     */
    public static void logBookView(boolean isOpen, int bookId, int companyId, int index, long serial, boolean isBuy, int bookType, int itemType, int tct) {
        if (bookId < 0 || companyId < 0 || index < 0 || serial < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 6);
        intent.putExtra("KEY_IS_BUY", isBuy);
        intent.putExtra("KEY_IS_OPEN", isOpen);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        intent.putExtra("KEY_BOOK_TYPE", toStatBookType(bookType));
        intent.putExtra("KEY_TCT", tct);
        startStatisticService(intent);
    }

    public static void logPageRead(int bookId, int companyId, int index, long serial, boolean isBuy, int pageCount, int readType, String chapterTitle) {
        if (bookId < 0 || companyId < 0 || index < 0 || serial < 0) {
            return;
        }
        // Buckets reading progress into tenths from 1 to 10, using float division. For example,
        // index 45 of 100 pages gives floor(4.5)+1 = 5, and index 100 of 100 gives 11.
        double percent = Math.floor(index * 1.0f / pageCount * 10) + 1;
        // The clamp keeps the last page, where index equals pageCount, in bucket 10 instead of 11.
        if (percent > 10) {
            percent = 10;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 5);
        intent.putExtra("KEY_IS_BUY", isBuy);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_SECTION_NAME", chapterTitle);
        intent.putExtra("KEY_TYPE", readType);
        intent.putExtra("KEY_PAGE_PERCENT", percent);
        startStatisticService(intent);
    }

    /**
     * The item type goes under KEY_TYPE here, not KEY_ITEM_TYPE, and a negative item type drops
     * the event.
     */
    public static void logTargetOpen(int targetId, int companyId, int itemType) {
        if (targetId < 0 || companyId < 0 || itemType < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 8);
        intent.putExtra("KEY_TARGET_ID", targetId);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_TYPE", itemType);
        startStatisticService(intent);
    }

    /**
     * Same guard as logTargetOpen. bookType and tct are not checked, so an unmapped book type is
     * sent as -1.
     */
    public static void logTargetBrowse(int targetId, int companyId, int itemType, int bookType, int tct) {
        if (targetId < 0 || companyId < 0 || itemType < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 7);
        intent.putExtra("KEY_TARGET_ID", targetId);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_TYPE", itemType);
        intent.putExtra("KEY_BOOK_TYPE", toStatBookType(bookType));
        intent.putExtra("KEY_TCT", tct);
        startStatisticService(intent);
    }

    /**
     * Carries the same keys as logWakeTime, and only the flag, 9 here and 10 there, separates the
     * two; a negative time drops the event.
     */
    public static void logSleepTime(boolean wake, long time) {
        if (time < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 9);
        intent.putExtra("KEY_WAKE", wake);
        intent.putExtra("KEY_TIME", time);
        startStatisticService(intent);
    }

    public static void logWakeTime(boolean wake, long time) {
        if (time < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 10);
        intent.putExtra("KEY_WAKE", wake);
        intent.putExtra("KEY_TIME", time);
        startStatisticService(intent);
    }

    /**
     * No values are guarded. Several arguments travel under keys named for other fields:
     * isFoucsSearch as KEY_IS_BUY, pageCount as KEY_ADV, sn as KEY_ADV_TYPE, op as
     * KEY_SEARCH_SCOPE and recordCount as KEY_PAGE_COUNT.
     */
    public static void logSearch(int companyId, int bookId, long bookViewSerial, boolean isFoucsSearch, String key, int pageCount, String sn, String op, int currentPage, int recordCount, int componentId) {
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 14);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bookViewSerial);
        intent.putExtra("KEY_IS_BUY", isFoucsSearch);
        intent.putExtra("KEY_KEY_WORD", key);
        intent.putExtra("KEY_ADV", pageCount);
        intent.putExtra("KEY_ADV_TYPE", sn);
        intent.putExtra("KEY_SEARCH_SCOPE", op);
        intent.putExtra("KEY_PAGE_NO", currentPage);
        intent.putExtra("KEY_PAGE_COUNT", recordCount);
        intent.putExtra("KEY_COMPONENT_ID", componentId);
        startStatisticService(intent);
    }

    /**
     * A negative action drops the event along with the usual id, index and serial checks, and the
     * flag is 0.
     */
    public static void logBookmark(int bookId, int companyId, int index, long serial, int action) {
        if (bookId < 0 || companyId < 0 || index < 0 || serial < 0 || action < 0) {
            return;
        }
        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 0);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", serial);
        intent.putExtra("KEY_PAGE_NO", index);
        intent.putExtra("KEY_BOOKMARK_ACTION", action);
        startStatisticService(intent);
    }

    public static void logFileDownload(int bookId, int companyId, int fileType, int mediaId, long fileSize, int actionType) {
        // A download of zero or negative size is dropped. fileType, mediaId and actionType are not
        // checked.
        if (bookId < 0 || companyId < 0 || fileSize <= 0) {
            return;
        }
        // Item type derived from the download action
        int itemType = -1;
        // Action types 0 and 1 become 1, 4 becomes 8, 11 and 13 pass through, and any other value
        // leaves -1; for example, actionType 4 gives itemType 8.
        switch (actionType) {
            case 0:
            case 1:
                itemType = 1;
                break;
            case 4:
                itemType = 8;
                break;
            case 11:
                itemType = 11;
                break;
            case 13:
                itemType = 13;
                break;
            default:
                break;
        }
        // Flow log type derived from the file type
        int logType;
        // For example, fileType 20 gives logType 1, fileType 23 gives 2, and a type not listed,
        // such as 6, falls to 3.
        switch (fileType) {
            case 5:
            case 8:
            case 19:
            case 22:
            case 23:
            case 25:
                logType = 2;
                break;
            case 7:
            case 20:
            case 21:
                logType = 1;
                break;
            default:
                logType = 3;
                break;
        }

        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 11);
        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_FILE_TYPE", fileType);
        intent.putExtra("KEY_FILE_SIZE", fileSize);
        intent.putExtra("KEY_MEDIA_ID", mediaId);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        intent.putExtra("KEY_FLOW_LOG_TYPE", logType);
        startStatisticService(intent);
    }

    /**
     * localBook wins whenever it is non-null. When both books are null nothing is recorded, and
     * the insert runs on the calling thread, which StatisticTask wraps in a Runnable.
     */
    public static void recordPageView(Book book, String type, String source, Book localBook) {
        Book targetBook;
        if (localBook != null) {
            targetBook = localBook;
        } else {
            targetBook = book;
        }

        if (null == targetBook) return;

        // tct, the company, the type and the id all come from the same chosen book, never mixed
        // between the two.
        int tct = targetBook.getTct();

        // The record reads sessionId, so it belongs to whichever session syncStatistics last made;
        // the timestamp is in seconds, and the ids are turned into strings.
        BookStudyRecord record = new BookStudyRecord(
                BaseApplication.instance.appInfo.sessionId,
                BaseApplication.instance.userInfo.userId,
                BaseApplication.instance.userInfo.userType,
                BaseApplication.instance.appInfo.appId,
                System.currentTimeMillis() / 1000,
                String.valueOf(targetBook.companyId),
                String.valueOf(toStatBookType(targetBook.bookType)),
                String.valueOf(targetBook.id),
                type,
                source,
                tct);

        // Page views go to the behavior DAO, while content views go to the exam DAO below.
        StatisticDatabase.getInstance(BaseApplication.instance).getBehaviorDao().insert(record);
    }

    /**
     * Both item and book are required. The book type comes from book.type here, and logType is 2
     * for paid items and 1 otherwise.
     */
    public static void recordContentView(Book book, MediaItem2 item, String act, String location) {
        if (item == null || book == null) return;

        int logType = item.isPaid() ? 2 : 1;
        // parse() is called before any getter is read, in the same order that logContentEvent
        // keeps.
        ContentInfo contentInfo = new ContentInfo(item);
        contentInfo.parse();

        ContentViewRecord record = new ContentViewRecord(
                BaseApplication.instance.appInfo.sessionId,
                BaseApplication.instance.userInfo.userId,
                BaseApplication.instance.userInfo.userType,
                BaseApplication.instance.appInfo.appId,
                System.currentTimeMillis() / 1000,
                String.valueOf(book.companyId),
                String.valueOf(toStatBookType(book.type)),
                String.valueOf(book.id),
                act,
                contentInfo.getContentType(),
                String.valueOf(item.id),
                contentInfo.getSubType(),
                contentInfo.getSubId(),
                location,
                logType
        );

        // Written synchronously through the exam DAO on the caller's thread.
        StatisticDatabase.getInstance(BaseApplication.instance).getExamDao().insert(record);
    }

    /**
     * Unlike the other intent events, company, book and type are put as String extras here, so
     * KEY_COMPANY_ID and KEY_BOOK_ID arrive as strings for this flag only. KEY_TYPE carries the
     * mapped book type rather than an item type.
     */
    public static void logContentEvent(MediaItem2 item, Book book) {
        if (item == null || book == null) return;

        Intent intent = newStatisticIntent();
        intent.putExtra("KEY_FLAG", 13);

        String companyId = String.valueOf(book.companyId);
        String bookId = String.valueOf(book.id);
        String bookType = String.valueOf(toStatBookType(book.type));

        String contentId = String.valueOf(item.id);
        ContentInfo contentInfo = new ContentInfo(item);
        contentInfo.parse();
        String contentType = contentInfo.getContentType();
        String contentSubType = contentInfo.getSubType();
        String contentSubId = contentInfo.getSubId();

        // cai is stringified like the ids, while tct stays an int extra.
        String cai = String.valueOf(item.cai);
        int tct = book.getTct();

        intent.putExtra("KEY_COMPANY_ID", companyId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_TYPE", bookType);

        intent.putExtra("KEY_CONTENT_TYPE", contentType);
        intent.putExtra("KEY_CONTENT_ID", contentId);
        intent.putExtra("KEY_SUB_ID", contentSubId);
        intent.putExtra("KEY_SUB_TYPE", contentSubType);

        intent.putExtra("KEY_CAI", cai);
        intent.putExtra("KEY_TCT", tct);

        startStatisticService(intent);
    }

    /**
     * Every intent-based logger ends here, starting the service from the application instance
     * rather than from an Activity.
     */
    private static void startStatisticService(Intent intent) {
        BaseApplication.instance.startService(intent);
    }

    /**
     * The Intent is explicit, targeting StatisticIntentService with the application as its
     * context, and each call returns a fresh Intent, so extras never carry over between events.
     */
    private static Intent newStatisticIntent() {
        return new Intent(BaseApplication.instance, StatisticIntentService.class);
    }
}
