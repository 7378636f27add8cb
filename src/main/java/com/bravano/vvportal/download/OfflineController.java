/*
 * Keeps one static download queue for the whole app: requests become Jobs keyed by book id or by a
 * negative lesson key, wait in a first-in-first-out deque, and run one at a time through start and
 * then done or fail, both of which end in finish and so start the next job. The shared state
 * (jobs, queue, current) is changed through the synchronized methods, results are posted to a
 * main-thread handler, and unpacking and database writes run on the application's executor. A set
 * of book ids marks screens waiting to open a book, and each is answered once with a LoadState:
 * with a result after success, empty after failure.
 */
package com.bravano.vvportal.download;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.data.book.open.model.LoadResult;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.DownloadErrorEvent;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.loading.state.BookClosedEvent;
import com.bravano.vvportal.loading.state.DownloadProgressEvent;
import com.bravano.vvportal.loading.state.LoadState;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.ZipUtils;
import com.bravano.vvportal.sync.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.reactivex.disposables.Disposable;

/**
 * The offline downloads of books and lessons. Downloads run one at a time in the order they
 * were asked for: the server names the file ("book/download"), the network layer fetches it
 * into the book's folder, and the course database records where it is.
 * <p>
 * Progress goes out as the broadcasts the screens listen to: download_wait / start /
 * update_progress / stop / error / ok with KEY_DOWNLOAD_ID (and KEY_DOWNLOAD_PROGRESS), for
 * lessons lesson_download_* with KEY_PARAM_COURSE_ID / KEY_PARAM_LESSON_NO /
 * KEY_PARAM_LESSON_PROGRESS; and as events: DownloadProgressEvent, BookDownloadEvent,
 * LessonDownloadEvent, DownloadErrorEvent, and a LoadState for a book being opened.
 */
public class OfflineController {

    /** Request type of a whole book, and of one lesson of a course. */
    static final int REQUEST_BOOK = 1;
    static final int REQUEST_LESSON = 2;

    /** Download state of a downloaded book, as BookInfo.downloadState counts it. */
    private static final int STATE_DONE = 3;

    /** One asked-for download. */
    private static final class Job {
        /**
         * Book id for a book job; for a lesson job the course id, as downloadLesson builds it.
         */
        final int id;
        /**
         * Content type sent in DownloadProgressEvent and, for a book, to the server.
         */
        final int type;
        /**
         * Book format; decides whether the file is also saved as a course and goes into the open
         * result.
         */
        final int bookType;
        final boolean lesson;
        final int courseId;
        final int lessonNo;
        /**
         * Handle of the file fetch, set only once the server has named the file; it is null while
         * waiting, which is why cancel checks it.
         */
        Disposable running;

        Job(int id, int type, int bookType, boolean lesson, int courseId, int lessonNo) {
            this.id = id;
            this.type = type;
            this.bookType = bookType;
            this.lesson = lesson;
            this.courseId = courseId;
            this.lessonNo = lessonNo;
        }

        /**
         * Lessons map to negative keys so they stay apart from book ids of zero or more: lesson 0
         * gives -1, lesson 4 gives -5. The course is not part of the key, so a lesson number can
         * be queued for only one course at a time; stopLesson uses the same formula.
         */
        int key() {
            return lesson ? -lessonNo - 1 : id;
        }
    }

    /**
     * Callbacks from the network layer and the executor are posted here, so results, events and
     * the start of the next job happen on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Every unfinished job, waiting or running, by key in the order asked; enqueue drops a request
     * whose key is present, and done checks it to tell whether a job was cancelled meanwhile.
     */
    private static final Map<Integer, Job> jobs = new LinkedHashMap<>();
    /**
     * Only waiting jobs; the running one has been polled off into current.
     */
    private static final Deque<Job> queue = new ArrayDeque<>();
    /** Books whose opening waits for their download. */
    private static final Set<Integer> opening = new HashSet<>();
    /**
     * The one running job, or null; next starts another only when this is null.
     */
    private static Job current;
    /**
     * Set by setOfflineFlag; while true, start checks the network before asking the server.
     */
    private static boolean offline;

    // ---- broadcasts ----

