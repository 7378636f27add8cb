/*
 * Stores the channels of a library's page and reads them back as Channel objects with their groups
 * and items. savePage takes the server's channel records: it clears the page's channel rows and
 * channel records, then saveChannel writes each channel's row, styling, record of components and
 * images, groups, items and links. getChannels does the reverse: it reads the channel rows in
 * stored order and fills each channel from PageExtendDao, its stored record and readGroups.
 * Records are kept as JSON text in conf columns and applied back onto models by JsonModels.fill.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.database.MicroLibDatabase;
import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.PageExtend;
import com.bravano.vvportal.network.JsonModels;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO that stores and reads the channels of a page of a micro library with their
 * styling (table micro_lib_page_extend), their search components, category and banner images
 * (table micro_lib_channel_conf) and their groups of items (tables rel_channel_group, micro_lib_group,
 * rel_group_item, micro_lib_item).
 */
public class PageContentDao {

    private static volatile PageContentDao instance;

    private PageContentDao() {
    }

    public static PageContentDao getInstance() {
        if (instance == null) {
            synchronized (PageContentDao.class) {
                if (instance == null) {
                    instance = new PageContentDao();
                }
            }
        }
        return instance;
    }

    /** The channels of the page in order; a personal library shows its first channel only. */
    public List<Channel> getChannels(int libId, String identifier, int pageId, boolean isPersonal) {
        return MicroLibSession.run(libId, identifier, db -> {
            List<Channel> channels = new ArrayList<>();
            Cursor c = db.query("channel", null, "channel_location =?", new String[]{String.valueOf(pageId)},
                    null, null, "channel_order, channel_id");
            try {
                // For a personal library the loop ends once one channel is held, so with three
                // rows stored only the first comes back. The size test runs after moveToNext, so
                // the cursor steps one row further.
                while (c.moveToNext() && !(isPersonal && channels.size() == 1)) {
                    Channel channel = new Channel();
                    channel.id = c.getInt(c.getColumnIndexOrThrow("channel_id"));
                    // Each pair of fields is filled from one column, so code that reads either
                    // name sees the same value.
                    channel.channelId = channel.id;
                    channel.type = c.getInt(c.getColumnIndexOrThrow("channel_type"));
                    channel.channelType = channel.type;
                    channel.channelIdentifier = c.getString(c.getColumnIndexOrThrow("channel_identifier"));
                    channel.companyId = c.getInt(c.getColumnIndexOrThrow("channel_company"));
                    channel.companyIdentifier = c.getString(c.getColumnIndexOrThrow("channel_company_identifier"));
                    channel.title = c.getString(c.getColumnIndexOrThrow("channel_name"));
                    channel.subtitle = c.getString(c.getColumnIndexOrThrow("channel_second_name"));
                    channel.rowCount = c.getInt(c.getColumnIndexOrThrow("channel_page_line_count"));
                    channel.displayMode = c.getInt(c.getColumnIndexOrThrow("channel_show_style"));
                    channels.add(channel);
                }
            } finally {
                // The channel cursor is closed before the per-channel queries below run on the
                // same database.
                db.closeCursor(c);
            }
            for (Channel channel : channels) {
                channel.pageExtend = PageExtendDao.getInstance().queryByChannelId(channel.channelId, db);
                // The page's look also colours the channel's own rows (its search history).
                channel.theme = channel.pageExtend;
                // The stored record is applied after the row fields, so a field that the record
                // names takes the record's value.
                fillFromConf(db, "micro_lib_channel_conf", "channel_id", channel.channelId, channel);
                channel.groups.addAll(readGroups(db, channel.channelId));
            }
            return channels;
        });
    }

    /**
     * Reads a channel's groups in group_order, then for each group its stored record and its items
     * in item_order through the link table. The group cursor is closed before those queries start.
     */
    private List<MicroBook> readGroups(MicroLibDatabase db, int channelId) {
        List<MicroBook> groups = new ArrayList<>();
        Cursor g = db.query("rel_channel_group", new String[]{"group_id", "group_order"}, "channel_id =?",
                new String[]{String.valueOf(channelId)}, null, null, "group_order");
        try {
            while (g.moveToNext()) {
                MicroBook group = new MicroBook();
                group.groupId = g.getInt(0);
                group.groupOrder = g.getInt(1);
                groups.add(group);
            }
        } finally {
            db.closeCursor(g);
        }
        for (MicroBook group : groups) {
            fillFromConf(db, "micro_lib_group", "group_id", group.groupId, group);
            Cursor i = db.rawQuery("SELECT i.item_id, i.conf, i.type, i.name, i.introduction, i.cover_url,"
                    + " i.category_code, i.group_id"
                    + " FROM rel_group_item r JOIN micro_lib_item i ON i.item_id = r.ITEM_id"
                    + " WHERE r.group_id =? ORDER BY r.item_order", new String[]{String.valueOf(group.groupId)});
            try {
                while (i.moveToNext()) {
                    // The row's id, conf, type, name, introduction and cover_url go into the
                    // constructor; the other arguments are fixed zeros and a null.
                    MicroLibCategory item = new MicroLibCategory(i.getInt(0), i.getString(1), i.getInt(2),
                            i.getString(3), i.getString(4), 0, 0, 0, 0, 0L, 0L, 0, 0, 0, 0, 0, null, i.getString(5));
                    // The item's detail request names its code.
                    item.categoryCode = i.getString(6);
                    // group_id comes from the item row, not from the group being read.
                    item.groupId = i.getInt(7);
                    group.items.add(item);
                }
            } finally {
                db.closeCursor(i);
            }
        }
        return groups;
    }

