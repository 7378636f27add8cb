/*
 * Builds the form parameters for each server call the screens make and passes them to ApiRequest,
 * either with a ResponseCallback and tag through post or as a Single of body and sent parameters
 * through single. Most addresses are paths under the api base; postStatistics, getClassroomInfo
 * and buildPointRequests take or build a full address. The stale checks read timestamps from the
 * api_request table or from PageApiDao and compare them with the current time. markUpdated, which
 * callers run after a successful fetch, writes the timestamp that needsUpdate reads. The network
 * checks ask ConnectivityManager through BaseApplication.instance, so that instance must be set
 * before any of them runs.
 */
package com.bravano.vvportal.network;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.bookopen.ThirdPartyLogin;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.model.PointEntry;
import com.bravano.vvportal.helper.ShareUrlParser;
import com.bravano.vvportal.microlib.persistence.PageApiDao;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.server.api.ServerApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The app's requests to its server, one method per request the screens send, plus the network
 * state and "is the cached copy stale" checks they make before sending.
 * <p>
 * Each request is an {@link ApiRequest} to {@code api/<area>/<action>} with the caller's values
 * as form parameters. Results come back the way each caller waits for them: a
 * {@link ResponseCallback}, or a Single of (response body, sent parameters).
 */
public final class NetworkUtils {

    /** A micro-library page is refetched once it is older than this. */
    private static final long REFRESH_INTERVAL_MS = 3_600_000L;

    private NetworkUtils() {
    }

    // ---------------------------------------------------------------- network state

