/*
 * Registers request handlers on the given BackendServer, grouped into account, store, personal
 * centre, reading, baby growth, course and micro library routes, all installed through the static
 * install call. Each handler reads its parameters from the call (p for text, n for numbers) and
 * looks up, inserts, edits or removes rows in the server's named tables through first, where,
 * insert and rows. A handler answers either with a record or list built from those rows, or with
 * c.fail and an error code. Logging in stores a fresh token on the user row, and the routes that
 * need a user refuse a negative c.userId(). Installing the store routes also uploads, once, each
 * book row that has lessons as a JSON file named by its "file" field.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.ACCOUNT_EXISTS;
import static server.BackendServer.CODE_USED;
import static server.BackendServer.EMPTY_INPUT;
import static server.BackendServer.NOT_FOUND;
import static server.BackendServer.NOT_LOGGED_IN;
import static server.BackendServer.NO_ACCOUNT;
import static server.BackendServer.UNKNOWN_CODE;
import static server.BackendServer.WRONG_CODE;
import static server.BackendServer.WRONG_PASSWORD;
import static server.BackendServer.asLong;
import static server.BackendServer.record;

/**
 * The requests the stand-in backend answers (part of the server stand-in, see BackendServer).
 * Each route reads the stored tables or changes them; none answers with fixed text.
 */
final class Routes {

    private static final String PASSWORD = "password";
    /** Answer to a login from one device too many. */
    private static final int DEVICE_LIMIT = 1217;
    /** Download type of one lesson of a media course (the app's OfflineController.REQUEST_LESSON). */
    private static final int LESSON_DOWNLOAD = 2;

    private final BackendServer s;

    private Routes(BackendServer s) {
        this.s = s;
    }

    static void install(BackendServer s) {
        new Routes(s).install();
    }

    private void install() {
        account();
        store();
        personal();
        reading();
        baby();
        course();
        microLib();
    }

    // ---------------------------------------------------------------- helpers

    /** A user as the app sees it: every field but the password. */
    private static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove(PASSWORD);
        copy.remove("devices");
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> devices(Map<String, Object> user) {
        return (List<Object>) user.computeIfAbsent("devices", k -> new ArrayList<>());
    }

    private Map<String, Object> loginAs(Map<String, Object> user) {
        user.put("token", s.newToken());
        return publicUser(user);
    }

    private Map<String, Object> book(Object id) {
        Map<String, Object> b = s.first("books", "id", id);
        // A micro library is sold as a store item too.
        return b != null ? b : s.first("libBooks", "id", id);
    }

    /** The lesson of a media course with this number, or null. */
    private static Map<String, Object> lesson(Map<String, Object> book, long lessonNo) {
        Object lessons = book.get("lessons");
        if (lessons instanceof List) {
            for (Object o : (List<?>) lessons) {
                @SuppressWarnings("unchecked")
                Map<String, Object> lesson = (Map<String, Object>) o;
                if (asLong(lesson.get("lessonNo")) == lessonNo) return lesson;
            }
        }
        return null;
    }

    private boolean purchased(long userId, Object itemId, Object itemType) {
        return !s.where("purchases", "userId", userId, "itemId", itemId, "itemType", itemType).isEmpty();
    }

