/*
 * Turns the text of server answers into models and side effects. Most methods start with body or
 * bodyList, which give null unless the answer's code is 1. That null is the error branch every
 * caller takes: return null, false or an empty list, or post an event with its success flag off. A
 * successful answer is often also written to local storage (LocalStore, the DAOs, or raw SQL on a
 * connection passed in), and this happens before the result is returned or the event is posted.
 * Several methods do database or network work on the calling thread.
 */
package com.bravano.vvportal.network;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.coursecard.data.entity.CatalogItem;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.dao.course.CourseContentDao;
import com.bravano.vvportal.database.dao.visit.RecentVisitDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.download.task.DownloadQueue;
import com.bravano.vvportal.holder.FlagHolder;
import com.bravano.vvportal.holder.PromoDataEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.event.CateDataEvent;
import com.bravano.vvportal.microlib.event.CateItemDataEvent;
import com.bravano.vvportal.microlib.event.GroupDetailDataEvent;
import com.bravano.vvportal.microlib.event.HistoryRefreshEvent;
import com.bravano.vvportal.microlib.event.MicroLibDetailEvent;
import com.bravano.vvportal.microlib.event.PageDataEvent;
import com.bravano.vvportal.microlib.event.PageInfoEvent;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.PageInfo;
import com.bravano.vvportal.microlib.database.dao.MicroLibDao;
import com.bravano.vvportal.microlib.persistence.PageApiDao;
import com.bravano.vvportal.microlib.persistence.PageContentDao;
import com.bravano.vvportal.microlib.persistence.dao.BookExtendDao;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookExtend;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.promo.event.CanvasserEvent;
import com.bravano.vvportal.promo.dao.RebateCashDao;
import com.bravano.vvportal.promo.dao.RebateCheckoutDao;
import com.bravano.vvportal.promo.dao.RebateIncomeDao;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.promo.model.RebateCash;
import com.bravano.vvportal.recharge.RechargeCoinInfo;
import com.bravano.vvportal.recharge.RechargeCoinItem;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.statistic.store.StatisticEntry;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.vip.VIPGoodsInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the server's answers (see {@link ApiRequest} for their form) into the models the screens
 * use, and hands them on: as return values, EventBus events or local broadcasts, as each screen
 * waits for them. The records are read with {@link JsonModels}, so their field names are the
 * models' field names.
 */
public final class ActionLogger {

    /** The micro library's app id in its page-api times. */
    private static final int MICRO_LIB_APP = 1490087072;
    /** Page-api number of a micro library's category list. */
    private static final int API_CATEGORIES = 4;

    /**
     * Never instantiated; every member is static.
     */
    private ActionLogger() {
    }

    // ---------------------------------------------------------------- answer form

