package com.bravano.vvportal.microlib.persistence;

import com.bravano.vvportal.microlib.database.MicroLibDatabase;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.model.Channel;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO that reads the channels of a page of a micro library with their styling (table
 * micro_lib_page_extend) and their groups of items (tables rel_channel_group, rel_group_item).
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
                while (c.moveToNext() && !(isPersonal && channels.size() == 1)) {
                    Channel channel = new Channel();
                    channel.id = c.getInt(c.getColumnIndexOrThrow("channel_id"));
                    channel.channelId = channel.id;
                    channel.type = c.getInt(c.getColumnIndexOrThrow("channel_type"));
                    channel.channelType = channel.type;
                    channel.channelIdentifier = c.getString(c.getColumnIndexOrThrow("channel_identifier"));
                    channel.companyId = c.getInt(c.getColumnIndexOrThrow("channel_company"));
                    channel.companyIdentifier = c.getString(c.getColumnIndexOrThrow("channel_company_identifier"));
                    channel.title = c.getString(c.getColumnIndexOrThrow("channel_name"));
                    channel.subtitle = c.getString(c.getColumnIndexOrThrow("channel_second_name"));
                    channel.rowCount = c.getInt(c.getColumnIndexOrThrow("channel_page_line_count"));
                    channels.add(channel);
                }
            } finally {
                db.closeCursor(c);
            }
            for (Channel channel : channels) {
                channel.pageExtend = PageExtendDao.getInstance().queryByChannelId(channel.channelId, db);
                channel.groups.addAll(readGroups(db, channel.channelId));
            }
            return channels;
        });
    }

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
            Cursor i = db.rawQuery("SELECT i.item_id, i.conf, i.type, i.name, i.introduction, i.cover_url"
                    + " FROM rel_group_item r JOIN micro_lib_item i ON i.item_id = r.ITEM_id"
                    + " WHERE r.group_id =? ORDER BY r.item_order", new String[]{String.valueOf(group.groupId)});
            try {
                while (i.moveToNext()) {
                    group.items.add(new MicroLibCategory(i.getInt(0), i.getString(1), i.getInt(2), i.getString(3),
                            i.getString(4), 0, 0, 0, 0, 0L, 0L, 0, 0, 0, 0, 0, null, i.getString(5)));
                }
            } finally {
                db.closeCursor(i);
            }
        }
        return groups;
    }
}