    /** A store item with the caller's purchase and shelf state added. */
    private Map<String, Object> withState(Map<String, Object> item, int itemType, long userId) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        copy.put("purchased", purchased(userId, item.get("id"), itemType));
        // An item sold as goods carries them, with whether the caller bought them.
        if (item.get("periodGoods") instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> goods = new LinkedHashMap<>((Map<String, Object>) item.get("periodGoods"));
            goods.put("purchased", copy.get("purchased"));
            copy.put("periodGoods", goods);
        }
        copy.put("collection", !s.where("shelf", "userId", userId, "itemId", item.get("id"), "itemType", itemType)
                .isEmpty());
        return copy;
    }

    /** A book's record with the name of its category ("category"), which its detail page links to. */
    private Map<String, Object> withCategory(Map<String, Object> book) {
        Map<String, Object> category = s.first("categories", "id", book.get("categoryId"));
        if (category != null) book.put("category", category.get("name"));
        return book;
    }

    private List<Map<String, Object>> books(Object ids, long userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                Map<String, Object> b = book(id);
                if (b != null) out.add(withState(b, 1, userId));
            }
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, long page, long pageSize) {
        int size = pageSize > 0 ? (int) pageSize : 20;
        int from = (int) Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static boolean contains(Object field, String keyword) {
        return field != null && String.valueOf(field).toLowerCase().contains(keyword.toLowerCase());
    }

    /** The user whose account name or phone this is (a phone logs in like the account name). */
    private Map<String, Object> byAccountOrPhone(String name) {
        Map<String, Object> user = s.first("users", "account", name);
        return user != null ? user : s.first("users", "phone", name);
    }

    /** Checks the code sent to an account; the caller's session is checked when it sent one. */
    private boolean codeMatches(BackendServer.Call c, String account) {
        Map<String, Object> sent = s.first("codes", "account", account, "code", c.p("code"));
        return sent != null && (c.p("session").isEmpty() || c.p("session").equals(sent.get("session")));
    }

    // ---------------------------------------------------------------- account

    private void account() {
        s.route("user/login", c -> {
            if (c.p("account").isEmpty() || c.p(PASSWORD).isEmpty()) return c.fail(EMPTY_INPUT, "");
            Map<String, Object> user = s.first("users", "account", c.p("account"));
            if (user == null) user = s.first("users", "phone", c.p("account"));
            if (user == null) return c.fail(NO_ACCOUNT, "no such account");
            if (!c.p(PASSWORD).equals(user.get(PASSWORD))) return c.fail(WRONG_PASSWORD, "wrong password");
            // An account may be limited to a number of devices ("maxDevices"); a further device
            // is refused until the others are released.
            List<Object> devices = devices(user);
            long max = asLong(user.get("maxDevices"));
            if (max > 0 && !devices.contains(c.p("deviceId")) && devices.size() >= max) {
                c.fail(DEVICE_LIMIT, "device limit reached");
                return record("account", user.get("account"), "userType", user.get("userType"));
            }
            if (!devices.contains(c.p("deviceId"))) devices.add(c.p("deviceId"));
            return loginAs(user);
        });
        // Releasing the other devices: only this one stays, with a new session.
        s.route("user/releaseDevice", c -> {
            Map<String, Object> user = s.first("users", "account", c.p("account"));
            if (user == null) return c.fail(NO_ACCOUNT, "no such account");
            if (!c.p(PASSWORD).equals(user.get(PASSWORD))) return c.fail(WRONG_PASSWORD, "wrong password");
            devices(user).clear();
            devices(user).add(c.p("deviceId"));
            return loginAs(user);
        });
        s.route("user/sendCode", c -> {
            String account = c.p("account");
            if (account.isEmpty()) return c.fail(EMPTY_INPUT, "");
            boolean exists = byAccountOrPhone(account) != null;
            if (c.n("type") == 1 && exists) return c.fail(ACCOUNT_EXISTS, "account exists");
            if (c.n("type") == 2 && !exists) return c.fail(NO_ACCOUNT, "no such account");
            String code = s.newCode();
            String session = s.newToken();
            s.rows("codes").removeAll(s.where("codes", "account", account));
            s.insert("codes", record("account", account, "code", code, "session", session, "type", c.n("type")));
            s.codeSent(account, code);
            // The message carries the session the later steps send back.
            c.msg = session;
            return null;
        });
        s.route("user/checkCode", c -> codeMatches(c, c.p("account")) ? null : c.fail(WRONG_CODE, "wrong code"));
        s.route("user/bindPhone", c -> {
            if (!codeMatches(c, c.p("phone"))) return c.fail(WRONG_CODE, "wrong code");
            Map<String, Object> user = c.user();
            // A WeChat / QQ sign-in without an account gets one with this phone.
            Map<String, Object> binding = c.p("key").isEmpty() ? null : s.first("bindings", "key", c.p("key"));
            if (user == null && binding != null) {
                user = s.first("users", "phone", c.p("phone"));
                if (user == null) {
                    user = s.insert("users", record("account", c.p("phone"), "nickName", c.p("phone"),
                            "userType", 1, "memberType", 1, "balance", 0, "points", 0, "isVip", 0));
                    user.put("userId", user.get("id"));
                }
                binding.put("userId", user.get("id"));
            }
            if (user == null) return c.fail(NOT_LOGGED_IN, "");
            user.put("phone", c.p("phone"));
            return loginAs(user);
        });
        s.route("user/register", c -> {
            if (c.p("account").isEmpty() || c.p(PASSWORD).isEmpty()) return c.fail(EMPTY_INPUT, "");
            if (!codeMatches(c, c.p("account"))) return c.fail(WRONG_CODE, "wrong code");
            if (byAccountOrPhone(c.p("account")) != null) return c.fail(ACCOUNT_EXISTS, "account exists");
            Map<String, Object> user = s.insert("users", record("account", c.p("account"), PASSWORD, c.p(PASSWORD),
                    "phone", c.p("account"), "nickName", c.p("account"), "userType", 1, "memberType", 1,
                    "balance", 0, "points", 0, "isVip", 0));
            user.put("userId", user.get("id"));
            return loginAs(user);
        });
        s.route("user/resetPassword", c -> {
            if (!codeMatches(c, c.p("account"))) return c.fail(WRONG_CODE, "wrong code");
            Map<String, Object> user = byAccountOrPhone(c.p("account"));
            if (user == null) return c.fail(NO_ACCOUNT, "no such account");
            user.put(PASSWORD, c.p(PASSWORD));
            return null;
        });
        s.route("user/logout", c -> {
            Map<String, Object> user = c.user();
            if (user == null) return c.fail(NOT_LOGGED_IN, "");
            user.remove("token");
            return null;
        });
        s.route("user/info", c -> {
            Map<String, Object> user = c.user();
            return user == null ? c.fail(NOT_LOGGED_IN, "") : publicUser(user);
        });
        s.route("user/edit", c -> {
            Map<String, Object> user = c.user();
            if (user == null) return c.fail(NOT_LOGGED_IN, "");
            String[] fields = {"birthday", "province", "gender", "nickName", "headImage", "studentNumber", "studentName"};
            int type = (int) c.n("editType");
            if (type < 0 || type >= fields.length) return c.fail(NOT_FOUND, "unknown edit");
            if (type == 4) {
                // The head picture is kept as a file the app loads from files/html/users/.
                String name = user.get("id") + ".jpg";
                s.upload("html/users/" + name, java.util.Base64.getDecoder().decode(c.p("value")));
                user.put("htmlUrl", name);
            } else {
                user.put(fields[type], c.p("value"));
            }
            return publicUser(user);
        });
        // Third-party sign-in: the stored bindings map a WeChat code or QQ open id to an account.
        s.route("login/wechat", c -> {
            // Mode 3 only authorizes a promotion cash-out: the WeChat user is named, nobody logs in.
            if (c.n("mode") == 3) {
                Map<String, Object> binding = s.first("bindings", "type", "wx", "key", c.p("code"));
                if (binding == null) return c.fail(NO_ACCOUNT, "unknown sign-in");
                Map<String, Object> user = s.first("users", "id", binding.get("userId"));
                return record("openId", c.p("code"), "nickName", user == null ? "" : user.get("nickName"));
            }
            return thirdParty(c, "wx", c.p("code"));
        });
        s.route("login/qq", c -> thirdParty(c, "qq", c.p("openId")));
        s.route("login/skipBind", c -> {
            Map<String, Object> binding = s.first("bindings", "key", c.p("key"));
            if (binding == null) return c.fail(NO_ACCOUNT, "unknown sign-in");
            Map<String, Object> user = s.insert("users", record("account", c.p("key"), "nickName", c.p("key"),
                    "userType", 1, "memberType", 1, "balance", 0, "points", 0, "isVip", 0));
            user.put("userId", user.get("id"));
            binding.put("userId", user.get("id"));
            return loginAs(user);
        });
    }

    private Map<String, Object> order(long userId, BackendServer.Call c, long itemId, long itemType, Object price,
                                      int orderType) {
        return s.insert("orders", record("userId", userId, "itemId", itemId, "itemType", itemType,
                "goodsId", itemId, "orderType", orderType, "payType", c.n("payMethod"), "payMode", c.n("payMethod"), "price", price,
                "status", 0, "orderNo", "N" + System.currentTimeMillis() + "-" + userId));
    }

    private Object thirdParty(BackendServer.Call c, String type, String key) {
        Map<String, Object> binding = s.first("bindings", "type", type, "key", key);
        if (binding == null) return c.fail(NO_ACCOUNT, "unknown sign-in");
        Map<String, Object> user = s.first("users", "id", binding.get("userId"));
        // 1216: known sign-in without an account yet; the app asks for a phone to bind.
        if (user == null) return c.fail(1216, key);
        return loginAs(user);
    }

    // ---------------------------------------------------------------- store

    private void store() {
        s.route("app/info", c -> {
            Map<String, Object> app = new LinkedHashMap<>(s.rows("app").get(0));
            // Page and picture addresses are kept relative in the data file and given on this host;
            // an empty one stays empty (no such page).
            for (Map.Entry<String, Object> e : app.entrySet()) {
                if (e.getKey().endsWith("Url") && e.getValue() instanceof String && !((String) e.getValue()).isEmpty()
                        && !((String) e.getValue()).contains("://")) {
                    e.setValue("http://" + c.hostHeader + "/" + e.getValue());
                }
            }
            app.put("serverUrl", "http://" + c.hostHeader);
            app.put("baseUrl", "http://" + c.hostHeader);
            app.put("staticServerUrl", "http://" + c.hostHeader);
            app.put("resourceHost", "http://" + c.hostHeader);
            return app;
        });
        s.route("app/company", c -> s.rows("app").get(0));
        s.route("book/info", c -> {
            Map<String, Object> b = c.n("id") > 0 ? book(c.p("id")) : s.first("books", "identifier", c.p("identifier"));
            return b == null ? c.fail(NOT_FOUND, "no such book") : withCategory(withState(b, 1, c.userId()));
        });
        s.route("book/detail", c -> {
            Map<String, Object> b = book(c.p("id"));
            return b == null ? c.fail(NOT_FOUND, "no such book") : withCategory(withState(b, 1, c.userId()));
        });
        s.route("series/info", c -> {
            Map<String, Object> series = s.first("series", "id", c.p("id"));
            if (series == null) return c.fail(NOT_FOUND, "no such series");
            Map<String, Object> out = withState(series, 2, c.userId());
            out.put("books", books(series.get("bookIds"), c.userId()));
            return out;
        });
        s.route("book/download", c -> {
            Map<String, Object> b = book(c.p("id"));
            if (b == null) return c.fail(NOT_FOUND, "no such book");
            s.insert("downloads", record("userId", c.userId(), "bookId", b.get("id"), "type", c.n("type"),
                    "operationId", c.n("operationId")));
            if (c.n("type") == LESSON_DOWNLOAD) {
                // One lesson of a media course: operationId is its number in the course.
                Map<String, Object> lesson = lesson(b, c.n("operationId"));
                return lesson == null ? c.fail(NOT_FOUND, "no such lesson")
                        : record("id", lesson.get("id"), "url", "http://" + c.hostHeader + "/files/" + lesson.get("filePath"));
            }
            return record("id", b.get("id"), "url", "http://" + c.hostHeader + "/files/" + b.get("file"));
        });
        // A media course's download is its lesson list: the course record as the data file holds it.
        for (Map<String, Object> b : s.rows("books")) {
            if (b.get("lessons") != null) {
                s.upload(String.valueOf(b.get("file")), Json.write(b).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        s.route("shelf/add", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            if (s.where("shelf", "userId", uid, "itemId", c.p("itemId"), "itemType", c.p("itemType")).isEmpty())
                s.insert("shelf", record("userId", uid, "itemId", c.n("itemId"), "itemType", c.n("itemType"),
                        "time", System.currentTimeMillis() / 1000));
            return null;
        });
        s.route("shelf/remove", c -> {
            s.rows("shelf").removeAll(s.where("shelf", "userId", c.userId(), "itemId", c.p("itemId"), "itemType", c.p("itemType")));
            return null;
        });
        s.route("shelf/list", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : s.where("shelf", "userId", uid)) {
                Map<String, Object> item = new LinkedHashMap<>(row);
                Map<String, Object> b = asLong(row.get("itemType")) == 2 ? s.first("series", "id", row.get("itemId"))
                        : book(row.get("itemId"));
                if (b != null) item.put("item", withState(b, (int) asLong(row.get("itemType")), uid));
                out.add(item);
            }
            return out;
        });
        // The app sends the items it holds; the server keeps the union and answers with it.
        s.route("shelf/sync", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            Object sent = c.p("items").isEmpty() ? new ArrayList<>() : Json.parse(c.p("items"));
            for (Object o : (List<?>) sent) {
                Map<?, ?> item = (Map<?, ?>) o;
                if (s.where("shelf", "userId", uid, "itemId", item.get("itemId"), "itemType", item.get("itemType")).isEmpty())
                    s.insert("shelf", record("userId", uid, "itemId", item.get("itemId"), "itemType", item.get("itemType"),
                            "time", item.get("time")));
            }
            return s.where("shelf", "userId", uid);
        });
        // Deleting a shelf item drops it from the user's shelf, with the user's reading records of it.
        s.route("shelf/deleteRecord", c -> {
            List<Map<String, Object>> gone = s.where("records", "userId", c.userId(), "bi", c.p("itemId"));
            s.rows("records").removeAll(gone);
            long itemType = book(c.p("itemId")) != null ? 1 : s.first("series", "id", c.p("itemId")) != null ? 2 : 0;
            s.rows("shelf").removeAll(s.where("shelf", "userId", c.userId(), "itemId", c.p("itemId"), "itemType", itemType));
            return record("itemId", c.n("itemId"), "itemType", itemType, "deleted", gone.size());
        });
        s.route("store/page", c -> {
            Map<String, Object> page = s.first("pages", "id", c.p("pageId"));
            if (page == null) return c.fail(NOT_FOUND, "no such page");
            // The books of a channel are its first entry, in order (a book row and the channel's "more" page
            // list the first entry's books); an entry's id is unique over the page.
            List<Map<String, Object>> channels = new ArrayList<>();
            for (Object o : (List<?>) page.get("channels")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> channel = new LinkedHashMap<>((Map<String, Object>) o);
                List<Map<String, Object>> chapters = new ArrayList<>();
                List<Map<String, Object>> channelBooks = books(channel.remove("bookIds"), c.userId());
                if (!channelBooks.isEmpty()) chapters.add(record("id", asLong(channel.get("id")) * 100000,
                        "type", 1, "name", channel.get("name"), "state", 1, "books", channelBooks));
                // A news page of a channel is an entry (type 3) that names the page by its id and url.
                Object newsIds = channel.remove("newsIds");
                for (Object id : newsIds instanceof List ? (List<?>) newsIds : new ArrayList<>()) {
                    Map<String, Object> news = s.first("news", "id", id);
                    if (news != null) chapters.add(record("id", asLong(channel.get("id")) * 100000 + asLong(id),
                            "type", 3, "name", news.get("title"), "pageIndex", id, "label", news.get("url")));
                }
                // A store page of a channel (a special column) is an entry (type 4) whose identifier is the page id.
                Object pageIds = channel.remove("pageIds");
                for (Object id : pageIds instanceof List ? (List<?>) pageIds : new ArrayList<>()) {
                    Map<String, Object> column = s.first("pages", "id", id);
                    if (column != null) chapters.add(record("id", asLong(channel.get("id")) * 100000 + asLong(id),
                            "type", 4, "name", column.get("name"), "identifier", String.valueOf(id),
                            "companyId", s.rows("app").get(0).get("companyId")));
                }
                // A series of a channel is one entry too, holding the series' books.
                Object seriesIds = channel.remove("seriesIds");
                for (Object id : seriesIds instanceof List ? (List<?>) seriesIds : new ArrayList<>()) {
                    Map<String, Object> series = s.first("series", "id", id);
                    if (series == null) continue;
                    Map<String, Object> chapter = withState(series, 2, c.userId());
                    chapter.put("id", asLong(channel.get("id")) * 100000 + asLong(series.get("id")));
                    chapter.put("itemId", series.get("id"));
                    chapter.put("seriesId", series.get("id"));
                    chapter.put("seriesType", series.get("type"));
                    chapter.put("books", books(series.get("bookIds"), c.userId()));
                    chapters.add(chapter);
                }
                channel.put("chapters", chapters);
                channels.add(channel);
            }
            return record("id", page.get("id"), "name", page.get("name"), "appId", s.rows("app").get(0).get("appId"),
                    "channels", channels);
        });
        s.route("store/category", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> b : s.rows("books")) {
                if (c.n("cateId") > 0 && asLong(b.get("categoryId")) != c.n("cateId")) continue;
                if (!c.p("title").isEmpty() && !contains(b.get("name"), c.p("title"))) continue;
                found.add(withState(b, 1, c.userId()));
            }
            // The category list counts its pages from 0.
            return page(found, c.n("page") + 1, 20);
        });
        s.route("store/news", c -> {
            Map<String, Object> news = s.first("news", "id", c.p("pageId"));
            if (news == null && !c.p("url").isEmpty()) news = s.first("news", "url", c.p("url"));
            return news == null ? c.fail(NOT_FOUND, "no such page") : news;
        });
        s.route("search/hotWords", c -> {
            List<Object> words = new ArrayList<>();
            for (Map<String, Object> w : s.rows("hotWords")) words.add(w.get("word"));
            return words;
        });
        s.route("search/books", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> b : s.rows("books"))
                if (contains(b.get("name"), c.p("keyword")) || contains(b.get("author"), c.p("keyword"))
                        || contains(b.get("tags"), c.p("keyword")))
                    found.add(withState(b, 1, c.userId()));
            return found;
        });
        s.route("share/url", c -> record("url", "http://" + c.hostHeader + "/share/"
                + ("true".equals(c.p("isService")) ? "service/" + c.p("serviceId") : c.p("itemType") + "/" + c.p("itemId"))));
    }

    // ---------------------------------------------------------------- personal centre, goods, promotion

    private void personal() {
        s.route("order/purchases", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : s.where("purchases", "userId", uid)) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                Map<String, Object> item = asLong(p.get("itemType")) == 2 ? s.first("series", "id", p.get("itemId"))
                        : book(p.get("itemId"));
                if (item != null) row.put("item", item);
                out.add(row);
            }
            return out;
        });
        // Orders are created unpaid, at the stored price; only a payment provider could mark one
        // paid, and there is none.
        s.route("pay/order", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            Map<String, Object> goods = c.n("goodsType") == 2 ? s.first("series", "id", c.p("goodsId"))
                    : c.n("goodsType") == 5 ? s.first("vipGoods", "id", c.p("goodsId")) : book(c.p("goodsId"));
            if (goods == null) return c.fail(NOT_FOUND, "no such goods");
            return order(uid, c, asLong(goods.get("id")), c.n("goodsType"), goods.get("price"), 1);
        });
        s.route("recharge/order", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            Map<String, Object> coins = s.first("coins", "id", c.p("coinId"));
            if (coins == null) return c.fail(NOT_FOUND, "no such package");
            return order(uid, c, asLong(coins.get("id")), 0, coins.get("price"), 3);
        });
        s.route("message/list", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : s.rows("messages")) {
                if (asLong(m.get("userId")) != 0 && asLong(m.get("userId")) != uid) continue;
                Map<String, Object> row = new LinkedHashMap<>(m);
                row.put("messageId", m.get("id"));
                // The app's read states: 1 unread, 2 read.
                row.put("readState", s.where("reads", "userId", uid, "messageId", m.get("id")).isEmpty() ? 1 : 2);
                out.add(row);
            }
            return page(out, c.n("page"), c.n("pageSize"));
        });
        s.route("message/read", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            if (s.where("reads", "userId", uid, "messageId", c.p("messageId")).isEmpty())
                s.insert("reads", record("userId", uid, "messageId", c.n("messageId")));
            return null;
        });
        s.route("activate/info", c -> s.rows("app").get(0));
        s.route("activate/submit", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            Map<String, Object> code = s.first("activationCodes", "code", c.p("code"));
            if (code == null) return c.fail(UNKNOWN_CODE, "unknown code");
            if (code.get("usedBy") != null) return c.fail(CODE_USED, "code already used");
            code.put("usedBy", uid);
            s.insert("purchases", record("userId", uid, "itemId", code.get("itemId"), "itemType", code.get("itemType"),
                    "time", System.currentTimeMillis() / 1000, "source", "activation"));
            return record("itemId", code.get("itemId"), "itemType", code.get("itemType"), "status", 0);
        });
        s.route("service/list", c -> s.rows("services"));
        s.route("service/info", c -> {
            Map<String, Object> service = s.first("services", "id", c.p("serviceId"));
            return service == null ? c.fail(NOT_FOUND, "no such service") : service;
        });
        s.route("service/visits", c -> {
            for (Object o : (List<?>) Json.parse(c.p("visits"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> visit = (Map<String, Object>) o;
                s.insert("visits", new LinkedHashMap<>(visit));
            }
            return null;
        });
        s.route("goods/coins", c -> s.rows("coins"));
        s.route("goods/vip", c -> s.rows("vipGoods"));
        s.route("promo/rebate", c -> {
            Map<String, Object> rebate = s.first("rebates", "userId", c.userId());
            return rebate == null ? record("userId", c.userId(), "remainder", 0, "rebateTotal", 0, "cashTotal", 0,
                    "thisMonth", 0, "records", new ArrayList<>()) : rebate;
        });
        s.route("promo/checkout", c -> {
            Map<String, Object> rebate = s.first("rebates", "userId", c.userId());
            double amount = Double.parseDouble(c.p("amount").isEmpty() ? "0" : c.p("amount"));
            if (rebate == null || amount <= 0 || amount > ((Number) rebate.get("remainder")).doubleValue())
                return c.fail(NOT_FOUND, "nothing to pay out");
            rebate.put("remainder", ((Number) rebate.get("remainder")).doubleValue() - amount);
            rebate.put("cashTotal", ((Number) rebate.get("cashTotal")).doubleValue() + amount);
            @SuppressWarnings("unchecked")
            List<Object> cashOuts = (List<Object>) rebate.get("checkouts");
            cashOuts.add(record("buyTime", System.currentTimeMillis() / 1000, "price", amount));
            s.insert("checkouts", record("userId", c.userId(), "amount", amount, "openId", c.p("openId")));
            return rebate;
        });
        // A scanned promoter's link (param, with its code): the promoter's name and QR image.
        s.route("promo/canvasser", c -> {
            if (c.userId() < 0) return c.fail(NOT_LOGGED_IN, "");
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("[?&]code=([^&]+)").matcher(c.p("param"));
            Map<String, Object> promoter = code.find() ? s.first("users", "promoCode", code.group(1)) : null;
            if (promoter == null) return c.fail(NOT_FOUND, "not a promoter's code");
            return record("userId", promoter.get("id"), "name", promoter.get("nickName"), "qrUrl", promoter.get("qrImage"));
        });
    }

    // ---------------------------------------------------------------- notes, records, statistics, points

    private void reading() {
        s.route("note/sync", c -> {
            long uid = c.userId();
            Map<String, Object> stored = s.first("notes", "userId", uid, "bookId", c.p("bookId"));
            if (c.p("note").isEmpty() && "0".equals(c.p("updateTime"))) {
                return stored == null ? record("note", "[]", "update_time", "") : stored;
            }
            if (stored == null) stored = s.insert("notes", record("userId", uid, "bookId", c.p("bookId")));
            stored.put("note", c.p("note"));
            stored.put("update_time", c.p("updateTime"));
            return stored;
        });
        s.route("stat/config", c -> record("statisticUrl", "http://" + c.hostHeader + "/api/stat/upload",
                "statPath", "http://" + c.hostHeader + "/api/log/statistic",
                "token", "stat-" + c.p("deviceId"), "pullToken", "pull-" + c.p("deviceId"),
                "timestamp", System.currentTimeMillis() / 1000 + 86400));
        s.route("stat/upload", c -> {
            s.insert("statistics", record("deviceId", c.p("deviceId"), "data", c.p("data")));
            return record("status", 1);
        });
        s.route("log/crash", c -> s.insert("logs", record("kind", "crash", "size", c.n("uploadSize"))));
        s.route("log/statistic", c -> s.insert("logs", record("kind", "statistic", "size", c.n("uploadSize"))));
        s.route("record/upload", c -> {
            long uid = c.userId();
            for (String kind : new String[]{"materials", "media"}) {
                if (c.p(kind).isEmpty()) continue;
                for (Object o : (List<?>) Json.parse(c.p(kind))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
                    row.put("userId", uid);
                    row.put("kind", kind);
                    row.put("et", System.currentTimeMillis() / 1000);
                    s.insert("records", row);
                }
            }
            return null;
        });
        s.route("record/pull", c -> s.where("records", "userId", c.p("station"), "bi", c.p("period")));
        s.route("record/progress", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : c.p("bookIds").split(",")) {
                List<Map<String, Object>> rows = s.where("records", "userId", c.p("userId"), "bi", id.trim());
                out.add(record("bookId", asLong(id.trim()), "count", rows.size()));
            }
            return out;
        });
        s.route("point/add", c -> {
            Map<String, Object> user = s.first("users", "id", c.p("userId"));
            if (user == null) return c.fail(NO_ACCOUNT, "no such user");
            user.put("points", asLong(user.get("points")) + c.n("points"));
            s.insert("points", record("userId", c.n("userId"), "points", c.n("points"), "assignmentId", c.n("assignmentId")));
            return record("points", user.get("points"));
        });
    }

    // ---------------------------------------------------------------- baby growth

    private void baby() {
        s.route("baby/info", c -> {
            Map<String, Object> baby = s.first("babies", "userId", c.userId());
            return baby == null ? c.fail(NOT_FOUND, "no baby") : baby;
        });
        s.route("baby/save", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            Map<String, Object> baby = s.first("babies", "userId", uid);
            if (baby == null) baby = s.insert("babies", record("userId", uid));
            for (String f : new String[]{"stage", "dueDate", "weekOfPregnancy", "gender", "birthTime"}) baby.put(f, c.n(f));
            for (String f : new String[]{"name", "note", "tagIds"}) baby.put(f, c.p(f));
            baby.put("babyId", baby.get("id"));
            return baby;
        });
        s.route("baby/record/save", c -> {
            long uid = c.userId();
            if (uid < 0) return c.fail(NOT_LOGGED_IN, "");
            Map<String, Object> row = c.n("recordId") > 0 ? s.first("growth", "userId", uid, "id", c.p("recordId")) : null;
            if (row == null) row = s.insert("growth", record("userId", uid));
            row.put("recordId", row.get("id"));
            row.put("gender", c.n("gender"));
            for (String f : new String[]{"weight", "height", "head"}) row.put(f, Double.parseDouble(c.p(f).isEmpty() ? "0" : c.p(f)));
            row.put("measureTime", c.n("measureTime"));
            return s.where("growth", "userId", uid);
        });
        s.route("baby/record/delete", c -> {
            List<Map<String, Object>> gone = s.where("growth", "userId", c.userId(), "id", c.p("recordId"));
            if (gone.isEmpty()) return c.fail(NOT_FOUND, "no such record");
            s.rows("growth").removeAll(gone);
            return null;
        });
    }

    // ---------------------------------------------------------------- courses, classrooms

    private void course() {
        s.route("course/card", c -> {
            Map<String, Object> card = s.first("courseCards", "bookId", c.p("bookId"));
            if (card == null) return c.fail(NOT_FOUND, "no card");
            // The exam pages are kept relative in the data file and given on this host.
            Map<String, Object> out = new LinkedHashMap<>(card);
            for (String key : new String[]{"testUrl", "errUrl"}) {
                if (out.get(key) != null) out.put(key, "http://" + c.hostHeader + "/" + out.get(key));
            }
            return out;
        });
        s.route("course/resources", c -> s.where("courseResources", "courseId", c.p("courseId")));
        s.route("course/category", c -> s.where("courseResources", "courseId", c.p("courseId"), "categoryId", c.p("categoryId")));
        s.route("classroom/list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : s.where("members", "userId", c.userId())) {
                Map<String, Object> room = s.first("classrooms", "id", m.get("classroomId"));
                if (room != null) out.add(room);
            }
            return out;
        });
        s.route("classroom/info", c -> {
            Map<String, Object> room = s.first("classrooms", "id", c.p("id"));
            return room == null ? c.fail(NOT_FOUND, "no such classroom") : room;
        });
        // A classroom's join address (classroom/enter/<id>, reached from its link): the classroom,
        // with the time the user joined when a member; no classroom is an invalid record (no id).
        s.route("classroom/enter", c -> {
            Map<String, Object> room = s.first("classrooms", "id", c.p("id"));
            if (room == null) return record();
            Map<String, Object> out = new LinkedHashMap<>(room);
            Map<String, Object> member = s.first("members", "userId", c.p("userId"), "classroomId", c.p("id"));
            if (member != null) out.put("joinTime", member.get("joinTime"));
            return out;
        });
        s.route("classroom/join", c -> {
            Map<String, Object> room = s.first("classrooms", "id", c.p("classroomId"));
            if (room == null) return c.fail(NOT_FOUND, "no such classroom");
            if (s.where("members", "userId", c.p("userId"), "classroomId", c.p("classroomId")).isEmpty())
                s.insert("members", record("userId", c.n("userId"), "classroomId", c.n("classroomId"),
                        "studentNumber", c.p("studentNumber"), "studentName", c.p("studentName"),
                        "joinTime", System.currentTimeMillis()));
            return room;
        });
    }

    // ---------------------------------------------------------------- micro library

    private void microLib() {
        s.route("microlib/book", c -> s.rows("libBooks").isEmpty() ? c.fail(NOT_FOUND, "no library") : s.rows("libBooks").get(0));
        s.route("microlib/channel", c -> s.where("libBooks", "channelId", c.p("channelId")));
        s.route("microlib/categories", c -> s.where("libCategories", "libId", c.p("libId")));
        s.route("microlib/cateItems", c -> page(s.where("libItems", "cateId", c.p("cateId")), c.n("page"), c.n("pageSize")));
        s.route("microlib/page", c -> {
            Map<String, Object> page = s.first("libPages", "id", c.p("pageId"));
            return page == null ? c.fail(NOT_FOUND, "no such page") : page;
        });
        s.route("microlib/catalog", c -> s.where("libPages", "bookId", c.p("bookId")));
        s.route("microlib/item", c -> {
            Map<String, Object> item = s.first("libItems", "categoryCode", c.p("categoryCode"));
            return item == null ? c.fail(NOT_FOUND, "no such item") : item;
        });
        s.route("microlib/group", c -> page(s.where("libItems", "groupId", c.p("groupId")), c.n("page"), c.n("pageSize")));
        s.route("microlib/search", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> item : s.rows("libItems"))
                if (contains(item.get("name"), c.p("keyword"))
                        && (c.p("scope").isEmpty() || c.p("scope").equals(item.get("scope")))) found.add(item);
            return page(found, c.n("page"), c.n("pageSize"));
        });
    }
}