    /** The "body" object of a successful answer; null for an error answer or unreadable text. */
    public static JSONObject body(String response) {
        // ApiRequest.root parses the whole answer, and a code of 1 is the only success. So
        // {"code":0,"body":{...}} still gives null, and a success whose "body" is missing or is a
        // list also gives null through optJSONObject.
        try {
            JSONObject root = ApiRequest.root(response);
            return root.optInt("code") == 1 ? root.optJSONObject("body") : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The "body" list of a successful answer; null for an error answer or unreadable text. */
    public static JSONArray bodyList(String response) {
        try {
            JSONObject root = ApiRequest.root(response);
            // The same rule as body, but the success must carry a JSON array; a "body" that is an
            // object gives null.
            return root.optInt("code") == 1 ? root.optJSONArray("body") : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The answer's code as ApiRequest.code reads it. Throughout this class, 1 means success.
     */
    public static int parseResult(String response) {
        return ApiRequest.code(response);
    }

    public static int parseResult(String response, Map<String, String> params) {
        return ApiRequest.code(response);
    }

    /**
     * pair.first holds the answer text, as in every other method here that takes a Pair.
     */
    public static int parseResult(Pair<String, Map<String, String>> pair) {
        return ApiRequest.code(pair.first);
    }

    /** The text of a successful answer (its "body" is what the caller reads); throws otherwise. */
    public static String parseResponse(String response, Map<String, String> params) throws JSONException {
        // Any code other than 1 becomes a JSONException that names the code. On success the whole
        // text is handed back unchanged, not just its body.
        if (ApiRequest.root(response).optInt("code") != 1) throw new JSONException("answer " + ApiRequest.code(response));
        return response;
    }

    // ---------------------------------------------------------------- store

    /** A list of books (category page, search); null when the answer is an error. */
    public static ArrayList<Book> parseBooks(String response) {
        // Null marks an error answer. A success with an empty list is not an error and still goes
        // on to JsonModels.readList.
        JSONArray list = bodyList(response);
        return list == null ? null : JsonModels.readList(Book.class, list);
    }

    /** A news / web page: sortOrder is the answer's code, location the page (null on error). */
    public static ContentPosition parseResponse(DatabaseConnection connection, DbConnection courseConnection,
                                                String response, boolean inViewer) throws JSONException {
        // Unlike body, this reads the root whatever the code, and a parse failure is thrown to the
        // caller. When page comes back null, index 0 and an empty title are used, and the code
        // still goes into the result.
        JSONObject root = ApiRequest.root(response);
        ChapterInfo page = JsonModels.read(ChapterInfo.class, root.optJSONObject("body"));
        return new ContentPosition(page, page == null ? 0 : page.pageIndex, page == null ? "" : page.title,
                root.optInt("code"));
    }

    /** The book-set page of the store (its channels and their books). */
    public static boolean savePage(String response) {
        JSONObject page = body(response);
        if (page == null) return false;
        // The page is stored under its own "id"; optInt makes a missing id 0.
        LocalStore.savePage(page.optInt("id"), page);
        return true;
    }

    /**
     * A detail refresh (detail = true) has the item's lists redrawn ("update_item_success" with
     * the book); a course's resources (detail = false), a list of its content pages, are stored
     * for the course page and announced with DownloadQueue.
     */
    public static Disposable handleResponse(String response, boolean detail) {
        // Parsing and the database write run on an io thread. In RxJava 2, Single.fromCallable
        // cannot emit null, so a missing body becomes an empty JSONObject, which the subscriber
        // treats as nothing to do.
        return Single.fromCallable(() -> {
            Object body = detail ? body(response) : bodyList(response);
            // Only a list body is stored, so a detail answer, which is an object, never touches
            // the course database.
            if (body instanceof JSONArray) {
                // Each openDatabase is paired with closeDatabase in finally, so a failed save
                // still releases the connection.
                DbConnection connection = CourseDatabase.getInstance().openDatabase();
                try {
                    CourseContentDao.saveContentItems(connection, (JSONArray) body);
                } finally {
                    CourseDatabase.getInstance().closeDatabase();
                }
            }
            return body == null ? new JSONObject() : body;
        }).subscribeOn(Schedulers.io()).subscribe(body -> {
            // No observeOn is set, so this also runs on the io thread. An empty object stops here
            // without a broadcast or event, whether it replaced a missing body or came from the
            // server.
            if (body instanceof JSONObject && ((JSONObject) body).length() == 0) return;
            if (detail) {
                Book book = JsonModels.read(Book.class, (JSONObject) body);
                BroadcastHelper.sendWorkerResult("update_item_success", null, -1, book, null);
            } else {
                // The course branch posts even for an empty list, because only a null body stops
                // it above.
                EventBus.getDefault().post(new DownloadQueue());
            }
        }, error -> { });
    }

    /** One category of a course: its entries are announced like the course's other resources. */
    public static Disposable parseCategoryContent(String response, int courseId, int categoryId) {
        // Follows the same path as a course's resource answer, so it writes to the same course
        // database and posts the same DownloadQueue event as handleResponse.
        return handleResponse(response, false);
    }

    // ---------------------------------------------------------------- personal centre

    /** The user's messages, also stored for the message list to read back. */
    public static ArrayList<ContentItem> parseMessages(String response, int orgId) {
        JSONArray list = bodyList(response);
        // On an error answer nothing is stored and null is returned. On success the messages are
        // stored only when a user is signed in, but the list is returned either way.
        if (list == null) return null;
        if (BaseApplication.instance.userInfo != null) {
            LocalStore.saveMessages(BaseApplication.instance.userInfo.userId, list);
        }
        return JsonModels.readList(ContentItem.class, list);
    }

    /** The user's purchases; the lists reload from them. */
    public static boolean savePurchases(String response, int userId) {
        JSONArray list = bodyList(response);
        // false means the answer was an error and nothing was stored.
        if (list == null) return false;
        LocalStore.savePurchases(userId, list);
        return true;
    }

    /** The user's services, stored for the service list to read back. */
    public static boolean saveServices(String response) {
        JSONArray list = bodyList(response);
        // A missing user also gives false, even for a successful answer, because the rows are
        // stored under the user's id.
        if (list == null || BaseApplication.instance.userInfo == null) return false;
        LocalStore.saveServices(BaseApplication.instance.userInfo.userId, list);
        return true;
    }

    /** The user's shelf, stored for the shelf screen to read back. */
    public static boolean saveBookshelf(String response) {
        JSONArray list = bodyList(response);
        // The same rule as saveServices: with no user, nothing is stored.
        if (list == null || BaseApplication.instance.userInfo == null) return false;
        LocalStore.saveShelf(BaseApplication.instance.userInfo.userId, list);
        return true;
    }

    /** The item an activation unlocked. */
    public static Book parseActivatedItem(String response) {
        JSONObject body = body(response);
        if (body == null) return null;
        // Only the id and type are taken from the answer ("itemId", "itemType"). The rest of the
        // Book keeps its defaults, and a missing field reads as 0.
        Book book = new Book();
        book.id = body.optInt("itemId");
        book.type = body.optInt("itemType");
        return book;
    }

    /** The user after a payment: the personal page is told to redraw. */
    public static void log(String response) {
        // The broadcast goes out only when LoginApi.updateUser returns a non-null result.
        if (LoginApi.updateUser(response) != null) {
            BroadcastHelper.sendWorkerResult("personal_user_info_success", null, -1, null, null);
        }
    }

    /** version, logo address, phone and mail of the company; null on error. */
    public static String[] getCompanyInfo(DatabaseConnection connection, String response, Map<String, String> params) {
        JSONObject app = body(response);
        if (app == null) return null;
        // Callers read the array by position: 0 is the version, 1 the logo, 2 the phone and 3 the
        // mail. Missing fields are empty strings, and fileUrl leaves an empty logo empty.
        return new String[]{app.optString("version"), fileUrl(app.optString("logo")), app.optString("tel"),
                app.optString("mail")};
    }

    /** key, secret, phone and mail of the activation service; null on error. */
    public static String[] parseActivateInfo(DatabaseConnection connection, String response,
                                             Map<String, String> params) {
        JSONObject app = body(response);
        if (app == null) return null;
        // Same layout as the getCompanyInfo array, with the key and secret in the first two slots.
        // Missing fields read as empty strings.
        return new String[]{app.optString("activateKey"), app.optString("activateSecret"), app.optString("tel"),
                app.optString("mail")};
    }

    /** A service record as the browser opens it; null on error. */
    public static BookLoadEvent parseService(DatabaseConnection connection, String response, int userId) {
        JSONObject service = body(response);
        if (service == null) return null;
        // The generic read runs first and the three fields are set after it, so the id, type and
        // url set here replace whatever JsonModels.read put there. The url is made absolute with
        // fileUrl.
        BookLoadEvent event = JsonModels.read(BookLoadEvent.class, service);
        event.serviceId = service.optInt("id");
        event.serviceType = service.optInt("type");
        event.url = fileUrl(service.optString("url"));
        return event;
    }

    /** The uploaded recent visits are dropped locally once the server has them. */
    public static void handleUploadResult(Pair<String, Map<String, String>> pair) {
        // Any code other than 1 returns before the database is opened, so the local visits stay in
        // place.
        if (ApiRequest.code(pair.first) != 1) return;
        // openDatabase and closeDatabase are paired in finally, so the database is closed even if
        // the delete fails.
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            RecentVisitDao.getInstance().deleteAll(connection);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static List<VIPGoodsInfo> parseVipGoods(Pair<String, Map<String, String>> pair) {
        JSONArray list = bodyList(pair.first);
        List<VIPGoodsInfo> goods = new ArrayList<>();
        // An error answer gives an empty list, never null.
        if (list == null) return goods;
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.optJSONObject(i);
            // Each entry keeps the row's own JSON text as its last argument, next to the three
            // fields read from that row.
            goods.add(new VIPGoodsInfo(row.optInt("id"), row.optString("name"), row.optString("desc"), row.toString()));
        }
        return goods;
    }

    /** The coin packages: posted as RechargeCoinInfo (disabled when the answer is an error). */
    public static void process(String response) {
        JSONArray list = bodyList(response);
        List<RechargeCoinItem> coins = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.optJSONObject(i);
                coins.add(new RechargeCoinItem(row.optInt("id"), row.optInt("coins"), row.optString("price")));
            }
        }
        // The event is posted on every call. Its first argument is false only for an error answer,
        // and the coin list is then empty.
        EventBus.getDefault().post(new RechargeCoinInfo(list != null, coins));
    }

    // ---------------------------------------------------------------- statistics, records, points

    /**
     * The statistic configuration: entry 1 names the upload addresses, entry 2 the record tokens.
     * Both are stored and become the session's.
     */
    public static void saveStatisticConfig(Pair<String, Map<String, String>> pair) {
        JSONObject config = body(pair.first);
        if (config == null) return;
        // Both entries are read from the same config object; only their ids and the token columns
        // below tell them apart.
        StatisticEntry upload = JsonModels.read(StatisticEntry.class, config);
        upload.id = 1;
        StatisticEntry tokens = JsonModels.read(StatisticEntry.class, config);
        tokens.id = 2;
        // The server's one record token serves the progress and the upload requests. The api
        // table keeps a type 2 entry's tokens in its two text columns (read back by findByType).
        tokens.uploadToken = tokens.token;
        tokens.statisticUrl = tokens.token;
        tokens.statPath = tokens.pullToken;
        StatisticDatabase db = StatisticDatabase.getInstance(BaseApplication.instance);
        // The rows are written first and the session fields are set after them, so if an insert
        // throws, the session keeps its old entries.
        db.getEventDao().insert(upload);
        db.getEventDao().insert(tokens);
        BaseApplication.instance.sessionStat = upload;
        BaseApplication.instance.sessionStatB = tokens;
    }

    /** (result code, 1 when the server answered; the per-book counts of reading records). */
    public static Pair<Integer, List<Integer>> parseRecords(Pair<String, Map<String, String>> pair, List<Integer> bookIds) {
        JSONArray list = bodyList(pair.first);
        List<Integer> counts = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Counts are taken in the order of the answer's rows; the code does not match them
                // against bookIds.
                counts.add(list.optJSONObject(i).optInt("count"));
            }
        }
        // The code is the answer's own, so an error answer gives its code with an empty count
        // list.
        return new Pair<>(ApiRequest.code(pair.first), counts);
    }

