/*
 * Keeps each user's learning-progress records in the local RecordDatabase and turns them into
 * progress figures for the UI. There are two kinds of rows. MaterialRecord rows go through the
 * stat-config DAO and hold a page or playback position, a total and a completion flag. MediaRecord
 * rows go through the material-record DAO and hold a book's media counts. The update methods reuse
 * the MaterialRecord cached on the Book or MediaItem2, or else create, insert and cache a new one;
 * writes are followed by RecordIntentService.startRecord with an isNew flag, and progress readers
 * divide stored position by stored total, giving -1 when nothing applies.
 */
package com.bravano.vvportal.record;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.model.IntPair;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ItemGroup;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.playlist.PlaylistItem;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.statistic.StatisticIntentService;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.util.BookTypes;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecordHelper {

    // 根据章节ids计算记录库中对应的记录ID
    public static int checkUpdateState(List<ClassroomInfo> classroomInfoList) {
        // Book ids are collected from every item group of every classroom in list order,
        // duplicates kept. An empty input list, or classrooms without groups, ends in
        // fetchRecordIds returning Integer.MIN_VALUE.
        List<Integer> bookIdList = new ArrayList<>();
        for (ClassroomInfo classroomInfo: classroomInfoList) {
            for (ItemGroup itemGroup : classroomInfo.itemGroups) {
                bookIdList.add(itemGroup.bookId);
            }
        }
        return fetchRecordIds(bookIdList);
    }

    // 展示record进度文字部分
    public static long showProgressText(double progress, TextView mTvCourseProgress) {
        // percent stays 0 for the empty-text case, so callers get 0 whenever no progress is shown.
        long percent = 0;

        // Progress above 1 is clamped so over-counted records still show as finished, not as more
        // than 100%.
        if (progress > 1) {
            progress = 1;
        }

        if (progress <= 0) {
            ViewUtils.setText(mTvCourseProgress, "");
        } else if (progress == 1) {
            percent = 100;
            mTvCourseProgress.setText(BaseApplication.instance.getString(R.string.courseRecordFinish));
        } else {
            progress *= 100;
            // Any non-zero progress is shown as at least 1%. For example, 0.004 becomes 0.4, which
            // is raised to 1, while 0.456 becomes 45.6, which rounds to 46.
            percent = Math.round(progress < 1 ? 1 : progress);
            mTvCourseProgress.setText(BaseApplication.instance.getString(R.string.courseRecord, percent));
        }

        return percent;
    }

    // 批量获取章节记录
    public static List<MediaRecord> getBookRecords(Set<Integer> bookIdList) {
        // Every DAO query in this class is scoped to the logged-in user's id from
        // BaseApplication.instance.userInfo.
        return RecordDatabase.getInstance(BaseApplication.instance).getMaterialRecordDao().getRecordsByBookIdSet(
                BaseApplication.instance.userInfo.userId,
                bookIdList);
    }

    // 根据ID获取当前书的record
    public static MaterialRecord getPageRecord(int bookId, int bookType) {
        return RecordDatabase.getInstance(BaseApplication.instance).getStatConfigDao().getRecord(
                BaseApplication.instance.userInfo.userId,
                bookId, bookType);
    }

    // 根据ID获取当前书的页记录
    public static MediaRecord getBookRecord(int bookId) {
        return RecordDatabase.getInstance(BaseApplication.instance).getMaterialRecordDao().getLatestRecord(
                BaseApplication.instance.userInfo.userId,
                bookId);
    }
    // 根据ID获取当前书的record进度
    public static double getBookProgress(Book bookItem) {
        return getRecordProgress(bookItem.bookId, bookItem.bookType);
    }

    // 根据ID获取当前书的record进度
    public static double getRecordProgress(int bookId, int bookType) {
        // -1 is the result for book types that match neither branch below, and it is kept when
        // calcPageProgress finds no record.
        double progress = -1;

        MaterialRecord record = null;

        if (BookTypes.isWholePageBook(bookType) || BookTypes.isPageBook(bookType)) {
            // The page record is looked up with -1 as the type argument, not with the bookType
            // passed in; the real bookType is only used by calcPageProgress.
            record = getPageRecord(bookId, -1);
            progress = calcPageProgress(bookType, record);
        } else if (BookTypes.isPictureBook(bookType) || BookTypes.isMediaBook(bookType)
                || BookTypes.isSingleMediaBook(bookType)) {
            // For picture, media and single-media books, the stored material position returned by
            // the DAO is used directly as the progress value, with no division.
            progress = RecordDatabase.getInstance(BaseApplication.instance).getStatConfigDao().getMaterialPosition(
                    BaseApplication.instance.userInfo.userId,
                    bookId);
        }

        return progress;
    }

    // 计算页码学习record比例
    public static double calcPageProgress(int bookType, MaterialRecord record) {
        // A null record yields -1, which showProgressText treats like zero progress and shows as
        // empty text.
        double progress = -1.0f;

        if (record != null) {
            double page = record.materialPosition;

            // For whole-page books the stored position is taken as pages done and divided by the
            // total as it is. Other page books treat the position as the current 1-based page and
            // add the part of it that is done.
            if (!BookTypes.isWholePageBook(bookType)) {
                if (page < 1) {     //第一页直接返回完成度
                    return record.materialSubPosition;
                } else {
                    // Example: position 3, sub-position 0.5 and mediaDuration 10 give (3 - 1 +
                    // 0.5) / 10 = 0.25.
                    page = page - 1 + record.materialSubPosition;   //减1加完成度
                }
            }

            progress = page / record.mediaDuration;
        }
        return progress;
    }

    /**
     * Counts this user's stat-config records for a book. syncBookRecord uses it to decide whether
     * the book's records are new.
     */
    public static int countPageRecords(int bookId) {
        return RecordDatabase.getInstance(BaseApplication.instance).getStatConfigDao().countRecords(
                BaseApplication.instance.userInfo.userId, bookId);
    }

    /**
     * 通过访问 API 获取服务端的record记录
     *
     * @param listBookId 书籍ids
     */
    @SuppressLint("CheckResult")
    static private int fetchRecordIds(List<Integer> listBookId) {
        // A one-element array lets the lambda below write a result that this method can then read.
        // Integer.MIN_VALUE means no parsed result.
        final int[] totalProgress = new int[] {Integer.MIN_VALUE};

        if (!listBookId.isEmpty()) {
            // Statistics session data is loaded before its token is read for the request.
            BaseApplication.loadStatisticsIfNeeded();
            String token = BaseApplication.instance.sessionStatB.token;
            StringBuilder bookIds = new StringBuilder();
            for (Integer item : listBookId) {
                bookIds.append(item).append(",");
            }
            //IDs 长度去掉结尾处的 ","
            bookIds.deleteCharAt(bookIds.length() - 1);
            NetworkUtils.requestRecords(
                            token,
                            bookIds.toString(),
                            String.valueOf(BaseApplication.instance.userInfo.userId))
                    .subscribe((r, t) -> {
                        // A null response leaves the MIN_VALUE marker. Only the first element of
                        // the parsed pair is kept, cast to Integer.
                        if (r != null) {
                            totalProgress[0] = (Integer) ActionLogger.parseRecords(r, listBookId).first;
                        }
                    });

        }
        // The value is read as soon as subscribe returns. It holds the parsed result only if the
        // callback has already run by then, and otherwise it is Integer.MIN_VALUE.
        return totalProgress[0];
    }

    /**
     * Narrower count than countPageRecords: it also filters by a sub id, which scheduleMediaSync
     * fills with the lesson id.
     */
    private static int getRecordCount(int bookId, int subId) {
        return RecordDatabase.getInstance(BaseApplication.instance).getStatConfigDao().countRecords(
                BaseApplication.instance.userInfo.userId,
                bookId, subId);
    }

    /**
     * Builds a MaterialRecord for a media lesson without storing it, unlike createPageRecord,
     * which inserts as well. Sub-position is -1 and upload status 0.
     */
    public static MaterialRecord newMediaRecord(Book book, MediaItem2 mediaInfo, int currentPosition, int duration) {
        int recordType  = getRecordType(book);
        // A lesson counts as done only when the position equals the duration exactly. A position
        // one short of the end is not done here.
        int done = currentPosition == duration ? 1 : 0;

        return new MaterialRecord(
                BaseApplication.instance.userInfo.userId,                   //用户ID
                book.bookId,                                                //项目ID
                book.bookCatalogId,                                         //分类ID
                book.bookType,                                              //资源类型
                recordType,                                                 //知识库类型：目录，课目，ICDL等
                mediaInfo.lessonId,                                         //记录所属节ID
                mediaInfo.lessonIndex,                                      //节索引
                mediaInfo.lessonType,                                       //节类型
                currentPosition,                                            //课本、媒体播放页码
                -1,                                                         //页面完成度
                duration,                                                   //媒体记录时长
                done,                                                       //是否完成
                0,                                                          //是否上传完成
                System.currentTimeMillis() / 1000);                         //记录时间
    }

    /**
     * Builds a MediaRecord in memory only, with upload flag 0 and a timestamp in seconds. The
     * caller is left to store it, for example through saveBookRecordAsync.
     */
    public static MediaRecord newBookRecord(Book book, int bookMediaId, int bookMediaType, int fileGroupId, int duration, int mediaType) {
        int recordType = getRecordType(book);
        return new MediaRecord(BaseApplication.instance.userInfo.userId,
                book.bookId, book.bookCatalogId, book.bookType, recordType,
                bookMediaId, bookMediaType, fileGroupId, mediaType, duration,
                0, System.currentTimeMillis() / 1000);
    }

    /**
     * Creates a MediaRecord stamped with the current user and time in seconds, and stores it
     * straight away through the material-record DAO.
     */
    private static void insertBookRecord(int bookId, int catalogId, int bookType, int recordType,
                                  int mediaPosition, int mediaSubPosition, int lessonId, int lessonIndex,
                                  int mediaCount, int uploaded) {
        MediaRecord record = new MediaRecord(
                BaseApplication.instance.userInfo.userId,
                bookId, catalogId, bookType, recordType,
                mediaPosition, mediaSubPosition, lessonId, lessonIndex, mediaCount, uploaded,
                System.currentTimeMillis() / 1000);
        RecordDatabase.getInstance(BaseApplication.instance).getMaterialRecordDao().insert(record);
    }

    public static void syncBookRecord(Book book) {
        // The count and service start run on an RxJava io thread so the database read stays off
        // the caller's thread. Errors go to LogFiles.logError.
        Completable.create(emitter -> {
                    // isNew is true only when the book has no stored page records yet.
                    boolean isNew = countPageRecords(book.bookId) == 0;
                    RecordIntentService.startRecord(book.bookId, book.bookType, isNew);
                }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogFiles::logError);
    }

    public static void runRecordUpdates(Course course, Book book, MediaItem2 mediaInfo) {
        // The single executor runs these three steps in order, and in sequence with
        // saveBookRecordAsync and saveBookAndMedia. The sync is started after both writes, so the
        // record count it takes includes them.
        BaseApplication.instance.singleExecutor.execute(() -> {
            bookCreateMedia(book, mediaInfo);           //补齐bookMediaRecord数据
            createPageRecordFromBook(book, mediaInfo, course);      //写入资源 Record
            scheduleMediaSync(book, mediaInfo);          //同步Record到服务器
        });
    }


    /** Records the play of a lesson: its media and resource records, then a sync. */
    public static void recordPlay(Course course, Book book, MediaItem2 item) {
        if (item != null) {
            runRecordUpdates(course, book, item);
        }
    }

    /**
     * static synchronized locks on the class, so concurrent calls from player callbacks cannot
     * both find a null record and create two.
     */
    public static synchronized void updateMediaRecord(Book book, MediaItem2 mediaInfo, int currentPosition, boolean isComplete) {
        if (mediaInfo.materialRecord != null) {
            // When completion is signalled, the position is forced to the full duration, so
            // saveRecord's position-equals-total check sets the finished flag.
            mediaInfo.materialRecord.materialPosition = isComplete ? mediaInfo.duration : currentPosition;
            mediaInfo.materialRecord.mediaDuration =  mediaInfo.duration;
            saveRecord(mediaInfo.materialRecord);
        } else {
            int recordType = getRecordType(book);
            // Only the new-record path derives done, and it uses the raw position. A completion
            // signal with a short position still creates an unfinished record.
            int done = currentPosition == mediaInfo.duration ? 1 : 0;

            mediaInfo.materialRecord = createPageRecord(
                    book.bookId,                        //项目ID
                    book.bookCatalogId,                 //分类ID
                    book.bookType,                      //资源类型
                    recordType,                         //知识库类型：目录，课目，ICDL等
                    mediaInfo.lessonId,                 //记录所属节ID
                    mediaInfo.lessonIndex,              //节索引
                    mediaInfo.lessonType,               //节类型
                    currentPosition,                    //课本、媒体播放页码
                    -1,                                 //页面完成度
                    mediaInfo.duration,                 //媒体记录时长
                    done                                //是否完成
            );
        }
    }

    public static void saveLessonProgress(Book book, MediaItem2 mediaInfo, int currentPosition, int duration, int pageProgress) {
        // The existing record gets the page progress as its sub-position and then goes through
        // saveRecord, which resets its upload status and rechecks completion.
        if (mediaInfo.materialRecord != null) {
            mediaInfo.materialRecord.materialPosition = currentPosition;
            mediaInfo.materialRecord.materialSubPosition = pageProgress;
            mediaInfo.materialRecord.mediaDuration = duration;
            saveRecord(mediaInfo.materialRecord);
        } else {
            int recordType = getRecordType(book);
            int done = currentPosition == duration ? 1 : 0;

            // 新建记录时不写入页面完成度
            mediaInfo.materialRecord = createPageRecord(
                    book.bookId,                        //项目ID
                    book.bookCatalogId,                 //分类ID
                    book.bookType,                      //资源类型
                    recordType,                         //知识库类型：目录，课目，ICDL等
                    mediaInfo.lessonId,                 //记录所属节ID
                    mediaInfo.lessonIndex,              //节索引
                    mediaInfo.lessonType,               //节类型
                    currentPosition,                    //课本、媒体播放页码
                    -1,                                 //页面完成度
                    duration,                           //媒体记录时长
                    done                                //是否完成
            );
        }
    }

    /**
     * Ensures the lesson has a MaterialRecord before the media row and sync that runRecordUpdates
     * runs next. The placeholder has position 1 and total 1 and is marked done, and an existing
     * record is left untouched.
     */
    private static void bookCreateMedia(Book book, MediaItem2 mediaInfo) {
        if (mediaInfo.materialRecord == null) {
            int recordType = getRecordType(book);//知识库类型：目录，课目，ICDL等
            mediaInfo.materialRecord = createPageRecord(
                    book.bookId,                                    //项目ID
                    book.bookCatalogId,                             //分类ID
                    book.bookType,                                  //资源类型
                    recordType,                                     //知识库类型：目录，课目，ICDL等
                    mediaInfo.lessonId,                              //记录所属节ID
                    mediaInfo.lessonIndex,                           //节索引
                    mediaInfo.lessonType,                            //节类型
                    1L,                                             //多媒体播放页码
                    -1.0,                                           //页面完成度
                    1L,                                             //多媒体时长
                    1                                               //是否完成
            );
        }
    }

    public static void createPageRecordFromBook(Book book, MediaItem2 mediaInfo, Course course) {
        // mediaSum becomes the media count stored on the MediaRecord. The choice depends on the
        // book type and on whether a course was given.
        int recordType = getRecordType(book);							        //知识库类型：目录，课目，ICDL等
        int mediaSum;

        if (BookTypes.isSingleMediaBook(book.bookType)) {
            mediaSum = book.mediaItems.size();
        } else if (BookTypes.isPictureBook(book.bookType)) {
            // 判断是否 App 合集
            if (book.isClassroomGroup() && course != null) {
                // For a classroom-group picture book, the course's playlist is the full set, so
                // its size is used instead of the book's own items.
                mediaSum = course.mediaItems.size();
            } else {
                // 如果儿童绘本自己找不到播放列表，就去交互课本找一下
                mediaSum = book.mediaItems.size();
                // Example: a picture book with 0 own media items and a course of 6 gets mediaSum
                // 6. With no course it stays 0.
                if (mediaSum == 0 && course != null) {
                    mediaSum = course.mediaItems.size();
                }
            }
        } else {
            if (course != null) {
                mediaSum = course.mediaItems.size();
            } else {
                mediaSum = book.mediaItems.size();
            }
        }

        int mediaId;
        int lessonIndex;

        // Only statistic books carry a media position and sub-position. mediaInfo.mediaItem is
        // read only on this branch, and others store -1 for both.
        if (book.isStatisticBook()) {
            mediaId = mediaInfo.mediaItem.mediaPosition;
            lessonIndex = mediaInfo.mediaItem.mediaSubPosition;
        } else {
            mediaId = -1;
            lessonIndex = -1;
        }

        insertBookRecord(
                book.bookId,
                book.bookCatalogId,
                book.bookType,
                recordType,
                mediaId,
                lessonIndex,
                mediaInfo.lessonId,
                mediaInfo.lessonIndex,
                mediaSum,
                0);
    }

    public static void scheduleMediaSync(Book book, MediaItem2 mediaInfo) {
        Completable.create(emitter -> {
                    // isNew is true when this lesson has no stat-config record yet. Called from
                    // runRecordUpdates, that count is taken after bookCreateMedia has made sure a
                    // record is there.
                    boolean isNew = getRecordCount(book.bookId, mediaInfo.lessonId) == 0;
                    RecordIntentService.startRecord(book.bookId, book.bookType, isNew);
                }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogFiles::logError);
    }

    public static void updatePageRecord(Book book, int currentPage, float pageEndTime, int totalPageCount) {
        // An existing cached record is updated in place and saved. This path writes no
        // MediaRecord, which is added only the first time a book record is created.
        if (book.materialRecord != null) {
            book.materialRecord.materialPosition = currentPage;
            book.materialRecord.materialSubPosition = pageEndTime;
            book.materialRecord.mediaDuration = totalPageCount;
            saveRecord(book.materialRecord);
        } else {
            // Both conditions must hold. Example: page 20 of 20 with pageEndTime 100 is done, but
            // page 20 at 99.5 is not.
            int done = currentPage == totalPageCount && pageEndTime == 100 ? 1 : 0;
            book.materialRecord = createPageRecord(
                    book.bookId,            //项目ID
                    book.bookCatalogId,     //分类ID
                    book.bookType,          //资源类型
                    -1,                     //知识库类型：目录，课目，ICDL等
                    -1,                     //记录所属节ID
                    -1,                     //节索引
                    -1,                     //节类型
                    currentPage,            //课本页码
                    pageEndTime,            //页面完成度
                    totalPageCount,         //课本总页数
                    done                    //是否完成
            );

            // Paired resource row with -1 placeholders. Its upload flag is 1, unlike the 0 used by
            // createPageRecordFromBook.
            insertBookRecord(
                    book.bookId,            //资源ID
                    book.bookCatalogId,     //分类ID
                    book.bookType,          //资源类型
                    -1,                     //知识库记录类型
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    1);
        }
    }

    public static void updateBookRecord(final ViewerState task) {
        // Runs on the general thread pool, not the single executor, so it is not ordered with
        // runRecordUpdates or saveBookAndMedia.
        BaseApplication.instance.threadPool.execute(() -> syncProgressTask(task));
    }

    public static void syncProgressTask(ViewerState task) {
        // done is used only when a new record is created below. Existing records get their
        // finished flag from saveRecord's own position-equals-total check.
        int done = task.currentPage == task.totalPages ? 1 : 0;
        // When BookActivity's static current media and book are both set, the viewer's page count
        // is stored on that media lesson's record. Otherwise it goes to the book's own record.
        if (BookActivity.currentMediaInfo != null && BookActivity.currentBookInfo != null) {
            if (BookActivity.currentMediaInfo.materialRecord != null) {
                BookActivity.currentMediaInfo.materialRecord.materialPosition = task.currentPage;
                BookActivity.currentMediaInfo.materialRecord.mediaDuration = task.totalPages;
                saveRecord(BookActivity.currentMediaInfo.materialRecord);
            } else {
                //创建音频或视频课件记录
                int recordType = getRecordType(BookActivity.currentBookInfo);
                BookActivity.currentMediaInfo.materialRecord = createPageRecord(
                        BookActivity.currentBookInfo.bookId,
                        BookActivity.currentBookInfo.bookCatalogId,
                        BookActivity.currentBookInfo.bookType,
                        recordType,
                        BookActivity.currentMediaInfo.lessonId,
                        BookActivity.currentMediaInfo.lessonIndex,
                        BookActivity.currentMediaInfo.lessonType,
                        task.currentPage,
                        -1,
                        task.totalPages,
                        done);
            }
        } else {
            // Book-level path: the record is cached on task.book, so later pages update the same
            // object instead of inserting new ones.
            if (task.book.materialRecord != null) {
                task.book.materialRecord.materialPosition = task.currentPage;
                task.book.materialRecord.mediaDuration = task.totalPages;
                saveRecord(task.book.materialRecord);
            } else {
                //创建课本Record
                task.book.materialRecord = createPageRecord(
                        task.book.bookId,
                        task.book.bookCatalogId,
                        task.book.bookType,
                        -1,
                        -1,
                        -1,
                        -1,
                        task.currentPage,
                        -1,
                        task.totalPages,
                        done);

                //创建资源 Record
                insertBookRecord(
                        task.book.bookId,
                        task.book.bookCatalogId,
                        task.book.bookType,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        1);
            }
        }
    }

    public static void syncMediaRecord(MediaPlayInfo playInfo) {
        boolean isNew;
        // The dirty flag is used up here: the first call after it was set reports isNew as true
        // and clears it, and later calls report false until it is set again.
        if (playInfo.dirty) {
            playInfo.dirty = false;
            isNew = true;
        } else {
            isNew = false;
        }
        RecordIntentService.startRecord(playInfo.bookId, playInfo.bookType, isNew);
    }

    public static void startRecordSession(MaterialRecordHolder recordHolder) {
        boolean isNew;
        // Same consume-once rule as syncMediaRecord, applied to a MaterialRecordHolder. Repeated
        // calls start the record service but only the first reports a new record.
        if (recordHolder.dirty) {
            recordHolder.dirty = false;
            isNew = true;
        } else {
            isNew = false;
        }
        RecordIntentService.startRecord(recordHolder.bookId, recordHolder.bookType, isNew);
    }

    public static void saveRecord(final MaterialRecord record) {

        // A null record is ignored, which lets callers pass a cached field that was never created.
        if (record == null) {
            return;
        }

        // The timestamp is in whole seconds, the unit used by every record created in this class.
        record.sysTime = System.currentTimeMillis() / 1000;
        // 重置上传标记，等待重新上传
        record.sendStatus = 0;

        // fileSize acts as the finished flag here. Once it is 1 it is never recomputed, so a
        // finished record stays finished when the user goes back.
        if (record.fileSize != 1) {
            if (BookTypes.isPictureBook(record.bookType) &&
                record.lessonType == 18) {
                // Picture-book lessons of type 18 count as finished one step before the end.
                // Example: mediaDuration 10 and position 9 set the flag to 1, where other types
                // need position 10.
                record.fileSize = record.materialPosition == record.mediaDuration - 1 ? 1 : 0;
            } else {
                record.fileSize = record.materialPosition == record.mediaDuration ? 1 : 0;
            }
        }

        RecordDatabase.getInstance(BaseApplication.instance)
                .getStatConfigDao().insert(record);
    }


    /**
     * Unlike newMediaRecord, this both builds and inserts the record, then returns it. Callers
     * cache the returned object so later saves go through saveRecord on that same instance.
     */
    private static MaterialRecord createPageRecord(int bookId,
                                            int catalogId,
                                            int bookType,
                                            int recordType,
                                            int lessonId,
                                            int lessonIndex,
                                            int lessonType,
                                            long currentPage,
                                            double pageEndTime,
                                            long totalPageCount,
                                            int done) {

        MaterialRecord record = new MaterialRecord(
                BaseApplication.instance.userInfo.userId,   //用户ID
                bookId,                                     //项目ID
                catalogId,                                  //分类ID
                bookType,                                   //资源类型
                recordType,                                 //知识库类型：目录，课目，ICDL等
                lessonId,                                     //记录所属节ID
                lessonIndex,                                  //节索引
                lessonType,                                   //节类型
                currentPage,                                //课本、媒体播放页码
                pageEndTime,                                //页面完成度
                totalPageCount,                             //媒体记录时长
                done,                                       //是否完成
                0,                                          //是否上传完成
                System.currentTimeMillis() / 1000           //记录时间
        );

        // The insert happens on whatever thread calls this, so callers are expected to be off the
        // UI thread.
        RecordDatabase.getInstance(BaseApplication.instance).getStatConfigDao().insert(record);

        return record;
    }

    public static void saveBookRecordAsync(final MediaRecord record) {
        // Queued on the single executor so it keeps its order with runRecordUpdates and
        // saveBookAndMedia.
        BaseApplication.instance.singleExecutor.execute(() ->
                resetBookRecord(record)
        );
    }

    public static void saveBookAndMedia(final MediaRecord record, Book book, MediaItem2 mediaInfo) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            // The reset write comes before the sync so the service sees the row marked as not
            // uploaded.
            resetBookRecord(record);
            scheduleMediaSync(book, mediaInfo);
        });
    }

    /**
     * 重置记录
     * 方式是：将已上传设置为0，使得服务定时服务重新上传
     */
    public static void resetBookRecord(MediaRecord record) {
        // A null record is skipped, and the sync in saveBookAndMedia is still scheduled.
        if (record != null) {
            record.uploaded = 0;
            RecordDatabase.getInstance(BaseApplication.instance).getMaterialRecordDao().insert(record);
        }
    }

    public static boolean isGroupFinished(MediaItem item) {
        // Stays false for an empty child list, so a group with no children never counts as
        // finished.
        boolean groupFinished = false;

        int count = 0;

        for (PlaylistItem di : item.children) {
            count++;

            // Only the first four children are checked. A fifth child with no progress does not
            // stop the group from finishing.
            if (count > 4) {//超过4的忽略
                break;
            }

            // Each child must be a MediaItem; the cast throws ClassCastException for any other
            // PlaylistItem.
            MediaItem2 mediaItem2 = ((MediaItem) di).media;

            if (mediaItem2 != null) {
                // Any checked lesson without a record, or with the finished flag still 0, ends the
                // check early with false.
                if (mediaItem2.materialRecord == null || mediaItem2.materialRecord.fileSize == 0) {
                    return false;
                }
            }

            // Reached for children whose media is null as well, so a group whose first four
            // children all lack media counts as finished.
            groupFinished = true;
        }

        return groupFinished;
    }

    public static void updateGroupProgress(MediaItem item, boolean justCompleted) {
        // Sum of the per-lesson fractions, later divided by the number of lessons taken into
        // account.
        double progressSum = 0.0f;
        int readyCount = 0;

        int count = 0;
        for (PlaylistItem di : item.children) {
            count++;

            if (count > 4) {  //超过4个学习文件忽略
                break;
            }

            MediaItem2 mediaItem2 = ((MediaItem) di).media;

            if (mediaItem2 == null) {
                continue;
            }

            // Right after a completion, only lessons whose last page is included are averaged;
            // others neither add to the sum nor to the count.
            if (justCompleted && !mediaItem2.isLastPageIncluded()) {
                continue;
            }

            readyCount++;
            progressSum = sumMediaProgress(progressSum, mediaItem2);
        }

        // Dividing only when the sum is non-zero also avoids 0/0 when no lesson was counted.
        // Example: two lessons at 0.5 and 1.0 give 1.5 / 2 = 0.75.
        if (progressSum != 0) {
            progressSum /= readyCount;
        }

        item.progress = progressSum;
    }

    private static double sumMediaProgress(double payProgress, MediaItem2 mediaItem2) {
        double progress = 0;

        if (mediaItem2.materialRecord != null) {
            // When the last page is included, the 0-based position is shifted by one so the final
            // page reaches 1.0. Example: position 4 of 5 gives 5 / 5 = 1.0.
            double page = mediaItem2.isLastPageIncluded() ? mediaItem2.materialRecord.materialPosition + 1.0 : mediaItem2.materialRecord.materialPosition;
            progress = page / mediaItem2.materialRecord.mediaDuration;
        }

        // A lesson without a record adds 0 but is still counted in updateGroupProgress's average,
        // which lowers it.
        payProgress += progress;

        return payProgress;
    }

    // 获取知识库记录类型：非统计书为-1，App 合集为2，其余为1
    public static int getRecordType(Book book) {
        int recordType;

        if (book.isStatisticBook()) {
            // The statistic pair is fetched once and cached on the book, so later calls skip the
            // query. Only the second element of the returned pair is kept.
            if (book.statPair == null) {
               book.statPair = (IntPair) StatisticIntentService.
                       queryBookAndContent(book.bookId).second;
            }
            recordType = book.isClassroomGroup() ? 2 : 1;
        } else {
            recordType = -1;
        }

        return recordType;
    }

    // 补齐分组的进度条
    public static void saveClassrooms(List<ClassroomInfo> ciList) {
        // Each group's progress is replaced with a database-derived value, -1 when its book type
        // has no progress rule, and this does one query per group.
        for (ClassroomInfo ci : ciList) {
            for (ItemGroup ig : ci.itemGroups) {
                ig.progress = getRecordProgress(ig.bookId, ig.bookType);
            }
        }
    }
}
