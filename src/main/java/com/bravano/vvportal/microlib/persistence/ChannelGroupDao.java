/*
 * A lazily created singleton, guarded by double-checked locking on a volatile field. It replaces a
 * channel's rows in rel_channel_group with one row per group in the channel. The caller supplies
 * the open database.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;

import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.microlib.database.MicroLibDatabase;
import com.bravano.vvportal.microlib.model.MicroBook;

public class ChannelGroupDao {

    private volatile static ChannelGroupDao INSTANCE;

    private ChannelGroupDao() {}

    public static ChannelGroupDao getInstance() {
        if (INSTANCE == null) {
            synchronized (ChannelGroupDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChannelGroupDao();
                }
            }
        }
        return INSTANCE;
    }

    public void saveChannelGroups(MicroLibDatabase db, Channel c) {
        if (c.groups != null && !c.groups.isEmpty()) {
            // A null or empty group list leaves the stored rows untouched; otherwise all old rows
            // for the channel are deleted before inserting.
            db.delete("rel_channel_group", "channel_id =?", new String[]{String.valueOf(c.channelId)});

            // One ContentValues is reused: channel_id and company_id are set once, and group_id
            // and group_order are overwritten on each pass. For example, three groups give three
            // rows that share the channel and company IDs.
            ContentValues cv = new ContentValues();
            cv.put("channel_id", c.channelId);
            cv.put("company_id", c.companyId);
            for (MicroBook g : c.groups) {
                cv.put("group_id", g.groupId);
                cv.put("group_order", g.groupOrder);
                db.insert("rel_channel_group", "channel_id", cv);
            }
        }
    }
}
