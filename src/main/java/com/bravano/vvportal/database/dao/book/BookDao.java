/*
 * Reads and writes store data through connections the caller supplies, and keeps nothing between
 * calls, so every call queries again. Channel lists are read in two passes: first the channels,
 * then each channel's entries. Each entry pulls its books through rel_chapter_book and its
 * articles from chapter_item. Every book is built by readBook, which also asks the optional course
 * connection whether the book has a book_info row in order to set its download state. Bought
 * status comes from PurchaseDao's stored id list, compared as strings. Categories follow the same
 * parent-then-children pattern.
 */
package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.exception.DataAccessException;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.CategoryChildItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.DownloadInfo;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.network.JsonModels;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO of the book store data kept in the main database: books (table book), the
 * channels of the store pages (table channel) with their entries (table chapter, the books of an
 * entry in rel_chapter_book, the articles of a news page in chapter_item), categories
 * (category_new, category_child_new), messages, downloads and search keywords. The course
 * database is consulted for whether a book is on the device.
 */
public class BookDao {

    /**
     * The field is volatile so that the double-checked getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile BookDao instance;

    private BookDao() {
    }

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two racing threads from each creating an instance.
     */
    public static BookDao getInstance() {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao();
                }
            }
        }
        return instance;
    }

    /**
     * Turns selection values into the String[] that SQLite binds. For example, args(12, 3) gives
     * {"12", "3"}, and a null value becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Looks the column up by name on every call. A column the cursor lacks makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    // ---------------------------------------------------------------- books

    /** The stored book, or null when it is not stored. */
    public Book getBook(DatabaseConnection connection, DbConnection courseConnection, int bookId) {
        try {
            Cursor c = connection.query("book", null, "book_id =?", args(bookId), null, null, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                Book book = readBook(c, courseConnection);
                // Purchased ids are compared as strings, so book 42 is authorized only when the
                // list holds "42". The whole list is loaded for this one check.
                book.setAuthorized(PurchaseDao.getInstance().getPurchasedIds(connection).contains(String.valueOf(bookId)));
                return book;
            } finally {
                connection.closeCursor(c);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /** The type of a stored book, or -1 when the book is not stored. */
    public int queryBookId(DatabaseConnection connection, int bookId) {
        Cursor c = connection.query("book", new String[]{"book_type"}, "book_id =?", args(bookId), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            connection.closeCursor(c);
        }
    }

    /**
     * Maps the row the cursor currently points at. It never moves the cursor, so callers must
     * position it first. Several values are stored under two names (id and bookId, identifier and
     * bookIdentifier, name and bookName), and item_type feeds both type and itemType.
     */
    private Book readBook(Cursor c, DbConnection courseConnection) {
        Book book = new Book();
        book.id = getInt(c, "book_id");
        book.bookId = book.id;
        // type is the kind of store item (1 book), bookType the book's format.
        book.type = getInt(c, "item_type");
        book.bookType = getInt(c, "book_type");
        book.identifier = getString(c, "identifier");
        book.bookIdentifier = book.identifier;
        book.companyId = getInt(c, "company_id");
        book.companyIdentifier = getString(c, "company_identifier");
        book.name = getString(c, "name");
        book.bookName = book.name;
        book.cover = getString(c, "cover");
        book.description = getString(c, "description");
        book.author = getString(c, "author");
        book.publisher = getString(c, "publisher");
        book.summary = getString(c, "summary");
        book.chargeType = getInt(c, "charge_type");
        book.payType = getInt(c, "pay_type");
        book.price = c.getDouble(c.getColumnIndexOrThrow("price"));
        book.salePrice = c.getDouble(c.getColumnIndexOrThrow("sale_price"));
        book.pageCount = getInt(c, "page_count");
        book.totalPages = getInt(c, "total_pages");
        book.fileSize = c.getLong(c.getColumnIndexOrThrow("file_size"));
        book.updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
        book.parentId = getInt(c, "parent_id");
        book.cateId = getInt(c, "cate_id");
        book.catalogId = getInt(c, "catalog_id");
        book.chapterId = getInt(c, "chapter_id");
        book.sourceType = getInt(c, "source_type");
        book.bookMode = getInt(c, "book_mode");
        book.itemType = getInt(c, "item_type");
        // Only a stored 1 means trial; 0, 2 or any other value reads as false.
        book.isTrial = getInt(c, "is_trial") == 1;
        book.trialCount = getInt(c, "trial_count");
        book.trialUrl = getString(c, "trial_url");
        book.detailFirst = getInt(c, "detail_first");
        book.shareState = getInt(c, "share_state");
        String goods = getString(c, "period_goods");
        // An empty period_goods string means the book has none. Any other text is parsed as JSON,
        // and text that is not valid JSON surfaces as DataAccessException.
        try {
            book.periodGoods = goods.isEmpty() ? null : JsonModels.read(PeriodGoods.class, new JSONObject(goods));
        } catch (JSONException e) {
            throw new DataAccessException(e);
        }
        // Without a course connection, downloadState and status are not assigned here.
        if (courseConnection != null) {
            // A book whose files are unpacked on the device has a row in the course database.
            Cursor f = courseConnection.query("book_info", new String[]{"book_id"}, "book_id =?",
                    args(book.id), null, null, null);
            try {
                // A book found in book_info gets 3 and one that is not gets 0. status receives the
                // same value.
                book.downloadState = f.moveToFirst() ? 3 : 0;
                book.status = book.downloadState;
            } finally {
                courseConnection.closeCursor(f);
            }
        }
        return book;
    }

    // ---------------------------------------------------------------- channels and entries

    /**
     * The channels shown at a location of the store, in order, each with its entries; an entry or
     * book on the user's stored buy list is marked bought (a bought series marks all its books).
     */
    public ArrayList<Channel> getBookSets(DatabaseConnection connection, DbConnection courseConnection, int location) {
        // queryChannelList returns books with no bought marks, so all marking happens in the loops
        // below.
        ArrayList<Channel> channels = queryChannelList(connection, courseConnection, "channel_location =?", args(location));
        // The bought list is loaded once and reused for every channel, entry and book.
        ArrayList<String> paidIds = PurchaseDao.getInstance().getPurchasedIds(connection);
        for (Channel channel : channels) {
            for (ChapterInfo chapter : channel.chapters) {
                // An entry counts as bought by its itemId. For example, with paidIds ["7"], an
                // entry of itemId 7 authorizes every one of its books. A book with id 9 in another
                // entry stays unmarked unless "9" is also listed.
                chapter.purchased = paidIds.contains(String.valueOf(chapter.itemId));
                for (Book book : chapter.books) {
                    book.setAuthorized(chapter.purchased || paidIds.contains(String.valueOf(book.id)));
                }
            }
        }
        return channels;
    }

    /** A channel of an app, with its entries. */
    public ArrayList<Channel> queryChannels(DatabaseConnection connection, DbConnection courseConnection,
                                           int channelId, int appId) {
        // Both filters must match, so a channel id stored under a different app id yields an empty
        // list.
        return queryChannelList(connection, courseConnection, "channel_id =? AND channel_app_id =?", args(channelId, appId));
    }

    /** The channels of a store page of an app, in order, each with its entries. */
    public ArrayList<Channel> getPageChannels(DatabaseConnection connection, DbConnection courseConnection,
                                              int pageId, int appId) {
        // Uses the same location lookup as getBookSets, but narrowed to one app and without bought
        // marks.
        return queryChannelList(connection, courseConnection, "channel_location =? AND channel_app_id =?", args(pageId, appId));
    }

    /**
     * Works in two passes. The channel cursor is read fully and closed before the per-channel
     * entry queries start, so the channel list is complete before any entry is attached. Each
     * entry is read with all its books, no bought marks and no limit.
     */
    private ArrayList<Channel> queryChannelList(DatabaseConnection connection, DbConnection courseConnection,
                                                String where, String[] whereArgs) {
        ArrayList<Channel> channels = new ArrayList<>();
        // channel_id breaks ties between channels with equal channel_order, which keeps the order
        // stable from call to call.
        Cursor c = connection.query("channel", null, where, whereArgs, null, null, "channel_order, channel_id");
        try {
            while (c.moveToNext()) {
                Channel channel = new Channel();
                channel.id = getInt(c, "channel_id");
                channel.channelId = channel.id;
                channel.type = getInt(c, "channel_type");
                channel.channelType = channel.type;
                channel.channelIdentifier = getString(c, "channel_identifier");
                channel.companyId = getInt(c, "channel_company");
                channel.companyIdentifier = getString(c, "channel_company_identifier");
                channel.title = getString(c, "channel_name");
                channel.subtitle = getString(c, "channel_second_name");
                channel.displayMode = getInt(c, "channel_show_style");
                channel.rowCount = getInt(c, "channel_page_line_count");
                // Column and field names differ here: channel_show_style feeds displayMode,
                // channel_page_line_count feeds rowCount and view_count feeds previewCount.
                channel.previewCount = getInt(c, "view_count");
                channels.add(channel);
            }
        } finally {
            connection.closeCursor(c);
        }
        for (Channel channel : channels) {
            Cursor e = connection.query("chapter", null, "channel_id =?", args(channel.id), null, null, "item_order");
            try {
                while (e.moveToNext()) {
                    // Entries come out in item_order within their channel. The arguments true,
                    // null and -1 ask for all books and no bought marks.
                    channel.chapters.add(readChapter(connection, courseConnection, e, true, null, -1));
                }
            } finally {
                connection.closeCursor(e);
            }
        }
        return channels;
    }

    /**
     * An entry (a series, book set or page) by id, or null when it is not stored. withBooks adds
     * its books, at most limit of them when limit is positive; markPaid flags the books whose id
     * is among paidIds as bought, and an entry bought as a whole (isPaid) marks all of them.
     */
    public ChapterInfo getSeriesData(DatabaseConnection connection, DbConnection courseConnection, int id,
                                     boolean withBooks, boolean isPaid, ArrayList<String> paidIds,
                                     boolean markPaid, int limit) {
        // paidIds is used only when markPaid is true, and isPaid has no effect otherwise; for
        // example, markPaid false with isPaid true marks no book. A limit of 0 or below returns
        // all books.
        try {
            Cursor c = connection.query("chapter", null, "chapter_id =?", args(id), null, null, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                // The entry cursor stays open while readChapter reads its row and runs its own
                // queries.
                ChapterInfo chapter = readChapter(connection, courseConnection, c, withBooks, markPaid ? paidIds : null, limit);
                if (markPaid && isPaid) {
                    for (Book book : chapter.books) {
                        book.setAuthorized(true);
                    }
                }
                return chapter;
            } finally {
                connection.closeCursor(c);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Reads the entry row under the cursor, then runs its own queries: books through the
     * rel_chapter_book join in book_order, and articles from chapter_item in item_order. Articles
     * are read whether or not withBooks is set.
     */
    private ChapterInfo readChapter(DatabaseConnection connection, DbConnection courseConnection, Cursor c,
                                    boolean withBooks, List<String> paidIds, int limit) {
        ChapterInfo chapter = new ChapterInfo();
        chapter.id = getInt(c, "chapter_id");
        chapter.type = getInt(c, "item_type");
        chapter.itemId = getInt(c, "item_id");
        chapter.title = getString(c, "title");
        chapter.name = getString(c, "name");
        chapter.cover = getString(c, "cover");
        chapter.url = getString(c, "url");
        chapter.label = getString(c, "label");
        chapter.identifier = getString(c, "identifier");
        chapter.companyId = getInt(c, "company_id");
        chapter.companyIdentifier = getString(c, "company_identifier");
        chapter.seriesId = getInt(c, "series_id");
        chapter.seriesType = getInt(c, "series_type");
        chapter.targetId = getInt(c, "target_id");
        chapter.targetType = getInt(c, "target_type");
        chapter.targetIdentifier = getString(c, "target_identifier");
        chapter.targetOwnerId = getInt(c, "target_owner_id");
        chapter.state = getInt(c, "state");
        chapter.pageIndex = getInt(c, "page_index");
        chapter.chargeType = getInt(c, "charge_type");
        chapter.payType = getInt(c, "pay_type");
        chapter.price = c.getDouble(c.getColumnIndexOrThrow("price"));
        chapter.description = getString(c, "description");
        if (withBooks) {
            // Only the book columns are selected (b.*), so readBook sees the same column names as
            // it would for a row from the book table.
            Cursor b = connection.rawQuery("SELECT b.* FROM rel_chapter_book r JOIN book b ON b.book_id = r.book_id"
                    + " WHERE r.chapter_id =? ORDER BY r.book_order"
                    + (limit > 0 ? " LIMIT " + limit : ""), args(chapter.id));
            try {
                while (b.moveToNext()) {
                    Book book = readBook(b, courseConnection);
                    // A null paidIds marks nothing. Matching uses the book id as a string.
                    if (paidIds != null && paidIds.contains(String.valueOf(book.id))) {
                        book.setAuthorized(true);
                    }
                    chapter.books.add(book);
                    // itemIds mirrors books, holding each book id as a string in the same order.
                    chapter.itemIds.add(String.valueOf(book.id));
                }
            } finally {
                connection.closeCursor(b);
            }
        }
        Cursor i = connection.query("chapter_item", null, "chapter_id =?", args(chapter.id), null, null, "item_order");
        try {
            while (i.moveToNext()) {
                BookLoadEvent item = new BookLoadEvent();
                item.id = getInt(i, "id");
                item.type = getInt(i, "type");
                item.itemId = getInt(i, "item_id");
                item.itemType = getInt(i, "item_type");
                item.bookId = getInt(i, "book_id");
                item.name = getString(i, "name");
                item.title = getString(i, "title");
                item.desc = getString(i, "description");
                item.author = getString(i, "author");
                item.url = getString(i, "url");
                item.coverUrl = getString(i, "cover_url");
                item.duration = getString(i, "duration");
                item.publishTime = i.getLong(i.getColumnIndexOrThrow("publish_time"));
                item.layoutType = getInt(i, "layout_type");
                item.upCount = getInt(i, "up_count");
                item.commentCount = getInt(i, "comment_count");
                item.shareCount = getInt(i, "share_count");
                chapter.items.add(item);
            }
        } finally {
            connection.closeCursor(i);
        }
        return chapter;
    }

    /**
     * Stores an entry fetched from the server (a news page with its articles) so that it can be
     * opened without the network next time. replaceItems replaces its stored articles.
     */
    public void saveBookInfo(DatabaseConnection connection, ChapterInfo chapter, boolean replaceItems) {
        // The entry row and its articles change in one transaction. If any write throws,
        // setTransactionSuccessful is skipped and endTransaction does not commit, so nothing is
        // left half written.
        connection.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("chapter_id", chapter.id);
            cv.put("item_type", chapter.type);
            cv.put("item_id", chapter.itemId);
            cv.put("title", chapter.title);
            cv.put("name", chapter.name);
            cv.put("cover", chapter.cover);
            cv.put("url", chapter.url);
            cv.put("label", chapter.label);
            cv.put("identifier", chapter.identifier);
            cv.put("company_id", chapter.companyId);
            cv.put("company_identifier", chapter.companyIdentifier);
            cv.put("series_id", chapter.seriesId);
            cv.put("series_type", chapter.seriesType);
            cv.put("target_id", chapter.targetId);
            cv.put("target_type", chapter.targetType);
            cv.put("target_identifier", chapter.targetIdentifier);
            cv.put("target_owner_id", chapter.targetOwnerId);
            cv.put("state", chapter.state);
            cv.put("page_index", chapter.pageIndex);
            cv.put("charge_type", chapter.chargeType);
            cv.put("pay_type", chapter.payType);
            cv.put("price", chapter.price);
            cv.put("description", chapter.description);
            // replace overwrites a stored row that clashes on a unique key instead of failing.
            connection.replace("chapter", null, cv);
            // With replaceItems false, the stored articles are left as they are, even when
            // chapter.items differs.
            if (replaceItems) {
                connection.delete("chapter_item", "chapter_id =?", args(chapter.id));
                // Old articles are deleted first so they never mix with the new ones. The new
                // articles are numbered from 0 in list order, which readChapter's item_order sort
                // reproduces; three items get 0, 1 and 2.
                int order = 0;
                for (BookLoadEvent item : chapter.items) {
                    ContentValues iv = new ContentValues();
                    iv.put("chapter_id", chapter.id);
                    iv.put("item_order", order++);
                    iv.put("id", item.id);
                    iv.put("type", item.type);
                    iv.put("item_id", item.itemId);
                    iv.put("item_type", item.itemType);
                    iv.put("book_id", item.bookId);
                    iv.put("name", item.name);
                    iv.put("title", item.title);
                    iv.put("description", item.desc);
                    iv.put("author", item.author);
                    iv.put("url", item.url);
                    iv.put("cover_url", item.coverUrl);
                    iv.put("duration", item.duration);
                    iv.put("publish_time", item.publishTime);
                    iv.put("layout_type", item.layoutType);
                    iv.put("up_count", item.upCount);
                    iv.put("comment_count", item.commentCount);
                    iv.put("share_count", item.shareCount);
                    connection.insert("chapter_item", null, iv);
                }
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }

    // ---------------------------------------------------------------- categories

    /** The categories of a channel (-1: of every channel), each with its sub-categories. */
    public List<BookAttribute> getCategories(DatabaseConnection connection, int channelId) {
        // channelId -1 passes a null selection and null args, which returns every category. Any
        // other value, for example 5, filters on category_channel_id = "5".
        List<BookAttribute> categories = new ArrayList<>();
        String where = channelId == -1 ? null : "category_channel_id =?";
        String[] whereArgs = channelId == -1 ? null : args(channelId);
        Cursor c = connection.query("category_new", null, where, whereArgs, null, null, "category_order");
        try {
            while (c.moveToNext()) {
                BookAttribute category = new BookAttribute();
                category.id = getInt(c, "category_id");
                category.name = getString(c, "category_name");
                category.count = getInt(c, "category_book_count");
                category.companyId = getInt(c, "category_company_id");
                category.companyIdentifier = getString(c, "category_company_identifier");
                category.appId = getInt(c, "category_app_id");
                category.identifier = getString(c, "category_app_identifier");
                categories.add(category);
            }
        } finally {
            connection.closeCursor(c);
        }
        // Sub-categories are fetched in a second pass after the category cursor is closed. Each
        // child's categoryId comes from its parent, not from a column.
        for (BookAttribute category : categories) {
            Cursor s = connection.query("category_child_new", null, "category_parent_id =?", args(category.id),
                    null, null, "category_order");
            try {
                while (s.moveToNext()) {
                    CategoryChildItem child = new CategoryChildItem();
                    child.id = getInt(s, "category_child_id");
                    child.categoryId = category.id;
                    child.name = getString(s, "category_name");
                    child.count = getInt(s, "category_book_count");
                    child.companyId = getInt(s, "category_child_company_id");
                    child.companyIdentifier = getString(s, "category_child_company_identifier");
                    child.appId = getInt(s, "category_child_app_id");
                    child.identifier = getString(s, "category_child_app_identifier");
                    category.children.add(child);
                }
            } finally {
                connection.closeCursor(s);
            }
        }
        return categories;
    }

    // ---------------------------------------------------------------- messages, downloads, search

    /**
     * The user's messages, newest first. Messages are stored per user only, so appId does not
     * narrow them further.
     */
    public ArrayList<ContentItem> getMessages(DatabaseConnection connection, DbConnection courseConnection,
                                              int userId, int appId) {
        ArrayList<ContentItem> items = new ArrayList<>();
        // Only member_id filters the rows. Newest first comes from message_time DESC, and
        // accessory_content and accessory_accessory land in payload and extra.
        Cursor c = connection.query("message", null, "member_id =?", args(userId), null, null, "message_time DESC");
        try {
            while (c.moveToNext()) {
                ContentItem item = new ContentItem();
                item.messageId = getInt(c, "message_id");
                item.title = getString(c, "message_title");
                item.content = getString(c, "message_content");
                item.time = c.getLong(c.getColumnIndexOrThrow("message_time"));
                item.readState = getInt(c, "message_read_status");
                item.type = getInt(c, "accessory_type");
                item.actionType = getInt(c, "message_action_type");
                item.payload = getString(c, "accessory_content");
                item.extra = getString(c, "accessory_accessory");
                items.add(item);
            }
        } finally {
            connection.closeCursor(c);
        }
        return items;
    }

    /**
     * The user's services in the two lists of the service page: first the ones to read, then the
     * ones the user joined. Each is a DownloadInfo of id, type (status), name (path), time (size)
     * and address (url).
     */
    public ArrayList<ArrayList<DownloadInfo>> getServices(DatabaseConnection connection, int userId) {
        // Both lists are created up front, so the result always has two entries, even when the
        // user has no rows.
        ArrayList<ArrayList<DownloadInfo>> groups = new ArrayList<>();
        groups.add(new ArrayList<DownloadInfo>());
        groups.add(new ArrayList<DownloadInfo>());
        // Rows are ordered by size descending, with book_id breaking ties, and keep that order
        // inside each list.
        Cursor c = connection.query("download_info", null, "user_id =?", args(userId), null, null, "size DESC, book_id");
        try {
            while (c.moveToNext()) {
                // The constructor arguments follow the column order book_id, status, path, size,
                // url, md5, progress, retries.
                DownloadInfo info = new DownloadInfo(getInt(c, "book_id"), getInt(c, "status"),
                        getString(c, "path"), c.getLong(c.getColumnIndexOrThrow("size")), getString(c, "url"),
                        getString(c, "md5"), getInt(c, "progress"), getInt(c, "retries"));
                // Only joined = 1 goes to the second list; any other value, such as 0 or 2, goes
                // to the first.
                groups.get(getInt(c, "joined") == 1 ? 1 : 0).add(info);
            }
        } finally {
            connection.closeCursor(c);
        }
        return groups;
    }

    /** The hot search keywords, in the order the server gave them. */
    public ArrayList<String> getSearchKeywords(DatabaseConnection connection) {
        return readStrings(connection, "search_keyword", "keyword", "item_order");
    }

    /** The user's own past searches, latest first. */
    public ArrayList<String> getSearchRecords(DatabaseConnection connection) {
        return readStrings(connection, "search_record", "keyword", "search_time DESC");
    }

    /**
     * Reads one column with no filter, so column index 0 is always that column. An empty table
     * yields an empty list.
     */
    private ArrayList<String> readStrings(DatabaseConnection connection, String table, String column, String orderBy) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = connection.query(table, new String[]{column}, null, null, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            connection.closeCursor(c);
        }
        return list;
    }
}
