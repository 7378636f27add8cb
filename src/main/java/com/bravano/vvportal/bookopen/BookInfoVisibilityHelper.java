/*
 * Turns the server's detail answers into BookDetailData or ContentPosition and hands them on,
 * either as worker-result broadcasts named by action plus tag or as event-bus objects for screens
 * waiting on one book. readDetail is the one parser behind every book path, so parseDetail,
 * parseBookDetail, handleBookInfo and parseMediaInfo differ only in where the result goes, and a
 * null from it yields a fail broadcast or nothing at all. Collection changes all pass through
 * sendCollection, which answers the asking page under its tag and then tells every page by a
 * general intent. bindTags and checkVisibility work on views and the local database, and the class
 * holds no fields beyond constants.
 */
package com.bravano.vvportal.bookopen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.event.RemoteBookInfoEvent;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.holder.FlagFileHolder;
import com.bravano.vvportal.holder.FlagWrapper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.server.api.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The detail data of store items: fetching and parsing a book's or series' detail for the detail pages (results
 * as "detail_success"/"detail_fail" + tag broadcasts with the request flag), adding and removing items of the
 * user's collection, the detail answers other screens wait for on the event bus, the tag row of a book's
 * detail and the shelf-record check of an opened item.
 */
public class BookInfoVisibilityHelper {
    /**
     * Action prefixes of the result broadcasts; collectionResult appends the request tag, so a tag
     * "bk" gives "detail_successbk" and only the receiver registered for that tag hears it.
     */
    private static final String ACTION_SUCCESS = "detail_success";
    private static final String ACTION_FAIL = "detail_fail";
    /** Item types of the collection requests. */
    private static final int ITEM_BOOK = 1;
    /**
     * Any item type other than 2 is treated as a book, both in the broadcast names of
     * sendCollection and in the table checkVisibility queries.
     */
    private static final int ITEM_SERIES = 2;

    // ---------------------------------------------------------------- book detail

    public static void requestDetail(boolean withGoods, int imgReq, String code, String name, int id, String tag,
                                     ResponseCallback callback) {
        NetworkUtils.requestDetail(id, tag, callback);
    }

    /** The detail answer as BookDetailData, or null when the answer is an error. */
    private static BookDetailData readDetail(String response) {
        // ServerApi.readBook decides success: a null book means an error answer, and then the
        // whole result is null, so a partly filled BookDetailData is never returned.
        Book book = ServerApi.readBook(response);
        if (book == null) {
            return null;
        }
        BookDetailData data = new BookDetailData();
        data.book = book;
        data.companyId = book.companyId;
        // The int form of isFree: 1 for a free book, 0 otherwise.
        data.freeFlag = book.isFree() ? 1 : 0;
        // The course is built before the body is read, so data.course is never null where
        // permission and freeMode are set on it below.
        data.course = courseOf(book);
        // The lessons are copied into relatedList, while course.mediaItems refers to the same list
        // object as book.lessons.
        data.relatedList.addAll(book.lessons);
        try {
            // The answer is read a second time for the body fields that Book does not carry; with
            // no body, category, purchaseState and introText keep their defaults.
            JSONObject body = ApiRequest.root(response).optJSONObject("body");
            if (body != null) {
                data.category = body.optString("category");
                // purchaseState mirrors the shelf flag "collection": 1 when the item is on the
                // user's shelf, 0 when absent or false.
                data.purchaseState = body.optBoolean("collection") ? 1 : 0;
                // A body without "intro" falls back to the intro already parsed into the book.
                data.introText = body.optString("intro", book.intro);
                // What the course offers (cards, question bank, mock test) and whether it is open
                // to all come with the course's detail.
                JSONObject permission = body.optJSONObject("permission");
                if (permission != null) {
                    // The course's permission is replaced only when the body carries one.
                    data.course.permission = JsonModels.read(Course.Permission.class, permission);
                }
                // freeMode is false when the body has no such key.
                data.course.freeMode = body.optBoolean("freeMode");
            }
        } catch (JSONException e) {
            // readBook already parsed this answer; the optional parts are left at their defaults.
        }
        // Set on every successful parse, including one whose optional body parts failed.
        data.workerStatus = 1;
        return data;
    }

    /** The playable part of a course book, as the course screens take it. */
    private static Course courseOf(Book book) {
        // mediaItems shares book.lessons rather than copying it, so changes to one list show in
        // the other; paid comes from the book's purchase state.
        Course course = new Course();
        course.id = book.id;
        course.type = book.type;
        course.title = book.name;
        course.identifier = book.identifier;
        course.companyId = book.companyId;
        course.companyIdentifier = book.companyIdentifier;
        course.coverUrl = book.cover;
        course.mediaItems = book.lessons;
        course.trialCount = book.trialCount;
        course.paid = book.isPurchased();
        return course;
    }