    /**
     * The server's reading records of the pulled books, as (result code, (material records, media
     * records)) the way RecordPairHolder takes them. A server record the live one is already at or
     * beyond is left out, so only progress made elsewhere comes back.
     */
    public static Pair<Integer, Pair> parsePullResult(Pair<String, Map<String, String>> pair, List<Integer> bookIds,
                                                      int bookType, MediaRecord media, MaterialRecord material) {
        List<MaterialRecord> materials = new ArrayList<>();
        List<MediaRecord> medias = new ArrayList<>();
        JSONArray list = bodyList(pair.first);
        // An error answer keeps its own code and returns two empty lists. A success below always
        // reports 1.
        if (list == null) return new Pair<>(ApiRequest.code(pair.first), new Pair<>(materials, medias));
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            // Rows for books that are not in bookIds are dropped.
            if (!bookIds.contains(r.optInt("bi"))) continue;
            if ("materials".equals(r.optString("kind"))) {
                // A material row is dropped only when it is for the live record's lesson and its
                // position is not ahead. With the live record at lesson 7, position 120.0, a
                // server row for lesson 7 at 100.0 is dropped and one at 150.0 is kept. A row for
                // any other lesson is always kept.
                if (material != null && material.lessonId == r.optInt("lid")
                        && r.optDouble("mp") <= material.materialPosition) continue;
                materials.add(new MaterialRecord(r.optInt("ui"), r.optInt("bi"), r.optInt("bci"), r.optInt("bt"),
                        r.optInt("bst"), r.optInt("lid"), r.optInt("li"), r.optInt("lt"), r.optDouble("mp"),
                        r.optDouble("msp"), r.optDouble("md"), r.optInt("fs"), 1, r.optLong("et")));
            } else if ("media".equals(r.optString("kind"))) {
                // Media rows are compared by time instead: a row for the same book whose "tm" is
                // no later than the live sysTime is dropped.
                if (media != null && media.bookId == r.optInt("bi") && r.optLong("tm") <= media.sysTime) continue;
                // The upload carries no media count; a live record of the same book lends its own.
                int total = media != null && media.bookId == r.optInt("bi") ? media.totalMaterial : 0;
                medias.add(new MediaRecord(r.optInt("ui"), r.optInt("bi"), r.optInt("bci"), r.optInt("bt"),
                        r.optInt("bst"), r.optInt("cui"), r.optInt("cpi"), r.optInt("mid"), r.optInt("mi"),
                        total, 1, r.optLong("tm")));
            }
        }
        return new Pair<>(1, new Pair<>(materials, medias));
    }

    /** Sends one point entry; once the server has it, its local row is removed. */
    public static Single<Boolean> sendPoints(DatabaseConnection connection, String url, Map<String, String> params) {
        // The map runs when the request's Single succeeds. A transport failure passes through as
        // an error, and the row is left untouched.
        return ApiRequest.single(url, params).map(pair -> {
            if (ApiRequest.code(pair.first) != 1) return false;
            // The subquery picks a single rowid, so when several rows share the same user,
            // assignment and point value, each successful send removes only one of them. The bound
            // values come from the params keys userId, assignmentId and points.
            connection.execSQL("DELETE FROM point_record WHERE rowid = (SELECT rowid FROM point_record"
                            + " WHERE user_id = ? AND assignment_id = ? AND point = ? LIMIT 1)",
                    new Object[]{params.get("userId"), params.get("assignmentId"), params.get("points")});
            return true;
        });
    }

    // ---------------------------------------------------------------- baby growth

    public static BabyInfo requestBabyInfo(DatabaseConnection connection, String response, Map<String, String> params) {
        JSONObject baby = body(response);
        // Returns null on an error answer. Tag ids arrive as one string, which
        // BabyInfo.parseTagIds handles.
        if (baby == null) return null;
        BabyInfo info = new BabyInfo(baby.optInt("babyId"), baby.optInt("stage"), baby.optLong("dueDate"),
                baby.optInt("weekOfPregnancy"), baby.optInt("gender"), baby.optLong("birthTime"),
                baby.optString("name"), baby.optString("note"), null, null);
        info.parseTagIds(baby.optString("tagIds"));
        return info;
    }

    /**
     * The user's growth records after a save, which the answer gives in full: they replace the
     * user's rows of growth_record, which the list reads. Null when the save failed.
     */
    public static List<BabyMeasurement> parseGrowthRecords(DatabaseConnection connection, String response,
                                                           Map<String, String> params, boolean isModify) {
        JSONArray list = bodyList(response);
        if (list == null) return null;
        List<BabyMeasurement> records = new ArrayList<>();
        // userInfo is read without a null check, so a signed-in user is required here.
        int userId = BaseApplication.instance.userInfo.userId;
        // The user's old rows are deleted before the new ones are written, and only after the
        // answer has proved a success. A successful empty list leaves the user with no rows.
        connection.delete("growth_record", "gr_user_id =?", new String[]{String.valueOf(userId)});
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.optJSONObject(i);
            records.add(new BabyMeasurement(row.optInt("recordId"), row.optInt("gender"), row.optDouble("weight"),
                    row.optDouble("height"), row.optDouble("head"), row.optLong("measureTime")));
            ContentValues cv = new ContentValues();
            // The row keeps the server's recordId as gr_id, which postDeleteRecord later matches
            // on.
            cv.put("gr_id", row.optInt("recordId"));
            cv.put("gr_user_id", userId);
            cv.put("gr_weight", row.optDouble("weight"));
            cv.put("gr_height", row.optDouble("height"));
            cv.put("gr_head_cir", row.optDouble("head"));
            cv.put("gr_ct", row.optLong("measureTime"));
            connection.insert("growth_record", null, cv);
        }
        return records;
    }

    /** The answer's code; a deleted record (1) leaves growth_record too. */
    public static int postDeleteRecord(DatabaseConnection connection, String response, Map<String, String> params,
                                       BabyMeasurement record) {
        int code = ApiRequest.code(response);
        if (code == 1) {
            // Both the record id and the user id must match, so another user's row with the same
            // id is kept.
            connection.delete("growth_record", "gr_id =? AND gr_user_id =?", new String[]{
                    String.valueOf(record.recordId), String.valueOf(BaseApplication.instance.userInfo.userId)});
        }
        return code;
    }

    // ---------------------------------------------------------------- promotion

    /**
     * The rebate answer: its figures, incomes and cash-outs replace the user's stored ones (the
     * promotion page reads them from there), then the page is told to show them.
     */
    public static void logAction(DatabaseConnection connection, String response, Map<String, String> params)
            throws JSONException {
        JSONObject rebate = body(response);
        // An error answer throws before anything is written.
        if (rebate == null) throw new JSONException("answer " + ApiRequest.code(response));
        // The rebate rows are stored under userInfo.id.
        int userId = BaseApplication.instance.userInfo.id;
        RebateCashDao.getInstance().saveRebateCash(connection, new RebateCash(rebate.optDouble("remainder"),
                rebate.optDouble("rebateTotal"), rebate.optDouble("cashTotal"), rebate.optDouble("thisMonth")), userId);
        List<PromoItem> incomes = new ArrayList<>();
        JSONArray list = rebate.optJSONArray("incomes");
        for (int i = 0; list != null && i < list.length(); i++) {
            // getJSONObject throws on an entry that is not an object. By then the cash summary has
            // already been saved, but the two lists have not.
            JSONObject row = list.getJSONObject(i);
            incomes.add(new PromoItem(row.optInt("itemId"), row.optString("itemIdentify"), row.optInt("companyId"),
                    row.optString("companyIdentify"), row.optString("itemName"), row.optString("itemCover"),
                    row.optInt("itemType"), row.optInt("itemBookType"), row.optLong("buyTime"),
                    row.optString("buyerName"), row.optDouble("price")));
        }
        RebateIncomeDao.getInstance().saveIncomes(connection, incomes, userId);
        List<PromoItem> checkouts = new ArrayList<>();
        list = rebate.optJSONArray("checkouts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            // A cash-out keeps only its time and amount.
            checkouts.add(new PromoItem(row.optLong("buyTime"), row.optDouble("price")));
        }
        RebateCheckoutDao.getInstance().saveCheckouts(connection, checkouts, userId);
        // Posted only after all three saves have run.
        EventBus.getDefault().post(new PromoDataEvent());
    }

    /** A cash-out: the summary takes the new remainder, and FlagHolder tells the page the outcome. */
    public static void handleCheckoutResponse(DatabaseConnection connection, String response,
                                              Map<String, String> params, RebateCash summary) {
        JSONObject rebate = body(response);
        // optDouble falls back to the old remainder, so the summary keeps its value when the
        // answer has none.
        if (rebate != null && summary != null) summary.remainder = rebate.optDouble("remainder", summary.remainder);
        // Posted for both outcomes; the flag is false only for an error answer.
        EventBus.getDefault().post(new FlagHolder(rebate != null));
    }

    /**
     * The canvasser's answer: posted as CanvasserEvent with the promoter's QR image (read from its
     * address, qrUrl) and name; an answer without an image is a failure. Runs off the main thread.
     */
    public static void parseAndSave(DatabaseConnection connection, String response, Map<String, String> params) {
        JSONObject body = body(response);
        Bitmap qr = null;
        if (body != null) {
            // The image is fetched on the calling thread through a plain URL stream, which
            // try-with-resources closes.
            try (InputStream in = new URL(fileUrl(body.optString("qrUrl"))).openStream()) {
                // decodeStream gives null for data it cannot decode, and that is reported as a
                // failure, the same as a failed fetch.
                qr = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A failed fetch is logged and not rethrown, so the event is still posted.
                LogFiles.logError(e);
            }
        }
        EventBus.getDefault().post(new CanvasserEvent(qr != null, qr, body == null ? null : body.optString("name")));
    }

    // ---------------------------------------------------------------- course, classroom

    public static CatalogItem parseCourseCard(Pair<String, Map<String, String>> pair, int bookId, int userId) {
        JSONObject card = body(pair.first);
        if (card == null) return null;
        CatalogItem item = JsonModels.read(CatalogItem.class, card);
        // bookId and userId come from the caller, not the answer, and replace anything read for
        // those fields.
        item.bookId = bookId;
        item.userId = userId;
        return item;
    }

    /** (the user's classrooms, whether the server answered) or null on a failed answer. */
    public static Pair<List<ClassroomInfo>, Boolean> parseClassroomList(Pair<String, Map<String, String>> pair) {
        JSONArray list = bodyList(pair.first);
        // The Boolean is always true when a pair is returned; failure is signalled by null.
        if (list == null) return null;
        return new Pair<>(JsonModels.readList(ClassroomInfo.class, list), true);
    }

    public static ClassroomInfo parseClassroomInfo(String response) {
        // The only check is body's: an error answer hands null to JsonModels.read.
        return JsonModels.read(ClassroomInfo.class, body(response));
    }

    // ---------------------------------------------------------------- micro library

    /**
     * The book of a micro-library channel: (code, the books). A success stores the books as the
     * channel's entry and records the fetch time of the channel's page api.
     */
    public static Pair<Integer, List<Book>> queryBook(DatabaseConnection connection, DbConnection courseConnection,
                                                     String response, int mode, int channelId, int orgId, int bookId,
                                                     String bookIdentifier, boolean personal) {
        JSONArray list = bodyList(response);
        // An empty success list is treated like an error: code 1 with [] returns (1, null) and
        // stores nothing.
        if (list == null || list.length() == 0) return new Pair<>(ApiRequest.code(response), null);
        LocalStore.saveChannelBooks(channelId, orgId, list);
        // The fetch time is recorded only after the books are stored.
        PageApiDao.getInstance().savePageApiTime(channelId, orgId, bookId, bookIdentifier, mode);
        // A stored answer always reports code 1.
        return new Pair<>(1, JsonModels.readList(Book.class, list));
    }

    /** The micro-library book of the user; the answer marks the library as loaded. */
    public static void updateReadMark(DatabaseConnection connection, String response, int userId) throws JSONException {
        // On an error answer the flag is left unchanged and the exception informs the caller.
        if (body(response) == null) throw new JSONException("answer " + ApiRequest.code(response));
        BaseApplication.instance.microLibLoaded = true;
    }

    /** A library's categories: they are stored with their fetch time, and CateDataEvent posted. */
    public static void log(int libId, String memberId, String response) {
        JSONArray list = bodyList(response);
        if (list != null) {
            MicroLibDao.getInstance().saveCategories(libId, list);
            // The arguments follow queryBook's order: no channel (0), the library app id in the
            // slot where queryBook passes orgId, the library id, the member id, and API_CATEGORIES
            // as the mode.
            PageApiDao.getInstance().savePageApiTime(0, MICRO_LIB_APP, libId, memberId, API_CATEGORIES);
        }
        // The event is posted on every call, even when nothing was stored.
        EventBus.getDefault().post(new CateDataEvent());
    }

    public static CateItemDataEvent parseCateItems(String response, int libraryId, String bookIdentifier) {
        JSONArray list = bodyList(response);
        // The flag is false for an error answer, and the null list is then passed to
        // JsonModels.readList.
        return new CateItemDataEvent(list != null, JsonModels.readList(MicroLibCategory.class, list));
    }

    /**
     * One page of a library: its channels and the library's limits are stored, its fetch time is
     * recorded and PageDataEvent posted.
     */
    public static void parsePageContent(String response, int bookId, String bookIdentifier, int pageNumber,
                                        int pageInfoId, int resourceId) {
        JSONObject page = body(response);
        if (page != null) {
            PageContentDao.getInstance().savePage(bookId, bookIdentifier, pageInfoId, resourceId,
                    page.optJSONArray("channels"));
            BookExtendDao.getInstance().saveBookExtend(bookId,
                    JsonModels.fill(new BookExtend(), page.optJSONObject("bookExtend")));
            // pageNumber goes in the slot where queryBook passes its mode.
            PageApiDao.getInstance().savePageApiTime(pageInfoId, resourceId, bookId, bookIdentifier, pageNumber);
        }
        // Posted whether or not the page was stored.
        EventBus.getDefault().post(new PageDataEvent());
    }

    public static void parsePageCatalog(String response, int bookId, String bookIdentifier, int resourceId) {
        JSONArray list = bodyList(response);
        EventBus.getDefault().post(new PageInfoEvent(list != null, JsonModels.readList(PageInfo.class, list)));
    }

    public static void logGroupDetail(String response, int bookId, String bookIdentifier) {
        JSONArray list = bodyList(response);
        MicroBook group = new MicroBook();
        group.items = JsonModels.readList(MicroLibCategory.class, list);
        // Posted on every call, with 0 as its last argument; the success flag follows whether the
        // list was read.
        EventBus.getDefault().post(new GroupDetailDataEvent(list != null, group, 0));
    }

    public static void logItemDetail(String response, MicroLibCategory item, int userId, int bookId,
                                     String bookIdentifier) {
        JSONObject detail = body(response);
        // The detail is written into the caller's own item, so the event carries that same object.
        if (detail != null && item != null) JsonModels.fill(item, detail);
        EventBus.getDefault().post(new MicroLibDetailEvent(detail != null, item));
    }

    /** A library search was answered: the search history shown beside it is refreshed. */
    public static void log(String response, int tid, String bookIdentifier, String keyword, String tag,
                           String componentJson) {
        // Nothing is posted for an error answer.
        if (bodyList(response) != null) EventBus.getDefault().post(new HistoryRefreshEvent());
    }

    // ---------------------------------------------------------------- helpers

    /** A server file path as a full address (addresses stay as they are). */
    static String fileUrl(String path) {
        // Null and empty paths come back unchanged, as does anything that starts with "http".
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return "http://" + com.bravano.vvportal.config.LogConfig.host + path;
    }
}