    private static void bookBroadcast(String action, int id, int progress) {
        Intent i = new Intent(action);
        i.putExtra("KEY_DOWNLOAD_ID", id);
        i.putExtra("KEY_DOWNLOAD_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(i);
    }

    private static void lessonBroadcast(String action, Job job, int progress) {
        Intent i = new Intent("lesson_" + action);
        i.putExtra("KEY_PARAM_COURSE_ID", job.courseId);
        i.putExtra("KEY_PARAM_LESSON_NO", job.lessonNo);
        i.putExtra("KEY_PARAM_LESSON_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(i);
    }

    /**
     * Lessons are reported by broadcast only; books get both the broadcast and a
     * DownloadProgressEvent carrying their type.
     */
    private static void report(Job job, String action, int progress) {
        if (job.lesson) {
            lessonBroadcast(action, job, progress);
        } else {
            bookBroadcast(action, job.id, progress);
            EventBus.getDefault().post(new DownloadProgressEvent(job.id, job.type, progress));
        }
    }

    // ---- queue ----

    private static synchronized void enqueue(Job job) {
        // A second request for a key already waiting or running is ignored, so no duplicate
        // download starts; an open request has already been marked in opening by then and is
        // answered by the existing job.
        if (jobs.containsKey(job.key())) {
            return;
        }
        jobs.put(job.key(), job);
        queue.addLast(job);
        // download_wait goes out even when the job starts at once, so screens always see wait
        // before start.
        report(job, "download_wait", 0);
        next();
    }

    private static synchronized void next() {
        // Starts only when nothing runs; a job enqueued behind a running one waits until finish
        // posts next.
        if (current != null || queue.isEmpty()) {
            return;
        }
        current = queue.pollFirst();
        start(current);
    }

    private static synchronized void finish(Job job) {
        jobs.remove(job.key());
        // Removing from the queue as well lets cancel drop a job that never started.
        queue.remove(job);
        if (current == job) {
            current = null;
        }
        // Posted rather than called, so the next job starts on the main thread after the current
        // callback has returned.
        MAIN.post(OfflineController::next);
    }

    /** Asks the server where the file is, then fetches it. */
    private static void start(Job job) {
        // The network is checked only while the offline flag is set; without a network the job
        // fails at once and the server is not asked.
        if (offline && !NetworkUtils.isNetworkAvailable()) {
            fail(job);
            return;
        }
        report(job, "download_start", 0);
        // A lesson asks by course id with the lesson request type and its lesson number; a book
        // asks by its id with the book request type and its content type.
        NetworkUtils.requestBook(null, job.lesson ? job.courseId : job.id, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                String url = readUrl(response);
                // A missing url, or a job cancelled while the server answered (its key gone from
                // jobs), ends the job through fail.
                if (url == null || !jobs.containsKey(job.key())) {
                    fail(job);
                    return;
                }
                String name = FilePaths.getFileName(url);
                // The file keeps the name taken from the url and goes into the course's lesson
                // folder or the book's folder.
                File target = job.lesson ? FilePaths.getLessonFile(job.courseId, name) : FilePaths.getBookFile(job.id, name);
                job.running = FileDownloader.download(url, target.getAbsolutePath())
                        .subscribe(ok -> MAIN.post(() -> done(job, target)), error -> {
                            LogFiles.logError(error);
                            MAIN.post(() -> fail(job));
                        });
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                fail(job);
            }
        }, job.lesson ? REQUEST_LESSON : REQUEST_BOOK, job.lesson ? job.lessonNo : job.type);
    }

