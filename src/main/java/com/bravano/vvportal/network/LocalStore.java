/*
 * Turns server JSON into rows of the local database and replaces what was stored before for the
 * same scope. Each entry point (savePage, saveChannelBooks, savePurchases, saveServices,
 * saveMessages, saveShelf) passes a lambda to write, which runs it on one connection inside one
 * transaction. Inside that lambda the old rows of the scope (a page location, a channel, a user)
 * are deleted first and the new ones inserted, so a list is replaced, not merged. Store pages flow
 * channel to saveChapter to saveBook, and each chapter is linked to its books through
 * rel_chapter_book in array order. saveBook starts no transaction of its own and writes on the
 * connection its caller holds.
 */
package com.bravano.vvportal.network;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.dao.record.BookDao2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.util.BookTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Writes what the server sent into the main database, in the tables the screens' data loaders
 * read (book, channel, chapter, rel_chapter_book, alipay, message, open_record, shelf_item, download_info),
 * so a list shown after a fetch is the fetched one and is there offline too.
 */
final class LocalStore {

    /**
     * Value of pay_status on every row savePurchases writes, and the only value it deletes, so
     * alipay rows with any other status are left in place.
     */
    private static final int PAID = 1;

    private LocalStore() {
    }

    /** Runs a write in one transaction on the main database. */
    private static void write(Writer writer) {
        // Each openDatabase here is matched by the closeDatabase in the outer finally, so the
        // connection is released even when the transaction or the writer throws.
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            connection.beginTransaction();
            try {
                // setTransactionSuccessful is reached only when the writer returns normally, so a
                // throw partway leaves the transaction unmarked when endTransaction runs and none
                // of that writer's deletes or inserts are kept.
                writer.write(connection);
                connection.setTransactionSuccessful();
            } finally {
                connection.endTransaction();
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The body of one write: it gets the connection that already has the transaction open and must
     * not open or close the database itself.
     */
    private interface Writer {
        void write(DatabaseConnection connection);
    }

    /**
     * Turns where-clause values into the String[] that delete expects, one element per value, by
     * String.valueOf; for example args(7, 1) gives {"7", "1"}, and a null value becomes the text
     * "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = String.valueOf(values[i]);
        return result;
    }

    /** A store item (book or series record of the server) as a row of table book. */
    static void saveBook(DatabaseConnection connection, JSONObject b) {
        // Missing keys give the org.json defaults: 0 for optInt, "" for optString, false for
        // optBoolean, so a sparse record still yields a full row.
        ContentValues cv = new ContentValues();
        cv.put("book_id", b.optInt("id"));
        // book_type falls back to the item's type when bookType is absent; for {"type": 2} both
        // book_type and item_type are 2.
        cv.put("book_type", b.optInt("bookType", b.optInt("type")));
        cv.put("item_type", b.optInt("type"));
        cv.put("identifier", b.optString("identifier"));
        cv.put("company_id", b.optInt("companyId"));
        cv.put("company_identifier", b.optString("companyIdentifier"));
        cv.put("name", b.optString("name"));
        cv.put("cover", b.optString("cover"));
        cv.put("description", b.optString("intro"));
        cv.put("author", b.optString("author"));
        cv.put("charge_type", b.optInt("chargeType"));
        cv.put("pay_type", b.optInt("payType"));
        cv.put("price", b.optDouble("price", 0));
        // The sale price falls back to the list price, then to 0; for {"price": 9.9} both price
        // and sale_price are 9.9.
        cv.put("sale_price", b.optDouble("salePrice", b.optDouble("price", 0)));
        cv.put("cate_id", b.optInt("categoryId"));
        cv.put("page_count", b.optInt("pageCount"));
        cv.put("total_pages", b.optInt("totalPages"));
        // The trial terms are kept so that a book opened offline keeps its trial limit.
        cv.put("is_trial", b.optBoolean("isTrial") ? 1 : 0);
        cv.put("trial_count", b.optInt("trialCount"));
        cv.put("trial_url", b.optString("trialUrl"));
        cv.put("detail_first", b.optInt("detailFirst"));
        cv.put("share_state", b.optInt("shareState"));
        // The goods that sell the book, as the server's record, for the pay screens opened offline.
        JSONObject goods = b.optJSONObject("periodGoods");
        cv.put("period_goods", goods == null ? "" : goods.toString());
        // replace rather than insert, because the same book can arrive under several channels,
        // chapters, purchases or shelf rows in one write.
        connection.replace("book", null, cv);
    }

    /** The channels of a store page (location), each with its entries and their books. */
    static void savePage(int location, JSONObject page) {
        // A page without channels still runs the deletes below, so the stored page for that
        // location ends up empty.
        JSONArray channels = page.optJSONArray("channels");
        write(connection -> {
            // Chapters must be deleted before the channels, because the subquery finds them
            // through the channel rows of this location; the other way round it would match
            // nothing. rel_chapter_book rows are not cleared here but per chapter in saveChapter.
            connection.execSQL("DELETE FROM chapter WHERE channel_id IN (SELECT channel_id FROM channel"
                    + " WHERE channel_location = ?)", new Object[]{location});
            connection.delete("channel", "channel_location =?", args(location));
            for (int i = 0; channels != null && i < channels.length(); i++) {
                JSONObject channel = channels.optJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("channel_id", channel.optInt("id"));
                cv.put("channel_name", channel.optString("name"));
                cv.put("channel_type", channel.optInt("type"));
                // The array index becomes the channel's order, so channels read back in the order
                // the server listed them.
                cv.put("channel_order", i);
                cv.put("channel_location", location);
                cv.put("channel_app_id", page.optInt("appId"));
                cv.put("channel_show_style", channel.optInt("showStyle"));
                cv.put("view_count", channel.optInt("viewCount"));
                connection.insert("channel", null, cv);
                JSONArray chapters = channel.optJSONArray("chapters");
                for (int j = 0; chapters != null && j < chapters.length(); j++) {
                    // The channel's own id is passed on, and j becomes the entry's item_order
                    // within the channel.
                    saveChapter(connection, channel.optInt("id"), j, chapters.optJSONObject(j));
                }
            }
        });
    }

    /**
     * The books of one channel of an app (a micro library's channel), kept as the one entry of
     * that channel, so the channel lists them as a store page lists its entries' books.
     */
    static void saveChannelBooks(int channelId, int appId, JSONArray books) {
        // The books are wrapped in a made-up entry whose id is the channel id, so the chapter row
        // and its book links use chapterId == channelId. A JSONException from put is rethrown
        // before any database work starts.
        JSONObject entry = new JSONObject();
        try {
            entry.put("id", channelId);
            entry.put("books", books);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        write(connection -> {
            // Chapters are deleted by channel id alone, whatever the app, while the channel row
            // below is deleted only for this channel and app.
            connection.execSQL("DELETE FROM chapter WHERE channel_id = ?", new Object[]{channelId});
            connection.delete("channel", "channel_id =? AND channel_app_id =?", args(channelId, appId));
            ContentValues cv = new ContentValues();
            cv.put("channel_id", channelId);
            cv.put("channel_app_id", appId);
            // The channel row holds only its id and app; name, type and order are left to the
            // table's defaults.
            connection.insert("channel", null, cv);
            saveChapter(connection, channelId, 0, entry);
        });
    }

    /**
     * Writes one entry of a channel and its book list; order is the entry's position in its
     * channel. The entry's name is stored both as name and as title. Existing links of this
     * chapter id are deleted before the books are linked again, so a refetched entry keeps only
     * the books it now has, in book_order 0, 1, 2, and so on.
     */
    private static void saveChapter(DatabaseConnection connection, int channelId, int order, JSONObject c) {
        ContentValues cv = new ContentValues();
        cv.put("chapter_id", c.optInt("id"));
        cv.put("channel_id", channelId);
        cv.put("item_order", order);
        cv.put("item_type", c.optInt("type"));
        cv.put("item_id", c.optInt("itemId"));
        cv.put("series_id", c.optInt("seriesId"));
        cv.put("series_type", c.optInt("seriesType"));
        cv.put("name", c.optString("name"));
        cv.put("title", c.optString("name"));
        cv.put("cover", c.optString("cover"));
        cv.put("identifier", c.optString("identifier"));
        cv.put("company_id", c.optInt("companyId"));
        cv.put("company_identifier", c.optString("companyIdentifier"));
        cv.put("state", c.optInt("state"));
        // A news page entry names its page by id and url (WebUrlFragment asks the server with both).
        cv.put("page_index", c.optInt("pageIndex"));
        cv.put("label", c.optString("label"));
        cv.put("charge_type", c.optInt("chargeType"));
        cv.put("price", c.optDouble("price", 0));
        connection.replace("chapter", null, cv);
        connection.delete("rel_chapter_book", "chapter_id =?", args(c.optInt("id")));
        JSONArray books = c.optJSONArray("books");
        for (int k = 0; books != null && k < books.length(); k++) {
            JSONObject book = books.optJSONObject(k);
            // The book row is written before its link, so every rel_chapter_book row points to a
            // stored book.
            saveBook(connection, book);
            ContentValues rel = new ContentValues();
            rel.put("chapter_id", c.optInt("id"));
            rel.put("book_id", book.optInt("id"));
            rel.put("book_order", k);
            connection.insert("rel_chapter_book", null, rel);
        }
    }

    /** The user's purchases, as the paid orders the purchase lists read. */
    static void savePurchases(int userId, JSONArray purchases) {
        // Only this user's paid rows are replaced; rows with another pay_status stay.
        write(connection -> {
            connection.delete("alipay", "member_id =? AND pay_status =?", args(userId, PAID));
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject p = purchases.optJSONObject(i);
                JSONObject item = p.optJSONObject("item");
                ContentValues cv = new ContentValues();
                // The order row is keyed by the purchased item's id and type, not by a separate
                // order id.
                cv.put("id", p.optInt("itemId"));
                cv.put("type", p.optInt("itemType"));
                cv.put("member_id", userId);
                cv.put("pay_status", PAID);
                cv.put("time", p.optLong("time"));
                // Without an embedded item the row keeps only id, type, user, status and time, and
                // no book row is written.
                if (item != null) {
                    cv.put("company_id", item.optInt("companyId"));
                    cv.put("company_identifier", item.optString("companyIdentifier"));
                    cv.put("identifier", item.optString("identifier"));
                    cv.put("name", item.optString("name"));
                    cv.put("price", item.optDouble("price", 0));
                    saveBook(connection, item);
                }
                connection.insert("alipay", null, cv);
            }
        });
    }

    /**
     * The user's services, as the service list reads them back: id, type (status), name (path),
     * time (size), address and whether the user joined it.
     */
    static void saveServices(int userId, JSONArray services) {
        // Deletes all of this user's download_info rows first, so services the server no longer
        // lists disappear.
        write(connection -> {
            connection.delete("download_info", "user_id =?", args(userId));
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.optJSONObject(i);
                ContentValues cv = new ContentValues();
                // The service fields go into the download columns as the Javadoc lists; the
                // address is passed through ActionLogger.fileUrl before it is stored.
                cv.put("book_id", service.optInt("id"));
                cv.put("user_id", userId);
                cv.put("status", service.optInt("type"));
                cv.put("path", service.optString("name"));
                cv.put("size", service.optLong("time"));
                cv.put("url", ActionLogger.fileUrl(service.optString("url")));
                cv.put("joined", service.optInt("joined"));
                connection.replace("download_info", null, cv);
            }
        });
    }

    /** The user's messages. */
    static void saveMessages(int userId, JSONArray messages) {
        // The user's stored messages are replaced as a whole, so read states come from the
        // server's readState, not from earlier local rows.
        write(connection -> {
            connection.delete("message", "member_id =?", args(userId));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("member_id", userId);
                cv.put("message_id", m.optInt("messageId"));
                cv.put("message_title", m.optString("title"));
                cv.put("message_content", m.optString("content"));
                cv.put("message_time", m.optLong("time"));
                cv.put("message_read_status", m.optInt("readState"));
                cv.put("accessory_type", m.optInt("type"));
                cv.put("message_action_type", m.optInt("actionType"));
                connection.insert("message", null, cv);
            }
        });
    }

