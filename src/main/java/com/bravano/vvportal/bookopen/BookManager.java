/*
 * Opens books and media from activities, records reading state and bookmarks, and tears down
 * per-book caches and downloads when a book closes. Opening branches on book type: micro-library
 * books are first loaded from the databases and then launched, course types post a TaskParams
 * event from a background lookup, and other types get a viewer intent, a playback event and an
 * activity start. Most database writes are queued on the application's singleExecutor; each such
 * task opens CourseDatabase before its try block and closes it in finally, even on failure. The
 * fields bookId, mediaId and bookType describe the open book: openBookActivity sets them, and
 * closeBookManager reads them to choose what to clean up and then resets them to -1.
 */
package com.bravano.vvportal.bookopen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.PageTurnHelper;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.database.dao.ClassroomAssetDao;
import com.bravano.vvportal.database.dao.ClassroomProgressDao;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.datacenter.page.PageLoader;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.epubx.activity.model.Bookmark;
import com.bravano.vvportal.epubx.activity.model.BookmarkPosition;
import com.bravano.vvportal.epubx.activity.note.EpubBookmark;
import com.bravano.vvportal.reader.engine.ReaderContent;
import com.bravano.vvportal.epubx.activity.note.PageNote;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.PageSize;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.multimedia.event.PlaybackEvent;
import com.bravano.vvportal.multimedia.event.PlaybackProgressEvent;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.data.page.entity.LoadItem;
import com.bravano.vvportal.reader.data.page.entity.LoadResult;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookManager {
    /**
     * Volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object.
     */
    private static volatile BookManager instance;

    private BookManager() {

    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static BookManager getInstance() {
        if (instance == null) {
            synchronized (BookManager.class) {
                if (instance == null) {
                    instance = new BookManager();
                }
            }
        }

        return instance;
    }

    /**
     * Stay at 0 until first set; closeBookManager skips all cleanup only when both bookId and
     * mediaId are -1, which it writes itself at the end.
     */
    private int bookId;
    private int mediaId;
    private int bookType;

    public void setCurrentBookIds(int bookId, int mediaId, int bookType) {
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.bookType = bookType;
    }

    /**
     * Draws every highlight rectangle straight onto the given bitmap and returns that same object,
     * so the bitmap must be mutable, as Canvas requires. Rectangles are in r's coordinate space
     * and are scaled to pixels by bitmap width divided by r's width; the same factor is used for
     * both axes. Example: a 1200-pixel-wide bitmap with r 600 wide gives a factor of 2.0, so a
     * left edge of 10.4 becomes 20.
     */
    public Bitmap drawHighlights(Bitmap bitmap, RectF r, HashMap<Integer, RectF> highlights, ArrayList<Integer> hlStatusList) {
        float rWith = r.width();

        double overflowFactor = bitmap.getWidth() / rWith;

        int hl_left = -1;
        int hl_top = -1;
        int hl_right = -1;
        int hl_bottom = -1;

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        Iterator iterator = highlights.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry pair = (Map.Entry) iterator.next();

            RectF hlRectF = (RectF) pair.getValue();

            // Keys listed in hlStatusList are drawn red and all others yellow; a null list draws
            // every highlight yellow.
            paint.setColor((hlStatusList != null && hlStatusList.contains(pair.getKey())) ? Color.RED : Color.YELLOW);
            // Must come after setColor, because setColor also replaces the alpha with the colour's
            // own opaque alpha; 138 of 255 lets the page show through.
            paint.setAlpha(138);

            // The int casts truncate toward zero, so edges can move by up to one pixel.
            hl_left = (int) (hlRectF.left * overflowFactor);
            hl_top = (int) (hlRectF.top * overflowFactor);
            hl_right = (int) (hlRectF.right * overflowFactor);
            hl_bottom = (int) (hlRectF.bottom * overflowFactor);
            canvas.drawRect(hl_left, hl_top, hl_right, hl_bottom, paint);
        }
        return bitmap;
    }

    /**
     * Returns null when no user is logged in, a 0 by 0 size when the loader finds nothing for the
     * page, and otherwise the loaded width and height.
     */
    public PageSize getPageSize(DbConnection dbConnection, int pageId) {
        PageSize pageSize = null;

        if (BaseApplication.instance.userInfo != null) {
            LoadResult metaResult = PageLoader.getInstance().loadPage(dbConnection, pageId, BaseApplication.instance.userInfo.userId);
            if (metaResult != null) {
                pageSize = new PageSize(metaResult.width, metaResult.height);
            } else {
                pageSize = new PageSize(0, 0);
            }
        }

        return pageSize;
    }

    public void clearTempCache() {
        // The directory is resolved on the calling thread; only the deletion is queued, so the
        // method returns before any file is gone.
        File fTempBook = FilePaths.getTempDir();

        BaseApplication.instance.singleExecutor.execute(() -> {
            try {
                FilePaths.deleteFile(fTempBook);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Deletes the whole directory for one book on the executor; failures are only printed.
     */
    public void clearBookCache(int bookId) {
        File fTempBook = FilePaths.getBookDir(bookId);

        BaseApplication.instance.singleExecutor.execute(() -> {
            try {
                FilePaths.deleteFile(fTempBook);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void resetBookProgress(int bookId, int type) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            // The connection is opened inside the queued task, so it belongs to the executor
            // thread, and the finally block releases it even when updateStatus throws.
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                BookDatabaseManager.getInstance().updateStatus(dbConnection, bookId, type);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    /**
     * Upserts a reading-progress record: it looks for an existing record matching the same
     * arguments and inserts when none is found, else updates it in place.
     */
    public void saveReadingProgress(int bookId, int itemId, float currentProgress, int bookType, boolean isClassroom, String lessonTitle, long bookUpdate) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                String recordId = BookDatabaseManager.getInstance().findRecordId(dbConnection, bookId, itemId, currentProgress, bookType, isClassroom);
                // A null and an empty record id are both treated as "no record", so either leads
                // to an insert.
                if (recordId == null || recordId.isEmpty()) {
                    BookDatabaseManager.getInstance().insertRecord(dbConnection, bookId, itemId, currentProgress, bookType, isClassroom, lessonTitle, bookUpdate);
                } else {
                    BookDatabaseManager.getInstance().updateRecord(dbConnection, bookId, itemId, currentProgress, bookType, isClassroom, lessonTitle, bookUpdate);
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    public void updateBookStatus(int bookId, int itemId, int status) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                // The item id goes in before the book id, the order updatePageStatus takes here.
                BookDatabaseManager.getInstance().updatePageStatus(dbConnection, itemId, bookId, status);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    public void recordBookAccess(int bookId, int typeCode, int bookType, int mediaId) {
        // The time is stored in whole seconds since the epoch, cast to int; resumeLastBook
        // compares it against the current time in the same unit.
        AppSettings.saveLastOpened(bookId, typeCode, (int) (System.currentTimeMillis() / 1000), bookType, mediaId);
    }

    /**
     * Micro-library types get MicroLibActivity with IS_PURE set to false; every other type goes to
     * ViewerLoadingActivity with no extra yet.
     */
    private Intent createBookIntent(Activity activity, int bookType) {
        Intent intent;
        if (BookTypes.isMicroLib(bookType)) {
            intent = new Intent(activity, MicroLibActivity.class);
            intent.putExtra("IS_PURE", false);
        } else {
            intent = new Intent(activity, ViewerLoadingActivity.class);
        }

        return intent;
    }

    /**
     * Reached from openBookFromDatabase inside its background task after the book record has
     * loaded. It marks the book for reload, records it as current with no media id, and builds the
     * micro-library extras before handing off to launchBookActivity with recording enabled.
     */
    private void openBookActivity(Activity activity, int bookId, int bookType, String cataTag, int mediaId, String mediaTag, String mediaName) {
        BaseApplication.setReloadState(bookId, true);
        setCurrentBookIds(bookId, -1, bookType);

        // The scene id is the launch time in seconds, sent as KEY_MICRO_LIB_BV.
        long sceneId = System.currentTimeMillis() / 1000;
        notifyPlaybackEvent(bookId, bookType);

        Intent intent = createBookIntent(activity, bookType);
        intent.putExtra("KEY_MICRO_LIB_BOOK_ID", bookId);
        intent.putExtra("KEY_MICRO_LIB_BV", sceneId);

        intent.putExtra("KEY_MICRO_LIB_BOOK_IDF", cataTag);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CID", mediaId);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CIDF", mediaTag);
        intent.putExtra("KEY_MICRO_LIB_BOOK_NAME", mediaName);

        // Clears any book or media info left in BookActivity by an earlier open so the viewer does
        // not show it for this book.
        setBookActivityData(null, null);
        launchBookActivity(activity, intent, bookId, bookType, true, mediaId, mediaTag, cataTag);
    }

    /**
     * Writes static fields on BookActivity that outlive any one activity; passing nulls clears
     * them.
     */
    public static void setBookActivityData(Book currentBookInfo, MediaItem2 currentMediaInfo) {
        BookActivity.currentBookInfo = currentBookInfo;
        BookActivity.currentMediaInfo = currentMediaInfo;
    }

    /**
     * Adds the common book id and type extras, starts the activity, and then optionally queues an
     * access record. Every caller checks that userInfo is non-null before reaching here, which the
     * record save relies on when it reads userId.
     */
    private void launchBookActivity(Activity activity, Intent intent, int bookId, int bookType, boolean recordAccess, int mediaId, String cataTag, String mediaTag) {
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_TYPE", bookType);

        activity.startActivity(intent);

        if (recordAccess) {
            // The record is queued after startActivity, so the launch does not wait on it.
            DbOperations.saveRecordAsync(BaseApplication.instance.userInfo.userId, bookId, 1, mediaId, cataTag, mediaTag, null);
        }
    }

    /**
     * The lint suppression covers the Disposable returned by subscribe, which is not kept.
     */
    @SuppressLint("CheckResult")
    public void openBookFromDatabase(Activity activity, int bookId) {
        if (BaseApplication.instance.userInfo != null) {
            // Runs on an io thread, because both database lookups block. When no book matches the
            // id, nothing opens and nothing is reported.
            io.reactivex.Completable.create((emitter) -> {

                DatabaseConnection connection = DatabaseManager.getInstance().open();
                DbConnection dbConnection = CourseDatabase.getInstance().open();

                try {
                    Book book = BookDao.getInstance().getBook(connection, dbConnection, bookId);
                    if (book != null) {
                        openBookActivity(activity, bookId, book.bookType, book.identifier, book.companyId, book.companyIdentifier, book.name);
                    }
                } catch (Exception e) {
                    LogFiles.logError(e);
                } finally {
                    // Both databases are closed in finally whether the lookup succeeds, finds
                    // nothing or throws.
                    DatabaseManager.getInstance().close();
                    CourseDatabase.getInstance().close();
                }

            }).subscribeOn(Schedulers.io()).subscribe(() -> {

            }, LogFiles::logError);
        }
    }

    /**
     * Passing null book and media info clears BookActivity's static data before the viewer starts.
     */
    public void openBook(Activity activity, int bookId, int bookType) {
        openBookWithItem(activity, bookId, bookType, null, null);
    }

    /**
     * Dispatches by type: micro-library books are loaded from the database first, course books
     * only post an event to the book store, and all other types open the viewer directly with an
     * access record.
     */
    public void openBookWithType(Activity activity, int bookId, int bookType, int cataId, String cataTag, String categoryTag) {
        if (BookTypes.isMicroLib(bookType)) {
            openBookFromDatabase(activity, bookId);
        } else if (BookTypes.isCourse(bookType)) {
            notifyBookStore(activity, bookId);
        } else {
            if (BaseApplication.instance.userInfo != null) {
                notifyPlaybackEvent(bookId, bookType);

                Intent intent = createBookIntent(activity, bookType);

                setBookActivityData(null, null);
                launchBookActivity(activity, intent, bookId, bookType, true, cataId, cataTag, categoryTag);
            }
        }
    }

    public void openBookWithItem(Activity activity, int bookId, int bookType, Book currentBookInfo, MediaItem2 currentMediaInfo) {
        // Set before the type check. On the micro-library path openBookActivity later clears this
        // data again with nulls once the book loads.
        setBookActivityData(currentBookInfo, currentMediaInfo);

        if (BookTypes.isMicroLib(bookType)) {
            openBookFromDatabase(activity, bookId);
        } else {
            if (BaseApplication.instance.userInfo != null) {
                notifyPlaybackEvent(bookId, bookType);

                Intent intent = createBookIntent(activity, bookType);

                // Recording is off here, so this path saves no access record, and the zero and
                // empty strings are never used.
                launchBookActivity(activity, intent, bookId, bookType, false, 0, "", "");
            }
        }
    }

    /**
     * Does not check for micro-library or course types itself; openBookOrMedia does that dispatch
     * before calling here.
     */
    public void openBookAtLesson(Activity context, int bookId, int cataId, String catalogTag, String categoryTag, int bookType, int lessonId, boolean showList) {
        if (BaseApplication.instance.userInfo != null) {

            notifyPlaybackEvent(bookId, bookType);

            Intent intent = createBookIntent(context, bookType);
            intent.putExtra("KEY_BOOK_LESSON_ID", lessonId);
            intent.putExtra("KEY_OPEN_MEDIA_PLAYLIST", showList);

            setBookActivityData(null, null);
            launchBookActivity(context, intent, bookId, bookType, true, cataId, catalogTag, categoryTag);
        }
    }

    /**
     * Resets the selection and update flags on the calling thread, then starts the activity on the
     * UI thread. On API 21 and later it uses a scene transition. A null intent still resets the
     * flags but starts nothing.
     */
    public void startBookIntent(Activity activity, Intent intent, int bookId) {
        BaseApplication.setReloadState(bookId, true);

        BaseApplication.instance.selectedIndex = -1;
        BaseApplication.instance.hasUpdate = false;

        activity.runOnUiThread(() -> {
            if (intent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Maps the book's companyId, companyIdentifier and identifier onto the cataId, cataTag and
     * categoryTag parameters.
     */
    public void openBookItem(Activity context, Book book) {
        openBookWithType(context, book.id, book.bookType, book.companyId, book.companyIdentifier, book.identifier);
    }

    public void openBookItemWithFlag(Activity context, Book book, int lessonId, boolean showList) {
        openBookOrMedia(context, book.id, book.companyId, book.companyIdentifier, book.identifier, book.bookType, lessonId, showList);
    }

    /**
     * Both record updates run in one queued task, so the media record is written before the page
     * record is created from the book.
     */
    void saveMediaRecord(int bookId, Book book, MediaItem2 item, Course course, boolean flag) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            RecordHelper.updateMediaRecord(book, item, bookId, flag);
            RecordHelper.createPageRecordFromBook(book, item, course);
        });
    }

    /**
     * Runs on the calling thread, unlike most writers in this class. It removes course-database
     * data, classroom assets and classroom progress for one book, or for each book of a series.
     * Other shelf types are left alone.
     */
    public void deleteBookData(DbConnection dbConnection, ShelfItem shelfItem) {
        ClassroomDatabase database = ClassroomDatabase.getInstance(BaseApplication.instance);
        ClassroomAssetDao assetDao = database.classroomAssetDao();
        ClassroomProgressDao progressDao = database.classroomMarkDao();
        if (BookTypes.isSingleBook(shelfItem.type)) {
            try {
                BookDatabaseManager.getInstance().deleteBookData(dbConnection, shelfItem.item.id);
                assetDao.deleteAsset(BaseApplication.instance.userInfo.userId, shelfItem.item.id, shelfItem.item.companyId);
                progressDao.deleteProgress(shelfItem.item.id);
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        } else if (BookTypes.isSeries(shelfItem.type)) {
            try {
                // The whole loop sits in one try, so an exception on one book stops the loop and
                // leaves later books in the series in place; each asset delete uses the series'
                // companyId.
                for (BookInfo book : ((ChapterInfo) shelfItem.item).books) {
                    BookDatabaseManager.getInstance().deleteBookData(dbConnection, book.id);
                    assetDao.deleteAsset(BaseApplication.instance.userInfo.userId, book.id, shelfItem.item.companyId);
                    progressDao.deleteProgress(book.id);
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        }
    }

    /**
     * Notifies the multimedia service once for a single book, or once per book id in a series.
     */
    public void stopMultimedia(ShelfItem shelfItem) {
        if (BookTypes.isSingleBook(shelfItem.type)) {
            MultimediaService.notifyLessonChanged(shelfItem.item.id);
        } else if (BookTypes.isSeries(shelfItem.type)) {
            for (Book book : ((ChapterInfo) shelfItem.item).books) {
                MultimediaService.notifyLessonChanged(book.id);
            }
        }
    }

    /**
     * Deletes on the calling thread; with locked set it blocks until it can take the
     * DataSyncManager lock.
     */
    public void removeBookFiles(ShelfItem shelfItem, boolean locked) {
        if (locked) {
            // Serialize with the note synchronization
            synchronized (DataSyncManager.getInstance().getLock()) {
                deleteBookFiles(shelfItem);
            }
        } else {
            deleteBookFiles(shelfItem);
        }
    }

    /**
     * One try wraps the whole series loop, so the first failing book stops deletion of the rest;
     * the error is logged, not thrown.
     */
    private void deleteBookFiles(ShelfItem shelfItem) {
        try {
            if (BookTypes.isSingleBook(shelfItem.type)) {
                BookFileUtil.deleteFiles(shelfItem.item.id);
            } else if (BookTypes.isSeries(shelfItem.type)) {
                ArrayList<Book> books = ((ChapterInfo) shelfItem.item).books;
                for (int i = 0; i < books.size(); i++) {
                    BookFileUtil.deleteFiles(books.get(i).id);
                }
            }
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * The bookmark is saved on the executor, so the caller must not change it after this call.
     */
    public void saveBookmark(EpubBookmark bookmark, int bookId, int categoryId) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                BookDatabaseManager.getInstance().saveBookmark(dbConnection, bookId, bookmark, categoryId);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    /**
     * Stores bookmarks.get(index) of an EPUB book, labelled with the text shown in the bookmark
     * list.
     */
    public void addBookmark(ArrayList<Bookmark> bookmarks, int index, String label, int bookId, int categoryId) {
        // An index outside the list does nothing instead of throwing; only the listed fields are
        // copied, with the label replacing the tag.
        if (index < 0 || index >= bookmarks.size()) return;
        Bookmark mark = bookmarks.get(index);
        EpubBookmark bookmark = new EpubBookmark();
        bookmark.chapterId = mark.chapterId;
        bookmark.position = mark.position;
        bookmark.tag = label;
        bookmark.singleType = mark.singleType;
        bookmark.time = mark.time;
        saveBookmark(bookmark, bookId, categoryId);
    }

    /**
     * Removes an EPUB bookmark. Its position is the bookmark's own (bookPage) when given, else the
     * one the reader stores for that page of the chapter: (5p - 2) / 5n of 100000.
     */
    public void deleteBookmark(BookmarkPosition mark, int bookId, int categoryId) {
        // A bookPage of 0 counts as "not given". Example: chapterPage 2 of totalPages 3 gives (10
        // - 2) / 15 = 0.5333, times 100000, which truncates to 53333.
        int position = mark.bookPage != 0 ? mark.bookPage
                : (int) ((5 * mark.chapterPage - 2) / (float) (5 * mark.totalPages) * 100000);
        // The position is worked out on the calling thread and captured, so only the database
        // delete is queued.
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                BookDatabaseManager.getInstance().deleteBookmark(dbConnection, bookId, mark.chapterId, position, categoryId);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    /** Removes what the EPUB reader copied into the cache folder at cacheDir while a book was open. */
    public void clearCache(String cacheDir) {
        // The deletion is queued through deleteDirectory, so the folder may still exist when this
        // returns.
        deleteDirectory(new File(cacheDir, ReaderContent.CACHE_DIR).getAbsolutePath());
    }

    /**
     * Deletes the path and its contents on the executor; failures are logged and not reported to
     * the caller.
     */
    public void deleteDirectory(String path) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            try {
                FilePaths.deleteFile(new File(path));
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        });
    }

    /**
     * The id is an index into noteList, not a note id; an out-of-range index throws inside the try
     * and is only logged. The note text is written into the shared PageNote object on the executor
     * thread before it is persisted.
     */
    public void updateEpubItemField(ArrayList<PageNote> noteList, int id, String note, int bookId, int categoryId) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                PageNote hl = noteList.get(id);
                if (hl != null) {
                    hl.note = note;
                    BookDatabaseManager.getInstance().updateNote(dbConnection, bookId, hl, categoryId);
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    public void closeBookManager() {
        if (mediaId == -1 && bookId == -1) {
            return;
        }

        // Audio, video and course books drop the media download and the book's cache directory.
        // Other types, unless legacy, stop PDFMediaService and drop the download under the book
        // id. Legacy books do neither.
        if (BookTypes.isAudio(bookType) || BookTypes.isVideo(bookType) || BookTypes.isCourse(bookType)) {
            if (mediaId != -1) {
                OfflineController.removeDownload(mediaId);
            }

            if (bookId != -1) {
                clearBookCache(bookId);
            }
        } else if (!BookTypes.isLegacy(bookType)) {
            BaseApplication.instance.stopService(new Intent(BaseApplication.instance, PDFMediaService.class));
            OfflineController.removeDownload(bookId);
        }

        // The whole application cache directory is cleared for every type, asynchronously.
        deleteDirectory(BaseApplication.instance.getCacheDir().getAbsolutePath());

        BaseApplication.instance.resetReaderState();

        BroadcastHelper.clearAll();

        clearLastOpenedBook();

        // Setting all three ids to -1 makes a second call return at the top without repeating
        // cleanup.
        setCurrentBookIds(-1, -1, -1);
    }

    /**
     * For audio, video and course types it posts nothing when the service has no current book, a
     * PlaybackEvent when another book is playing, and a PlaybackProgressEvent when this book is.
     * All other types always post a PlaybackEvent.
     */
    public void notifyPlaybackEvent(int bookId, int bookType) {
        if (BookTypes.isAudio(bookType) || BookTypes.isVideo(bookType) || BookTypes.isCourse(bookType)) {
            BookInfo currentCourse = MultimediaService.getCurrentBook();

            if (currentCourse == null) {
                return;
            }

            if (currentCourse.id != bookId) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackEvent());
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackProgressEvent());
            }
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackEvent());
        }
    }

    public void syncBookNotes(int notesBookId, int notesBookType, boolean showBookmark, int notesPageId, int notesUnitId, boolean isNoteFetch) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                // The four lists come back in a fixed order and are read by index 0 to 3.
                ArrayList<ArrayList<Integer>> list = PageTurnHelper.splitPages(notesBookId, notesBookType, showBookmark, notesPageId);
                ArrayList<Integer> add_hl = list.get(0);
                ArrayList<Integer> update_hl = list.get(1);
                ArrayList<Integer> add_bm = list.get(2);
                ArrayList<Integer> update_bm = list.get(3);
                // Only the update-bookmark ids are turned into LoadItems before syncing; the other
                // three lists are passed as ids.
                ArrayList<LoadItem> upList = BookDatabaseManager.getInstance().getBookItems(dbConnection, notesBookId, update_bm);
                // The sync runs only when at least one list has entries, so a book with nothing
                // changed makes no sync call.
                if (add_hl.size() + update_hl.size() + add_bm.size() + upList.size() > 0) {
                    DataSyncManager.getInstance().syncNotes(notesBookId, notesUnitId, isNoteFetch, add_hl, update_hl, add_bm, upList);
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    public void resetBookLesson(int bookId, int lessonId, int status) {
        BaseApplication.instance.singleExecutor.execute(() -> {

            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                // The lesson id goes in before the book id, the order updateLesson takes.
                BookDatabaseManager.getInstance().updateLesson(dbConnection, lessonId, bookId, status);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    public void openPendingBook(Activity activity) {
        // The pending index is read and cleared before opening, so each pending value is used
        // once; 0 and negative values open nothing.
        int selectedIndex = BaseApplication.instance.selectedIndex;
        BaseApplication.instance.selectedIndex = -1;
        if (selectedIndex > 0) {
            openBook(activity, selectedIndex, 1);
        }
    }

    public void clearLastOpenedBook() {
        // The -1 values make resumeLastBook skip resuming; the time is still stored in seconds.
        AppSettings.saveLastOpened(-1, -1, (int) (System.currentTimeMillis() / 1000), -1, -1);
    }

    /**
     * Loads the book and its course on an io thread and handles the pair on the main thread. An
     * event is posted only when the caller is a BookStoreActivity. If either lookup throws,
     * including when no book matches, the error is only printed and neither subscribe callback
     * runs.
     */
    private void notifyBookStore(Activity activity, int bookId) {
        Single.create((SingleOnSubscribe<androidx.core.util.Pair<Book, Course>>) emitter -> {
            DatabaseConnection connection = DatabaseManager.getInstance().open();
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                Book book = BookDao.getInstance().getBook(connection, dbConnection, bookId);
                Course course = BookDatabaseManager.getInstance().getCourse(dbConnection, bookId, book.bookType, false, false);
                androidx.core.util.Pair<Book, Course> pair = new androidx.core.util.Pair<>(book, course);
                emitter.onSuccess(pair);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().close();
                CourseDatabase.getInstance().close();
            }
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result != null) {
                Book book = result.first;
                Course course = result.second;

                if (activity instanceof BookStoreActivity) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TaskParams(book, course, null, -1, -1, -1));
                }
            }
        }, LogFiles::logError);
    }

    /**
     * Same dispatch as openBookWithType for micro-library and course books; every other type opens
     * at the given lesson, with the playlist flag.
     */
    public void openBookOrMedia(Activity activity, int bookId, int cataId, String catalogTag, String categoryTag, int bookType, int lessonId, boolean showList) {
        if (BookTypes.isMicroLib(bookType)) {
            openBookFromDatabase(activity, bookId);
        } else if (BookTypes.isCourse(bookType)) {
            notifyBookStore(activity, bookId);
        } else {
            openBookAtLesson(activity, bookId, cataId, catalogTag, categoryTag, bookType, lessonId, showList);
        }
    }

    public void updateBookPath(int bookId, String srcUrl) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DbConnection dbConnection = CourseDatabase.getInstance().open();
            try {
                // Old records are cleared before the new path is stored, in the same queued task,
                // so no record tied to the old file remains after the path changes.
                BookDatabaseManager.getInstance().clearBookRecords(dbConnection, bookId);
                BookDatabaseManager.getInstance().updateBookPath(dbConnection, bookId, srcUrl);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().close();
            }
        });
    }

    /**
     * Runs on the executor and reads the last-opened entry; it resumes only when that entry has
     * exactly five values, a real book id and type, and is less than a day old.
     */
    public void resumeLastBook(Activity activity) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            List<Integer> lastOpened = AppSettings.getLastOpened();

            // Saved as: book id, type, time, media id, lesson id
            if (lastOpened != null && lastOpened.size() == 5) {
                int bookId = lastOpened.get(0);
                int bookType = lastOpened.get(1);
                int lastOpenedTime = lastOpened.get(2);

                if (bookId != -1 && bookType != -1) {
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    // 86400 seconds is 24 hours: saved at 1000 and checked at 87399 gives 86399
                    // and resumes, while 87400 gives 86400 and does not.
                    if (currentTime - lastOpenedTime < 86400) {
                        int mediaId = lastOpened.get(3);
                        int lessonId = lastOpened.get(4);

                        Book book = null;
                        MediaItem2 nextItem = null;

                        // Book and media info are looked up only when both media and lesson ids
                        // were saved; otherwise the book opens with null info.
                        if (mediaId != -1 && lessonId != -1) {
                            DatabaseConnection connection = DatabaseManager.getInstance().open();
                            DbConnection dbConnection = CourseDatabase.getInstance().open();
                            try {
                                book = BookDao.getInstance().getBook(connection, dbConnection, bookId);
                                Course course = BookDatabaseManager.getInstance().getCourse(dbConnection, bookId, 10, false, false);
                                // The first item with a matching lessonId wins. If none matches,
                                // or the lookup throws after the book loads, the book still opens
                                // with a null item.
                                for (MediaItem2 item : course.mediaItems) {
                                    if (item.lessonId == lessonId) {
                                        nextItem = item;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                DatabaseManager.getInstance().close();
                                CourseDatabase.getInstance().close();
                            }
                        }

                        openBookWithItem(activity, bookId, bookType, book, nextItem);
                    }
                }
            }
        });
    }

}