    private static String readUrl(String response) {
        try {
            // Anything but code 1, a missing body object or a body without a url gives null, which
            // start treats as a failure.
            if (ApiRequest.code(response) != 1) {
                return null;
            }
            JSONObject data = ApiRequest.root(response).optJSONObject("body");
            return data == null ? null : data.optString("url", null);
        } catch (JSONException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    private static void done(Job job, File file) {
        // Unpacking and database writes run on the application's executor, off the main thread;
        // lesson files need neither and go straight to the report below.
        BaseApplication.instance.singleExecutor.execute(() -> {
            if (!job.lesson) {
                // A page book comes as a zip of its page images (1.jpg, 2.jpg ...), with its links
                // file and the media they play, unpacked into the book's folder; a single-file
                // book (EPUB) is read as it is.
                int pages = 0;
                if (file.getName().endsWith(".zip")) {
                    try {
                        ZipUtils.unzip(file, file.getParentFile());
                        // Counts consecutive page images from 1.jpg and stops at the first gap:
                        // with 1.jpg to 3.jpg present and no 4.jpg, pages is 3.
                        while (new File(file.getParentFile(), (pages + 1) + ".jpg").exists()) {
                            pages++;
                        }
                    } catch (IOException e) {
                        LogFiles.logError(e);
                        // A broken archive ends the job as failed and skips the database writes.
                        MAIN.post(() -> fail(job));
                        return;
                    }
                    // The archive is deleted only after a successful unpack.
                    file.delete();
                }
                DbConnection c = CourseDatabase.getInstance().openDatabase();
                try {
                    BookDatabaseManager.getInstance().updateBookPath(c, job.id, file.getParent());
                    ContentValues cv = new ContentValues();
                    cv.put("file_name", file.getName());
                    cv.put("epub_file_name", file.getName());
                    cv.put("alternate_file_name", file.getName());
                    cv.put("page_count", pages);
                    cv.put("page_total", pages);
                    c.update("book_info", cv, "book_id =?", new String[]{String.valueOf(job.id)});
                    BookDatabaseManager.getInstance().savePageMedia(c, job.id, PageLinks.read(file.getParentFile()));
                    // A media course's download is its lesson list; its lessons are fetched one by one.
                    if (BookTypes.isMediaType(job.bookType)) {
                        BookDatabaseManager.getInstance().saveCourse(c, job.id, job.bookType,
                                new JSONObject(BitmapLoader.readFileToString(file)));
                    }
                } catch (IOException | JSONException e) {
                    // Errors here are only logged; the job is still reported as finished below.
                    LogFiles.logError(e);
                } finally {
                    // closeDatabase runs even when a write throws, matching the openDatabase
                    // above.
                    CourseDatabase.getInstance().closeDatabase();
                }
            }
            MAIN.post(() -> {
                // The job was cancelled, or replaced by a new job with the same key, during
                // unpacking: cancel has already reported and finished it, so nothing more is sent.
                if (jobs.get(job.key()) != job) {
                    return;
                }
                report(job, "download_update_progress", 100);
                if (job.lesson) {
                    // For a lesson job the id is the course id, so the event's book id is the
                    // course id and its media id is the lesson number.
                    EventBus.getDefault().post(new LessonDownloadEvent(job.id, job.lessonNo, job.courseId, job.lessonNo));
                } else {
                    bookBroadcast("download_ok", job.id, 100);
                    EventBus.getDefault().post(new BookDownloadEvent(job.id, STATE_DONE));
                    // remove returns true only when a screen was waiting, and it clears the mark,
                    // so the LoadState goes out once.
                    if (opening.remove(job.id)) {
                        // The file just fetched is the current one: the screen may open it at once.
                        EventBus.getDefault().post(new LoadState(openResult(job.id, job.bookType), true));
                    }
                }
                finish(job);
            });
        });
    }

    private static void fail(Job job) {
        report(job, "download_error", 0);
        // Every failure, of a book or a lesson, also posts a DownloadErrorEvent.
        EventBus.getDefault().post(new DownloadErrorEvent());
        // The book is not on the device, so there is nothing to open: the screen waiting for it
        // hears a load without a result and closes.
        if (!job.lesson && opening.remove(job.id)) {
            EventBus.getDefault().post(new LoadState(null, false));
        }
        finish(job);
    }

    /** Stops a download (running or waiting); the screens hear download_stop. */
    private static void cancel(Job job) {
        // A job still waiting for the server's answer has no handle; its response then finds the
        // key gone and ends in fail.
        if (job.running != null) {
            job.running.dispose();
        }
        report(job, "download_stop", 0);
        finish(job);
    }

    private static synchronized void cancelId(int id) {
        // The id is the job key: a book id, or the negative lesson key from stopLesson.
        Job job = jobs.get(id);
        if (job != null) {
            cancel(job);
        }
    }

    private static LoadResult openResult(int bookId, int bookType) {
        LoadResult r = new LoadResult();
        r.bookId = bookId;
        r.bookType = bookType;
        r.openable = true;
        // -1 when the application holds no user info.
        r.userId = BaseApplication.instance.userInfo == null ? -1 : BaseApplication.instance.userInfo.userId;
        // The result is also handed to AccountManager before it goes into the LoadState.
        AccountManager.getInstance().setLoadResult(r);
        return r;
    }

    // ---- books ----

    public static void downloadBook(Book book) {
        // Three ints pick the private overload, not the one with the open flag, so the job carries
        // the book's own type.
        downloadBook(book.id, book.type, book.bookType);
    }

    /** Downloads a book by id and format; with open, the screen waiting to open it is told. */
    public static void downloadBook(int id, int bookType, boolean open) {
        if (open) {
            // Marked before enqueue, so even when the book is already downloading, the waiting
            // screen is answered by that job.
            opening.add(id);
        }
        enqueue(new Job(id, BookTypes.TYPE_BOOK, bookType, false, 0, 0));
    }

    private static void downloadBook(int id, int type, int bookType) {
        enqueue(new Job(id, type, bookType, false, 0, 0));
    }

    /** Puts the book in the queue; it waits for the downloads before it. */
    public static void queueBook(Book book) {
        downloadBook(book);
    }

    public static void startDownload(Book book) {
        downloadBook(book);
    }

    public static void startDownload(ItemRecord record) {
        BookInfo owner = record.owner;
        // The owner must be set; its id, type and format make up the job.
        downloadBook(owner.id, owner.type, owner.bookType);
    }

    public static void pauseDownload(ItemRecord record) {
        // Nothing of the job is kept, so a later startDownload queues a new job.
        cancelId(record.owner.id);
    }

    public static void stopDownload(int bookId) {
        cancelId(bookId);
    }

    public static void removeDownload(int id) {
        cancelId(id);
    }

    /** A closed media book's downloads stop with it. */
    public static void closeBook(Book book) {
        cancelId(book.id);
    }

    public static synchronized void stopAll() {
        // Iterates over a copy because cancel removes each job from jobs through finish.
        for (Job job : new ArrayList<>(jobs.values())) {
            cancel(job);
        }
    }

    /**
     * Opens a book: downloaded already, the screen gets its LoadState at once; otherwise after
     * the download.
     */
    public static void startOpen(int bookId, int bookType, boolean autoOpen) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            boolean onDevice;
            DbConnection c = CourseDatabase.getInstance().openDatabase();
            try {
                // A book counts as on the device when the course database has its record; the
                // files themselves are not checked.
                onDevice = BookDatabaseManager.getInstance().getBookRecord(c, bookId) != null;
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
            // The answer goes back to the main thread, where opening and the queue are changed.
            MAIN.post(() -> {
                if (onDevice) {
                    EventBus.getDefault().post(new LoadState(openResult(bookId, bookType), true));
                } else {
                    opening.add(bookId);
                    // The book goes through the normal queue with the plain book type and waits
                    // behind other downloads.
                    downloadBook(bookId, BookTypes.TYPE_BOOK, bookType);
                }
            });
        });
    }