    private static NetworkInfo activeNetwork() {
        // A missing ConnectivityManager is treated like having no active network, so every check
        // below then reports no network.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** 0 no network, 1 mobile data, 2 Wi-Fi (or any other unmetered link). */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) return 0;
        // Only TYPE_MOBILE gives 1; any other connected type, Ethernet for example, gives 2.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    /** Streaming is blocked when there is no network to stream over. */
    public static boolean isNetworkBlocked() {
        return !isNetworkAvailable();
    }

    /** True when nobody is logged in, so content that needs an account asks for a login. */
    public static boolean needLogin() {
        // A missing user and a guest user both count as not logged in.
        UserInfo user = BaseApplication.instance.userInfo;
        return user == null || user.isGuest();
    }

    /** True when there is no account to use mobile data for, so the app goes offline on it. */
    public static boolean checkAccount(Object account) {
        // Only null counts as no account; any object passed in, whatever it holds, counts as an
        // account.
        return account == null;
    }

    // ---------------------------------------------------------------- staleness of cached lists

    /**
     * Whether the list fetched under api {@code key} (table api_request: 3 user info, 5 purchases,
     * 6 search keywords, 8 book set, 10 promotion, ...) was never fetched or is older than the
     * api's interval.
     */
    public static boolean needsUpdate(DatabaseConnection connection, int key) {
        // Column 0 is the interval and column 1 the time of the last fetch, in the order of this
        // projection.
        Cursor c = connection.query("api_request", new String[]{"api_interval_time", "local_time"}, "api_id =?",
                new String[]{String.valueOf(key)}, null, null, null);
        try {
            // An api with no row counts as never fetched and is always stale.
            if (!c.moveToFirst()) return true;
            // Stale once the elapsed time reaches the interval; with interval 600000 and
            // local_time 1000, a check at 601000 gives 600000 >= 600000, so true.
            return System.currentTimeMillis() - c.getLong(1) >= c.getLong(0);
        } finally {
            // The cursor is closed in finally, so an early return or a throw in the reads still
            // releases it.
            connection.closeCursor(c);
        }
    }

    /** Records that the list of api {@code key} was just fetched. */
    public static void markUpdated(int key) {
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("local_time", System.currentTimeMillis());
            // update changes only an existing row; an api_id without a row stays without one, and
            // needsUpdate keeps reporting it as never fetched.
            connection.update("api_request", values, "api_id =?", new String[]{String.valueOf(key)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Stale once an hour or more has passed since the time PageApiDao holds for this key; exactly
     * 3,600,000 ms later already counts as stale.
     */
    private static boolean pageApiStale(int pageId, int appId, int serverId, String phone, int api) {
        long last = PageApiDao.getInstance().getPageApiTime(pageId, appId, serverId, phone, api);
        return System.currentTimeMillis() - last >= REFRESH_INTERVAL_MS;
    }

    /** Micro-library category list (api 4) of one library. */
    public static boolean shouldRefresh(Object connection, int api, int pageId, int appId, int libId,
                                        String memberId, boolean personal) {
        // The library id is passed as the server-id part of the key and the member id as the phone
        // part.
        return pageApiStale(pageId, appId, libId, memberId, api);
    }

    /** One micro-library page. */
    public static boolean checkPageUpdate(Object connection, int pageNumber, int pageInfoId, int resourceId,
                                          int bookId, String bookIdentifier, boolean personal) {
        // The page number takes the api slot of the key, and the page info id, resource id, book
        // id and identifier fill the others in order.
        return pageApiStale(pageInfoId, resourceId, bookId, bookIdentifier, pageNumber);
    }

    /** The book of a micro-library channel. */
    public static boolean checkBookUpdate(Object connection, int mode, int channelId, int orgId,
                                          int bookId, String bookIdentifier, boolean personal) {
        // The mode takes the api slot, so each mode of one channel book is timed separately.
        return pageApiStale(channelId, orgId, bookId, bookIdentifier, mode);
    }

    // ---------------------------------------------------------------- account

    public static void login(String tag, String account, String securePassword, String password,
                             ResponseCallback callback) {
        // The password sent is securePassword.
        ApiRequest.post("user/login", ApiRequest.params("account", account, "password", securePassword),
                tag, callback);
    }

    /** Logs in again after releasing the account's other devices (device limit reached). */
    public static void releaseDevice(ResponseCallback callback, String account, String password,
                                     int userType, String token) {
        // Sent with no tag, and the old token is passed as oldToken.
        ApiRequest.post("user/releaseDevice", ApiRequest.params("account", account, "password", password,
                "userType", userType, "oldToken", token), null, callback);
    }

    /** Sends a verification code; type 1 register, 2 reset password, 3 bind phone. */
    public static void getVerifyCode(String tag, String account, int type, ResponseCallback callback) {
        ApiRequest.post("user/sendCode", ApiRequest.params("account", account, "type", type), tag, callback);
    }

    public static void checkVerifyCode(String tag, String account, String code, String type,
                                       String sessionToken, ResponseCallback callback) {
        ApiRequest.post("user/checkCode", ApiRequest.params("account", account, "code", code, "type", type,
                "session", sessionToken), tag, callback);
    }

    /**
     * The phone page of a WeChat / QQ sign-in that has no account yet: the checked phone is bound
     * to the pending sign-in, which logs its account in.
     */
    public static void verifyCode(ResponseCallback callback, String account, String code) {
        // Sent with no tag.
        bindPhone(null, account, code, callback);
    }

    public static void bindPhone(String tag, String phone, String code, ResponseCallback callback) {
        // The key comes from ThirdPartyLogin.pendingKey(), so a sign-in must be pending for the
        // bind to log an account in.
        ApiRequest.post("user/bindPhone", ApiRequest.params("phone", phone, "code", code,
                "key", ThirdPartyLogin.pendingKey()), tag, callback);
    }

    public static void register(String tag, String account, String securePassword, String password,
                                String phoneKey, String code, ResponseCallback callback) {
        // The phone key is sent as session, the same field checkVerifyCode uses for its session
        // token.
        ApiRequest.post("user/register", ApiRequest.params("account", account, "password", securePassword,
                "session", phoneKey, "code", code), tag, callback);
    }

    public static void changePassword(String tag, String account, String securePassword, String password,
                                      String phoneKey, String code, ResponseCallback callback) {
        // Same parameters as register, on the reset-password action.
        ApiRequest.post("user/resetPassword", ApiRequest.params("account", account, "password", securePassword,
                "session", phoneKey, "code", code), tag, callback);
    }

    public static void requestLogout(String tag, ResponseCallback callback) {
        ApiRequest.post("user/logout", ApiRequest.params(), tag, callback);
    }

    public static void requestUserInfo(String tag, ResponseCallback callback) {
        ApiRequest.post("user/info", ApiRequest.params(), tag, callback);
    }

    /** Refreshes the user (balance, VIP state) after a payment. */
    public static void runOnNetwork(ResponseCallback callback) {
        // Sent with no tag; the callback gets the answer of user/info.
        requestUserInfo(null, callback);
    }

    // ---------------------------------------------------------------- store: books, series, pages

    public static void requestBookInfo(boolean withGoods, int companyId, String companyIdentifier,
                                       String identifier, int bookId, String tag, ResponseCallback callback) {
        // This overload hands off to ServerApi.getBookInfo; the one-argument-pair overload further
        // down asks for the micro-library book instead.
        ServerApi.getBookInfo(withGoods, companyId, companyIdentifier, identifier, bookId, tag, callback);
    }

    /** The detail of one store item, with the user's purchase and collection state. */
    public static void requestDetail(int itemId, String tag, ResponseCallback callback) {
        ApiRequest.post("book/detail", ApiRequest.params("id", itemId), tag, callback);
    }

    /** Asks the server for a book's download; the answer is only acknowledged. */
    public static void requestBook(String tag, int bookId, ResponseCallback callback, int type, int operationId) {
        // type and operationId are sent unchanged with the book id.
        ApiRequest.post("book/download", ApiRequest.params("id", bookId, "type", type,
                "operationId", operationId), tag, callback);
    }

    /** One store page (book set / channel list). */
    public static void requestPageData(String tag, String pageId, ResponseCallback callback) {
        ApiRequest.post("store/page", ApiRequest.params("pageId", pageId), tag, callback);
    }

    public static void requestCategoryBooks(int channelType, int cateId, int type, String title, int page,
                                            boolean matchMainCate, String tag, ResponseCallback callback) {
        // matchMainCate is sent through params together with the other values.
        ApiRequest.post("store/category", ApiRequest.params("channelType", channelType, "cateId", cateId,
                "type", type, "title", title, "page", page, "matchMainCate", matchMainCate), tag, callback);
    }

    public static void requestSearchKeywords(String tag, int companyId, ResponseCallback callback) {
        // The hot words are asked for one company.
        ApiRequest.post("search/hotWords", ApiRequest.params("companyId", companyId), tag, callback);
    }

    public static void searchBooks(String tag, String keyword, int companyId, ResponseCallback callback) {
        // Search is scoped to one company, as the keywords are.
        ApiRequest.post("search/books", ApiRequest.params("keyword", keyword, "companyId", companyId), tag, callback);
    }

    /** A news / web page by its id and address. */
    public static Single<Pair<String, Map<String, String>>> fetchNews(int pageId, String pageUrl) {
        // Returns a Single; the request is made through ApiRequest.single rather than with a
        // callback.
        return ApiRequest.single("store/news", ApiRequest.params("pageId", pageId, "url", pageUrl));
    }

    /**
     * The share link of an item or service. The course-card finish page (COURSE_FINISH_TAG) only
     * logs the answer and waits for the link as ShareUrlEvent, which is posted here for it.
     */
    public static void getShareUrl(boolean isService, int serviceId, int serviceType, int itemType, int bookType,
                                   int itemId, String identifier, String title, String tag,
                                   ResponseCallback callback) {
        // Only the COURSE_FINISH_TAG tag gets a wrapping callback; any other tag gets the caller's
        // callback unchanged.
        ApiRequest.post("share/url", ApiRequest.params("isService", isService, "serviceId", serviceId,
                "serviceType", serviceType, "itemType", itemType, "bookType", bookType, "itemId", itemId,
                "identifier", identifier, "title", title), tag, !"COURSE_FINISH_TAG".equals(tag) ? callback
                : new ResponseCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        // The share link is parsed before the caller sees the answer, so the parse
                        // has already run when the caller's onResponse is called.
                        ShareUrlParser.parseShareUrl(response);
                        callback.onResponse(response, params);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors are passed on unchanged; nothing is parsed on failure.
                        callback.onError(error);
                    }
                });
    }

    // ---------------------------------------------------------------- personal centre

    /** The user's purchases. */
    public static void request(String tag, ResponseCallback callback) {
        // The user's purchases, with no parameters beyond what ApiRequest adds.
        ApiRequest.post("order/purchases", ApiRequest.params(), tag, callback);
    }

    public static void requestBuyList(String tag, ResponseCallback callback) {
        // Same request as request; both send order/purchases.
        request(tag, callback);
    }

    public static void postMessageRead(int messageId) {
        // Passes no tag and no callback.
        ApiRequest.post("message/read", ApiRequest.params("messageId", messageId), null, null);
    }

    public static void requestCompanyInfo(ResponseCallback callback) {
        ApiRequest.post("app/company", ApiRequest.params(), null, callback);
    }

    public static void requestActivateInfo(ResponseCallback callback) {
        ApiRequest.post("activate/info", ApiRequest.params(), null, callback);
    }

    public static void requestServiceInfo(int userId, int serviceId, int serviceType, ResponseCallback callback) {
        // The user id is sent explicitly together with the service id and type.
        ApiRequest.post("service/info", ApiRequest.params("userId", userId, "serviceId", serviceId,
                "serviceType", serviceType), null, callback);
    }

    /**
     * The visits go as one JSON string in a single form field.
     */
    public static Single<Pair<String, Map<String, String>>> uploadRecentVisits(String visitsJson) {
        return ApiRequest.single("service/visits", ApiRequest.params("visits", visitsJson));
    }

    public static void fetchRechargeCoins(ResponseCallback callback) {
        ApiRequest.post("goods/coins", ApiRequest.params(), null, callback);
    }

    /**
     * Returns a Single; the goods come as the body of the pair.
     */
    public static Single<Pair<String, Map<String, String>>> getVipGoods() {
        return ApiRequest.single("goods/vip", ApiRequest.params());
    }

    // ---------------------------------------------------------------- promotion

    public static void getRebateData(ResponseCallback callback) {
        ApiRequest.post("promo/rebate", ApiRequest.params(), null, callback);
    }

    public static void requestCheckout(String amount, String openId, String nickName, ResponseCallback callback) {
        // amount, openId and nickName are sent as the caller passes them.
        ApiRequest.post("promo/checkout", ApiRequest.params("amount", amount, "openId", openId,
                "nickName", nickName), null, callback);
    }

    public static void requestCanvasser(ResponseCallback callback, String requestParam) {
        // The whole request parameter goes as one form field named param.
        ApiRequest.post("promo/canvasser", ApiRequest.params("param", requestParam), null, callback);
    }

    // ---------------------------------------------------------------- reading notes, records, statistics

    public static void requestNoteSync(String userId, String bookId, String notes, String updateTime,
                                       ResponseCallback callback) throws UnsupportedEncodingException, JSONException {
        // All values are sent as strings, the notes as one field.
        ApiRequest.post("note/sync", ApiRequest.params("userId", userId, "bookId", bookId, "note", notes,
                "updateTime", updateTime), null, callback);
    }

    public static Single<Pair<String, Map<String, String>>> requestStatisticConfig() {
        return ApiRequest.single("stat/config", ApiRequest.params());
    }

    /** Uploads study times to the statistic address of the statistic config. */
    public static Single<Pair<String, Map<String, String>>> postStatistics(String url, JSONObject data, String deviceOs,
                                                                            String osVersion, String deviceType, String pr) {
        // url is the full statistic address from the config, not a path under the api base; the
        // data object is sent as its JSON text.
        return ApiRequest.single(url, ApiRequest.params("data", data.toString(), "os", deviceOs,
                "osVersion", osVersion, "deviceType", deviceType, "pr", pr));
    }

    public static Single<Pair<String, Map<String, String>>> requestRecords(String token, String bookIds, String userId) {
        // The stat token goes with the ids so the progress of several books comes in one request.
        return ApiRequest.single("record/progress", ApiRequest.params("statToken", token, "bookIds", bookIds,
                "userId", userId));
    }

    public static Single<Pair<String, Map<String, String>>> postStatRecords(String token, JSONArray materials,
                                                                             JSONArray media) {
        // Both arrays are sent as their JSON text.
        return ApiRequest.single("record/upload", ApiRequest.params("statToken", token,
                "materials", materials.toString(), "media", media.toString()));
    }

    public static Single<Pair<String, Map<String, String>>> pullRecords(String token, String period, String station) {
        // period and station are passed through unchanged.
        return ApiRequest.single("record/pull", ApiRequest.params("statToken", token, "period", period,
                "station", station));
    }

    /** One (address, parameters) pair per pending point entry; ActionLogger.sendPoints sends it. */
    public static Observable<Pair<String, Map<String, String>>> buildPointRequests(List<?> entries) {
        // The map is lazy: parameters are built per entry only when the Observable is subscribed,
        // and each subscription builds them again.
        return Observable.fromIterable(entries).map(o -> {
            // Every entry must be a PointEntry; any other type fails the stream with a
            // ClassCastException.
            PointEntry entry = (PointEntry) o;
            // The address is built in full from LogConfig.apiBase(), since these pairs are sent by
            // ActionLogger, not by ApiRequest.
            return new Pair<>(LogConfig.apiBase() + "point/add", ApiRequest.params("userId", entry.userId,
                    "points", entry.point, "assignmentId", entry.assignmentId));
        });
    }

    // ---------------------------------------------------------------- baby growth

    public static Single<Pair<String, Map<String, String>>> getRequestParams() {
        // Returns the baby/info request as a Single.
        return ApiRequest.single("baby/info", ApiRequest.params());
    }

    /**
     * Shared by the save and update calls; the tag ids are joined into one string by joinTagIds.
     */
    private static Map<String, String> babyParams(BabyInfo info) {
        return ApiRequest.params("babyId", info.babyId, "stage", info.state, "dueDate", info.dueDate,
                "weekOfPregnancy", info.weekOfPregnancy, "gender", info.gender, "birthTime", info.birthTime,
                "name", info.name, "note", info.note, "tagIds", info.joinTagIds());
    }

    public static Single<Pair<String, Map<String, String>>> uploadBabyInfo(BabyInfo info) {
        // Identical to updateBabyInfo: both send the same parameters to baby/save.
        return ApiRequest.single("baby/save", babyParams(info));
    }

    public static Single<Pair<String, Map<String, String>>> updateBabyInfo(BabyInfo info) {
        return ApiRequest.single("baby/save", babyParams(info));
    }

    public static Single<Pair<String, Map<String, String>>> saveGrowthRecord(BabyMeasurement record, boolean isModify) {
        // A new record is sent with recordId -1; only a modification sends the record's own id.
        return ApiRequest.single("baby/record/save", ApiRequest.params("recordId", isModify ? record.recordId : -1,
                "gender", record.gender, "weight", record.weightKg, "height", record.heightCm, "head", record.headCm,
                "measureTime", record.measureTime));
    }

    public static Single<Pair<String, Map<String, String>>> buildDeleteRecord(BabyMeasurement record) {
        // Only the record id is sent.
        return ApiRequest.single("baby/record/delete", ApiRequest.params("recordId", record.recordId));
    }

    // ---------------------------------------------------------------- course, classroom

    public static Single<Pair<String, Map<String, String>>> getCourseCard(int bookId) {
        // Returns a Single of the card for one book.
        return ApiRequest.single("course/card", ApiRequest.params("bookId", bookId));
    }

    public static void requestCourseResources(int courseId, String tag, ResponseCallback callback) {
        // Sent with the caller's tag, so it goes through the same callback flow as the other
        // course calls.
        ApiRequest.post("course/resources", ApiRequest.params("courseId", courseId), tag, callback);
    }

    public static void requestCategoryContent(int courseId, int categoryId, String tag, ResponseCallback callback) {
        // Both ids are needed to name one category of one course.
        ApiRequest.post("course/category", ApiRequest.params("courseId", courseId, "categoryId", categoryId),
                tag, callback);
    }

    public static Single<Pair<String, Map<String, String>>> getClassroomList() {
        // Returns the classroom list as a Single.
        return ApiRequest.single("classroom/list", ApiRequest.params());
    }

    /** The classroom behind a join link; the link is the full address the classroom page gave. */
    public static Single<String> getClassroomInfo(String joinUrl) {
        // Only the body is kept; the parameters of the pair are dropped.
        return ApiRequest.single(joinUrl, ApiRequest.params()).map(pair -> pair.first);
    }

    public static Single<Pair<String, Map<String, String>>> joinClassroom(String classroomId, String userId,
                                                                           String studentNumber, String studentName) {
        // The student number and name go with the ids of classroom and user.
        return ApiRequest.single("classroom/join", ApiRequest.params("classroomId", classroomId, "userId", userId,
                "studentNumber", studentNumber, "studentName", studentName));
    }

    // ---------------------------------------------------------------- micro library

    /** The micro-library book of the logged-in user. */
    public static void requestBookInfo(String tag, ResponseCallback callback) {
        // No parameters beyond what ApiRequest adds; the user is not passed explicitly.
        ApiRequest.post("microlib/book", ApiRequest.params(), tag, callback);
    }

    public static void requestCategoryList(String tag, String channelId, ResponseCallback callback)
            throws UnsupportedEncodingException, JSONException {
        // The channel id is sent as the string the caller gives.
        ApiRequest.post("microlib/channel", ApiRequest.params("channelId", channelId), tag, callback);
    }

    public static Single<Pair<String, Map<String, String>>> requestCategories(String libId, String channelItemId) {
        // The channel item id is sent under the name itemId.
        return ApiRequest.single("microlib/categories", ApiRequest.params("libId", libId, "itemId", channelItemId));
    }

    public static Single<Pair<String, Map<String, String>>> getMicroLibCateItems(String libId, String appId,
                                                                                  String cateId, String page,
                                                                                  String pageSize) {
        // Paging values are strings here, while the other paged calls take ints.
        return ApiRequest.single("microlib/cateItems", ApiRequest.params("libId", libId, "appId", appId,
                "cateId", cateId, "page", page, "pageSize", pageSize));
    }

    public static void getPageContent(String tag, String pageId, String bookId, ResponseCallback callback)
            throws JSONException, UnsupportedEncodingException {
        // Asks for one page of a book by page id.
        ApiRequest.post("microlib/page", ApiRequest.params("pageId", pageId, "bookId", bookId), tag, callback);
    }

    public static void getPageByCatalog(String tag, String resourceId, String bookId, ResponseCallback callback)
            throws JSONException, UnsupportedEncodingException {
        // Asks for the page of a catalog resource of a book.
        ApiRequest.post("microlib/catalog", ApiRequest.params("resourceId", resourceId, "bookId", bookId),
                tag, callback);
    }

    public static void requestItemDetail(String tag, ResponseCallback callback, String bookId, String categoryCode,
                                         int categoryId) throws JSONException, UnsupportedEncodingException {
        // The category is sent both as its code and as its id.
        ApiRequest.post("microlib/item", ApiRequest.params("bookId", bookId, "categoryCode", categoryCode,
                "categoryId", categoryId), tag, callback);
    }

    public static void getGroupDetail(String tag, ResponseCallback callback, String searchType, int page,
                                      int pageSize, String groupId, String groupCode, String keyword)
            throws JSONException, UnsupportedEncodingException {
        // The group is sent by both id and code, with the search type, keyword and paging.
        ApiRequest.post("microlib/group", ApiRequest.params("searchType", searchType, "page", page,
                "pageSize", pageSize, "groupId", groupId, "groupCode", groupCode, "keyword", keyword), tag, callback);
    }

    public static void searchMicroLib(String tag, ResponseCallback callback, String libId, int type, String keyword,
                                      int page, int pageSize, int componentId)
            throws JSONException, UnsupportedEncodingException {
        // An unscoped search: the same request as searchMicroLibInScope with an empty scope.
        searchMicroLibInScope(tag, callback, libId, type, keyword, page, pageSize, componentId, "");
    }

    public static void searchMicroLibInScope(String tag, ResponseCallback callback, String libId, int type,
                                             String keyword, int page, int pageSize, int componentId, String scope)
            throws JSONException, UnsupportedEncodingException {
        // scope is always sent, empty when the caller gave none.
        ApiRequest.post("microlib/search", ApiRequest.params("libId", libId, "type", type, "keyword", keyword,
                "page", page, "pageSize", pageSize, "componentId", componentId, "scope", scope), tag, callback);
    }
}