    /** The user's shelf, as the open records the shelf lists, with the books they name. */
    static void saveShelf(int userId, JSONArray shelf) {
        write(connection -> {
            // Only this user's open records are deleted, but shelf_item is cleared for every user.
            connection.delete("open_record", "user_id =?", args(userId));
            // The shelf kept on the device (shelf_item) is this user's, for the sync on reconnect.
            connection.delete("shelf_item", null, null);
            // Collects the book-type shelf rows, which are written to shelf_item in one call after
            // the loop.
            ArrayList<ItemRecord> kept = new ArrayList<>();
            for (int i = 0; i < shelf.length(); i++) {
                JSONObject row = shelf.optJSONObject(i);
                JSONObject item = row.optJSONObject("item");
                // The item's book row is saved first, so the shelf can show the book without a
                // separate fetch.
                if (item != null) saveBook(connection, item);
                ContentValues cv = new ContentValues();
                cv.put("user_id", userId);
                cv.put("item_id", row.optInt("itemId"));
                cv.put("item_type", row.optInt("itemType"));
                cv.put("mod_time", row.optLong("time"));
                // The flag keeps the item's purchase state as the server holds it (1 bought), so the
                // shelf knows a bought item before the buy list is fetched.
                cv.put("flag", item != null && item.optBoolean("purchased") ? 1 : 0);
                connection.insert("open_record", null, cv);
                // The sync sends its rows as books.
                if (BookTypes.isBook(row.optInt("itemType"))) {
                    // The Book carries only the item id; no other field is filled from the shelf
                    // row.
                    Book owner = new Book();
                    owner.id = row.optInt("itemId");
                    kept.add(new ItemRecord(row.optInt("itemType"), row.optLong("time"), 0, owner, true));
                }
            }
            // saveAll gets the same connection, so the shelf_item rows commit or roll back
            // together with the open records above.
            BookDao2.getInstance().saveAll(connection, kept);
        });
    }
}