    /** The loading screen gave up: its download stops and it is told the book closed. */
    public static void cancelOpen(int bookId) {
        // Only once: the screens that hear BookClosedEvent give up through here as well.
        if (opening.remove(bookId)) {
            // Stops a download only if one is queued or running for that id; otherwise nothing is
            // stopped.
            cancelId(bookId);
            EventBus.getDefault().post(new BookClosedEvent(bookId));
        }
    }

    // ---- lessons ----

    public static void downloadLesson(int courseId, int lessonNo, int bookType) {
        // The course id serves as the job id, and the lesson number makes the key.
        enqueue(new Job(courseId, BookTypes.TYPE_COURSE, bookType, true, courseId, lessonNo));
    }

    public static void stopLesson(int lessonNo) {
        // Same formula as Job.key: lesson 4 stops key -5, whichever course it belongs to.
        cancelId(-lessonNo - 1);
    }

    /** Drops the downloaded lessons of a course. */
    public static void clearCourse(int courseId) {
        // Only files are removed; a lesson download still queued or running is not stopped.
        FilePaths.deleteFile(FilePaths.getCourseDir(courseId));
    }

    // ---- shelf actions ----

    /** Deleting a shelf item's download: it stops and its files go. */
    public static void handleDeleteClick(ItemRecord record) {
        int id = record.owner.id;
        cancelId(id);
        // Files are removed even when no download was running.
        BookFileUtil.deleteFiles(id);
        // Sent even when cancelId found no job, so the shelf always hears the stop; when a job
        // existed, screens hear download_stop twice.
        bookBroadcast("download_stop", id, 0);
    }

    /** Buying a shelf item goes through its detail page. */
    public static void handleBuyClick(ItemRecord record) {
        if (record.owner instanceof Book) {
            // Owners that are not a Book are ignored.
            EventBus.getDefault().post(new PayInfoHolder((Book) record.owner));
        }
    }

    /** Clearing the cache: every download stops and the downloaded books and courses go. */
    public static void clearAll() {
        // Downloads stop before their folders are deleted.
        stopAll();
        FilePaths.deleteFile(new File(FilePaths.getRootDir(), "books"));
        FilePaths.deleteFile(new File(FilePaths.getRootDir(), "course"));
        BroadcastHelper.clearAll();
    }

    /** The bytes that clearAll would free: the downloaded books and courses. */
    public static long getCacheSize() {
        return sizeOf(new File(FilePaths.getRootDir(), "books")) + sizeOf(new File(FilePaths.getRootDir(), "course"));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path; a file then counts its length
        // and anything else 0, so a missing folder has size 0.
        if (children == null) return file.isFile() ? file.length() : 0L;
        long size = 0L;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    /** Without wifi or network the running downloads stop; they start again when asked. */
    public static void setOfflineFlag(boolean isOffline) {
        offline = isOffline;
        // Clearing the flag starts nothing; stopped downloads must be asked for again.
        if (isOffline) {
            stopAll();
        }
    }
}