    /** Sets the model's fields that the stored record of its row names. */
    private static void fillFromConf(MicroLibDatabase db, String table, String idColumn, int id, Object model) {
        Cursor c = db.query(table, new String[]{"conf"}, idColumn + " =?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            // Only the first matching row is used; when there is no row, the model is left
            // untouched.
            if (c.moveToFirst()) {
                JsonModels.fill(model, new JSONObject(c.getString(0)));
            }
        } catch (JSONException e) {
            // A record that can't be read leaves the model as its rows give it.
        } finally {
            db.closeCursor(c);
        }
    }

    /**
     * Replaces the channels stored for a page with the server's channel records, in their order:
     * the channel rows with their styling, search components, category and banner images, their
     * groups and the groups' items.
     */
    public void savePage(int libId, String identifier, int pageId, int appId, JSONArray records) {
        MicroLibSession.run(libId, identifier, db -> {
            String[] page = {String.valueOf(pageId)};
            db.beginTransaction();
            try {
                // This must run before the channel rows are deleted, because the subquery finds
                // the page's channels through them; afterwards their records could no longer be
                // matched.
                db.delete("micro_lib_channel_conf",
                        "channel_id IN (SELECT channel_id FROM channel WHERE channel_location =?)", page);
                db.delete("channel", "channel_location =?", page);
                // A null records array leaves the page with no channels. The index i becomes the
                // stored channel_order, so a skipped non-object entry leaves a gap in the order.
                for (int i = 0; records != null && i < records.length(); i++) {
                    JSONObject record = records.optJSONObject(i);
                    if (record != null) {
                        // Both the Channel read from the record and the record itself are passed
                        // on: the row columns come from the object, and the conf parts and group
                        // records come from the JSON.
                        saveChannel(db, JsonModels.read(Channel.class, record), record, pageId, appId, i);
                    }
                }
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                // Only a number that JSON can't hold fails here; the page keeps what was stored.
                throw new IllegalArgumentException(e);
            } finally {
                // Without setTransactionSuccessful, ending the transaction rolls it back, so a
                // thrown exception restores the page as it was; MicroLibSession still closes the
                // connection as the exception leaves run.
                db.endTransaction();
            }
            return null;
        });
    }

    private void saveChannel(MicroLibDatabase db, Channel channel, JSONObject record, int pageId, int appId,
                             int order) throws JSONException {
        // channelId is set from id before any row uses it, since the rows and the later steps are
        // keyed on channelId.
        channel.channelId = channel.id;
        ContentValues cv = new ContentValues();
        cv.put("channel_id", channel.channelId);
        cv.put("channel_type", channel.channelType);
        cv.put("channel_identifier", channel.channelIdentifier);
        cv.put("channel_company", channel.companyId);
        cv.put("channel_company_identifier", channel.companyIdentifier);
        cv.put("channel_name", channel.title);
        cv.put("channel_second_name", channel.subtitle);
        cv.put("channel_page_line_count", channel.rowCount);
        cv.put("channel_show_style", channel.displayMode);
        // order is the record's index in the page, which getChannels sorts by.
        cv.put("channel_order", order);
        cv.put("channel_location", pageId);
        cv.put("channel_app_id", appId);
        db.insert("channel", null, cv);

        PageExtend pageExtend = channel.pageExtend;
        // A channel without styling stores none. Otherwise the styling is tagged with this
        // channel, page and app before PageExtendDao saves it, and getChannels later finds it by
        // channel id.
        if (pageExtend != null) {
            pageExtend.channelId = channel.channelId;
            pageExtend.pageId = pageId;
            pageExtend.appId = appId;
            PageExtendDao.getInstance().savePageExtend(pageExtend, db);
        }

        JSONObject conf = new JSONObject();
        // putOpt skips null values, so a part the record lacks is left out of the stored record
        // rather than stored as null.
        conf.putOpt("components", record.optJSONArray("components"));
        conf.putOpt("item", record.optJSONObject("item"));
        conf.putOpt("category", record.optJSONObject("category"));
        conf.putOpt("imageUrls", record.optJSONArray("imageUrls"));
        saveConf(db, "micro_lib_channel_conf", "channel_id", channel.channelId, conf);

        JSONArray groupRecords = record.optJSONArray("groups");
        // The j-th group is paired with the j-th entry of the record's groups array, so
        // channel.groups must follow that array's order and length.
        for (int j = 0; j < channel.groups.size(); j++) {
            MicroBook group = channel.groups.get(j);
            // Each group and item gets its list position as its order, and every item gets its
            // group's id, before anything is saved.
            group.groupOrder = j;
            for (int k = 0; k < group.items.size(); k++) {
                MicroLibCategory item = group.items.get(k);
                item.itemOrder = k;
                item.groupId = group.groupId;
                MicroLibItems.save(db, item);
            }
            GroupItemDao.getInstance().saveGroupItems(db, group);
            // The group's record without its items, which have their own rows.
            JSONObject groupConf = new JSONObject(groupRecords.optJSONObject(j).toString());
            // The copy made through toString is what loses its items, so the record passed in
            // keeps them.
            groupConf.remove("items");
            saveConf(db, "micro_lib_group", "group_id", group.groupId, groupConf);
        }
        // Runs after the loop, so every group's groupOrder is already set when the channel's group
        // links are written.
        ChannelGroupDao.getInstance().saveChannelGroups(db, channel);
    }

    /**
     * Keeps one record per id: the old row is deleted and the JSON text inserted, so saving twice
     * leaves the later record.
     */
    private static void saveConf(MicroLibDatabase db, String table, String idColumn, int id, JSONObject conf) {
        db.delete(table, idColumn + " =?", new String[]{String.valueOf(id)});
        ContentValues cv = new ContentValues();
        cv.put(idColumn, id);
        cv.put("conf", conf.toString());
        db.insert(table, null, cv);
    }
}
