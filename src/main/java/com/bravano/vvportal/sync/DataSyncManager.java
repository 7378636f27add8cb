/*
 * One process-wide instance holds the sync work; every server method except checkCourse and
 * downloadMedia first checks that a signed-in, non-guest user exists. Each request is
 * fire-and-forget: answers arrive in ResponseCallback and end in a broadcast, a notes write
 * through BitmapUtils.saveNotes, or a file download. The shared lock covers building and sending
 * note changes and saving the server's notes, and other code can take the same monitor through
 * getLock().
 */
package com.bravano.vvportal.sync;

import android.content.Intent;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.helper.BitmapUtils;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.reader.data.page.entity.LoadItem;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Keeps the device and the server in step: the user's shelf, the reader's notes and bookmarks,
 * a course's data, and the media a viewer needs. Lesson downloads go through
 * {@link OfflineController}. Note work holds {@link #getLock()} so that book files are not
 * removed while their notes are written.
 */
public class DataSyncManager {

    /**
     * Created when the class loads, so getInstance never returns null and all callers share one
     * lock.
     */
    private static final DataSyncManager INSTANCE = new DataSyncManager();
    /** Request type of a viewer media file at "book/download". */
    private static final int REQUEST_MEDIA = 3;

    /**
     * The monitor for note work; other code takes it through getLock() to keep file removal apart
     * from note writes.
     */
    private final Object lock = new Object();

    public static DataSyncManager getInstance() {
        return INSTANCE;
    }

    public Object getLock() {
        return lock;
    }

    /**
     * False for a null user or a guest; server calls that need an account stop here.
     */
    private static boolean signedIn() {
        return BaseApplication.instance.userInfo != null && !BaseApplication.instance.userInfo.isGuest();
    }

    /**
     * Dereferences userInfo, so call it only after signedIn() has returned true.
     */
    private static String userId() {
        return String.valueOf(BaseApplication.instance.userInfo.userId);
    }

    // ---- shelf ----

    /**
     * Sends the shelf kept on the device to the server ("shelf/sync", which adds what it lacks)
     * and has the screens reload it. A guest's shelf stays on the device.
     */
    public void sync(DatabaseConnection main, DbConnection course) {
        // Cleared first, even for a guest and even if the request below fails, so hasPendingUpdate
        // in LocalDataUpdater turns false as soon as a sync starts.
        BaseApplication.instance.pendingSync = false;
        if (!signedIn()) {
            // The guest's screens still reload so they show the local shelf.
            BroadcastHelper.sendShelfRefresh(false);
            return;
        }
        JSONArray items = new JSONArray();
        // Only rows with enabled = "1"; item_id and time are then read by index 0 and 1, in that
        // order.
        Cursor c = main.query("shelf_item", new String[]{"item_id", "time"}, "enabled = ?", new String[]{"1"},
                null, null, null);
        try {
            // A null cursor means no items, and an empty array is still posted.
            while (c != null && c.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("itemId", c.getInt(0));
                // Every shelf row is sent as TYPE_BOOK whatever it holds.
                item.put("itemType", BookTypes.TYPE_BOOK);
                item.put("time", c.getLong(1));
                items.put(item);
            }
        } catch (JSONException e) {
            LogFiles.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Sent as one string parameter; a row with item_id 12 and time 500 becomes
        // [{"itemId":12,"itemType":<TYPE_BOOK>,"time":500}].
        ApiRequest.post("shelf/sync", ApiRequest.params("items", items.toString()), null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                // The answer is not read; the shelf reloads on success and on error alike.
                BroadcastHelper.sendShelfRefresh(false);
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                BroadcastHelper.sendShelfRefresh(false);
            }
        });
    }

    /** After the no-wifi choice: the same sync. */
    public void syncDatabases(DatabaseConnection main, DbConnection course) {
        // Same work as sync, including clearing pendingSync.
        sync(main, course);
    }

    // ---- notes ----

    /**
     * Sends the changed highlights and bookmarks of a book ("note/sync"): pages whose highlights
     * are new or gone, new bookmarks, and updated bookmarks with their times.
     */
    public void syncNotes(int bookId, int unitId, boolean fetch, List<Integer> addHighlights,
                          List<Integer> updateHighlights, List<Integer> addBookmarks, List<LoadItem> updateBookmarks) {
        // Guests keep their notes on the device only; nothing is sent.
        if (!signedIn()) {
            return;
        }
        // The callback may run after this block ends, so keepNotes takes the lock on its own; the
        // monitor is reentrant, so a callback run inside the block does not deadlock.
        synchronized (lock) {
            try {
                JSONObject notes = new JSONObject();
                notes.put("unitId", unitId);
                // Page ids become JSON arrays; a null updateBookmarks list throws in the loop
                // below and is only logged, so nothing is sent.
                notes.put("addHighlights", new JSONArray(addHighlights));
                notes.put("updateHighlights", new JSONArray(updateHighlights));
                notes.put("addBookmarks", new JSONArray(addBookmarks));
                JSONArray updated = new JSONArray();
                for (LoadItem item : updateBookmarks) {
                    // Each updated bookmark becomes an object, e.g. pageId 7 and time 30 give
                    // {"pageId":7,"time":30}.
                    updated.put(new JSONObject().put("pageId", item.pageId).put("time", item.time));
                }
                notes.put("updateBookmarks", updated);
                // The last argument is the send time in whole seconds: 1500 ms gives "1".
                NetworkUtils.requestNoteSync(userId(), String.valueOf(bookId), notes.toString(),
                        String.valueOf(System.currentTimeMillis() / 1000), new ResponseCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> params) {
                                // With fetch false the answer is dropped and local notes stay as
                                // they are.
                                if (fetch) {
                                    keepNotes(bookId, response);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                LogFiles.logError(error);
                            }
                        });
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        }
    }

    /** The server's notes of the book become the ones the reader shows. */
    private void keepNotes(int bookId, String response) {
        try {
            // Any code other than 1 leaves the local notes untouched.
            if (ApiRequest.code(response) != 1) {
                return;
            }
            // opt gives null when data is missing; otherwise its JSON text, array or object, is
            // saved as is.
            Object data = ApiRequest.root(response).opt("data");
            if (data != null) {
                // Written under the same lock as syncNotes, so the saved notes and the book's
                // files are not changed at the same time.
                synchronized (lock) {
                    BitmapUtils.saveNotes(bookId, data.toString());
                }
            }
        } catch (JSONException e) {
            // A response that does not parse is logged, and local notes stay.
            LogFiles.logError(e);
        }
    }

    /** A book unlocked in the viewer: its notes on the server are fetched. */
    public void startSync(int bookId, int catalogId, int openMode) {
        if (!signedIn()) {
            return;
        }
        try {
            // Empty notes and time "0" send no changes and only ask for the server's notes, which
            // keepNotes saves as with fetch true.
            NetworkUtils.requestNoteSync(userId(), String.valueOf(bookId), "", "0", new ResponseCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    keepNotes(bookId, response);
                }

                @Override
                public void onError(Throwable error) {
                    LogFiles.logError(error);
                }
            });
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    // ---- courses and media ----

    /**
     * Asks the server for the course's current resources ("course/resources"); the lists
     * showing it are told to reload when it answers.
     */
    public void checkCourse(int courseId, int companyId, int userId) {
        // No signed-in check here; the request goes out for guests too.
        ApiRequest.post("course/resources", ApiRequest.params("courseId", courseId), null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                // Only code 1 makes the lists reload, through ITEM_ID and ITEM_TYPE = TYPE_COURSE;
                // other answers are silent.
                if (ApiRequest.code(response) == 1) {
                    Intent i = new Intent(BroadcastHelper.ACTION_UPDATE_ITEM);
                    i.putExtra("ITEM_ID", courseId);
                    i.putExtra("ITEM_TYPE", BookTypes.TYPE_COURSE);
                    BroadcastHelper.sendBroadcast(i);
                }
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
            }
        });
    }

    /**
     * lessonNo goes into the same argument that startLessonDownload fills with mediaId, always
     * with FORMAT_COURSE.
     */
    public void downloadLesson(int courseId, int companyId, int type, int userId, int lessonNo) {
        OfflineController.downloadLesson(courseId, lessonNo, BookTypes.FORMAT_COURSE);
    }

    public void startLessonDownload(int bookId, boolean offlineRead, int mediaId) {
        OfflineController.downloadLesson(bookId, mediaId, BookTypes.FORMAT_COURSE);
    }

    /**
     * The download is found by mediaId alone.
     */
    public void stopLessonDownload(int bookId, int mediaId) {
        OfflineController.stopLesson(mediaId);
    }

    /**
     * Fetches a page's media file into the book's folder; the viewer hears
     * "...download.media.jump.over" with the link and event it asked for.
     */
    public void downloadMedia(int bookId, String companyIdentifier, String bookIdentifier, int linkId, int eventType, int mediaId) {
        // REQUEST_MEDIA and mediaId pick the media file; the answer only carries its url.
        NetworkUtils.requestBook(null, bookId, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                String url = null;
                try {
                    // The url comes from body.url only when code is 1; optString with a null
                    // fallback gives null when it is missing.
                    JSONObject data = ApiRequest.code(response) == 1 ? ApiRequest.root(response).optJSONObject("body") : null;
                    url = data == null ? null : data.optString("url", null);
                } catch (JSONException e) {
                    LogFiles.logError(e);
                }
                // No url: nothing is downloaded and the viewer gets no broadcast, so it waits with
                // no answer.
                if (url == null) {
                    return;
                }
                // The file name is taken from the url, in the book's own folder.
                File target = FilePaths.getBookFile(bookId, FilePaths.getFileName(url));
                // The viewer is told only after the download succeeds; a failed download is logged
                // and sends nothing.
                FileDownloader.download(url, target.getAbsolutePath()).subscribe(ok -> {
                    Intent i = new Intent("com.bravano.vvportal.viewer.download.media.jump.over");
                    i.putExtra("jumpLinkId", linkId);
                    i.putExtra("jumpEventType", eventType);
                    BroadcastHelper.sendBroadcast(i);
                }, LogFiles::logError);
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
            }
        }, REQUEST_MEDIA, mediaId);
    }
}