    /** Parses a detail answer and tells the page that asked (flag 20). */
    public static void parseDetail(String tag, int flag, String response, int userId, boolean needCheck) {
        BookDetailData data = readDetail(response);
        if (data == null) {
            // An error answer is broadcast with no data, so the page's fail handler must not
            // expect a BookDetailData.
            BroadcastHelper.sendWorkerResult(ACTION_FAIL, tag, flag, null, null);
        } else {
            BroadcastHelper.sendWorkerResult(ACTION_SUCCESS, tag, flag, data, null);
        }
    }

    /** A book fetched for a classroom task: the store opens its course once it arrives. */
    public static void parseBookDetail(String response, TaskParams taskParams) {
        BookDetailData data = readDetail(response);
        if (data != null) {
            // Error answers are dropped without any event, so the waiting store screen simply
            // hears nothing.
            EventBus.getDefault().post(new RemoteBookInfoEvent(data, taskParams));
        }
    }

    /**
     * The book of a course's purchase-state check. The course is kept as the media bundle (type 10)
     * that the course page reads back when it reloads on this event.
     */
    public static void handleBookInfo(String response) {
        BookDetailData data = readDetail(response);
        if (data != null) {
            // The database is opened only for a successful answer, and the finally below closes it
            // even when the body cannot be read, keeping open and close paired.
            DbConnection connection = CourseDatabase.getInstance().openDatabase();
            try {
                // The body is taken from the raw answer, so the stored bundle is the server's JSON
                // rather than the parsed model.
                BookDatabaseManager.getInstance().saveCourse(connection, data.book.id, 10,
                        ApiRequest.root(response).optJSONObject("body"));
            } catch (JSONException e) {
                // readDetail has read this answer already.
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
            // The event is posted only after the database is closed, so the course page reloading
            // on it finds the bundle already saved.
            EventBus.getDefault().post(new FlagWrapper(data));
        }
    }

    /** The book linked from a course lesson, to be opened from that lesson. */
    public static void parseMediaInfo(String response, MediaItem item) {
        BookDetailData data = readDetail(response);
        if (data != null) {
            // The lesson travels with the book, so the subscriber knows which lesson the linked
            // book is opened from.
            EventBus.getDefault().post(new FlagFileHolder(data, item));
        }
    }

    // ---------------------------------------------------------------- series detail

    public static void requestSeriesDetail(boolean withGoods, int seriesId, String identifier, int companyId,
                                           String companyIdentifier, String tag, ResponseCallback callback) {
        ServerApi.getSeriesInfo(withGoods, seriesId, identifier, companyId, companyIdentifier, tag, callback);
    }

    /**
     * Parses a series answer and tells the series page (flag 21), in order 1; the position's page index is the
     * shelf state the page reads (1 on the user's shelf: the answer's "collection").
     */
    public static void handleSeriesDetail(String tag, int flag, String response, int userId, boolean first) {
        // readSeries returns null for an error answer, which is then broadcast as a failure with
        // no data.
        ChapterInfo series = ServerApi.readSeries(response);
        if (series == null) {
            BroadcastHelper.sendWorkerResult(ACTION_FAIL, tag, flag, null, null);
        } else {
            // Example: a series whose "collection" is true becomes ContentPosition(series, 1,
            // name, 1); one not on the shelf gets 0 as its page index.
            BroadcastHelper.sendWorkerResult(ACTION_SUCCESS, tag, flag,
                    new ContentPosition(series, series.collection ? 1 : 0, series.name, 1), null);
        }
    }

    // ---------------------------------------------------------------- collection

    /** Adds a series to the user's collection (flag 22). */
    public static void addCollection(String tag, int flag, int userId, int itemId, int itemType, int companyId,
                                     String companyIdentifier, String identifier, boolean isAdd) {
        // Series and book changes share sendCollection, so both follow the same request and the
        // same broadcasts.
        sendCollection(tag, flag, itemId, itemType, isAdd);
    }

    /** Adds a book to, or removes it from, the user's collection (flag 22). */
    public static void changeCollection(String tag, int flag, int userId, int itemId, int itemType, int type,
                                        String title, String code, boolean isAdd) {
        sendCollection(tag, flag, itemId, itemType, isAdd);
    }

    /**
     * The collection is the user's shelf on the server. The asking page hears the result under its tag; every
     * page showing the item hears "…_add_coll_success"/"…_del_coll_success" with the item id.
     */
    private static void sendCollection(String tag, int flag, int itemId, int itemType, boolean isAdd) {
        // Only the item's id and type go to the server; isAdd chooses the endpoint instead of
        // being sent as a value.
        Map<String, String> params = ApiRequest.params("itemId", itemId, "itemType", itemType);
        ApiRequest.post(isAdd ? "shelf/add" : "shelf/remove", params, tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                // A refused change (any code but 1) is a failure: the item stays as it was.
                if (ApiRequest.code(response) != 1) {
                    collectionResult(ACTION_FAIL, tag, flag, isAdd);
                    return;
                }
                // The asking page's tagged result is sent first, then the general change intent.
                collectionResult(ACTION_SUCCESS, tag, flag, isAdd);
                // Example: itemType 2 with isAdd gives "series_detail_add_coll_success"; itemType
                // 1 on removal gives "book_detail_del_coll_success".
                String kind = itemType == ITEM_SERIES ? "series_detail_" : "book_detail_";
                Intent changed = new Intent(kind + (isAdd ? "add" : "del") + "_coll_success");
                // The item id lets each page showing an item ignore changes made to other items.
                changed.putExtra("KEY_DETAIL_ITEM_ID", itemId);
                BroadcastHelper.sendBroadcast(changed);
            }

            @Override
            public void onError(Throwable error) {
                // A network error is reported exactly like a refused change, so the page cannot
                // tell the two apart.
                collectionResult(ACTION_FAIL, tag, flag, isAdd);
            }
        });
    }

    private static void collectionResult(String action, String tag, int flag, boolean isAdd) {
        // Same naming as the detail results: action plus tag, with the flag under KEY_WORKER_FLAG
        // and IS_ADD telling the receiver which change was tried.
        Intent intent = new Intent(action + tag);
        intent.putExtra(BroadcastHelper.KEY_WORKER_FLAG, flag);
        intent.putExtra("IS_ADD", isAdd);
        BroadcastHelper.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- detail views

    /**
     * Fills the tag row of a book's detail with one clickable tag per tag word. Returns true when the book has
     * no tags, in which case the row is hidden.
     */
    public static boolean bindTags(BookDetailData data, Activity activity, FlowLayout tagLayout, View tagBlock,
                                   TextView tagTitle, View.OnClickListener listener) {
        // Old tag views are removed first, so binding again never doubles the row; this also
        // happens on the empty path, leaving the layout empty.
        tagLayout.removeAllViews();
        // A null detail, book or tag list counts as no tags; tagTitle keeps whatever visibility it
        // had.
        if (data == null || data.book == null || data.book.tags == null || data.book.tags.isEmpty()) {
            tagBlock.setVisibility(View.GONE);
            return true;
        }
        for (String word : data.book.tags) {
            TextView tagView = new TextView(activity);
            // onClick of the detail page tells tags by this id and reads the tag from the text.
            tagView.setId(R.id.book_detail_book_mark);
            tagView.setText(word);
            // Horizontal padding is twice the vertical: with space_small at 8 px a tag gets 16, 8,
            // 16, 8.
            int pad = activity.getResources().getDimensionPixelSize(R.dimen.space_small);
            tagView.setPadding(pad * 2, pad, pad * 2, pad);
            tagView.setOnClickListener(listener);
            // Each tag wraps its text, so the FlowLayout decides where lines break.
            tagLayout.addView(tagView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Title and block become visible only once at least one tag was added.
        tagTitle.setVisibility(View.VISIBLE);
        tagBlock.setVisibility(View.VISIBLE);
        return false;
    }

    // ---------------------------------------------------------------- shelf records

    /**
     * Whether the shelf can show an opened item: a book (item type 1) or series (2) is shown only while it is in
     * the local catalogue. When saving, the user's shelf record of a shown item becomes the latest one.
     */
    public static boolean checkVisibility(DatabaseConnection con, int itemId, int itemType, int companyId,
                                          String companyIdentifier, String identifier, CanvasserData canvasserData,
                                          boolean isSave) {
        // Item type 2 reads the chapter table by chapter_id; every other type reads the book table
        // by book_id.
        String table = itemType == ITEM_SERIES ? "chapter" : "book";
        String idColumn = itemType == ITEM_SERIES ? "chapter_id" : "book_id";
        boolean stored;
        Cursor c = con.query(table, new String[]{idColumn}, idColumn + " =?", new String[]{String.valueOf(itemId)},
                null, null, null);
        try {
            // moveToFirst is true when at least one row has that id, which is all that "stored"
            // means here.
            stored = c.moveToFirst();
        } finally {
            // The cursor is closed in finally, so a failing move does not leak it.
            con.closeCursor(c);
        }
        // With nobody logged in there is no record to touch, and only the catalogue check is done.
        UserInfo user = BaseApplication.instance.userInfo;
        if (isSave && stored && user != null) {
            ContentValues cv = new ContentValues();
            // mod_time is in whole Unix seconds, narrowed to int.
            cv.put("mod_time", (int) (System.currentTimeMillis() / 1000));
            // Only an existing open_record row is changed; when the user has none for this item,
            // nothing is inserted.
            con.update("open_record", cv, "user_id =? AND item_id =? AND item_type =?",
                    new String[]{String.valueOf(user.userId), String.valueOf(itemId), String.valueOf(itemType)});
        }
        // The result reflects only the local catalogue, not whether a record was updated.
        return stored;
    }
}
