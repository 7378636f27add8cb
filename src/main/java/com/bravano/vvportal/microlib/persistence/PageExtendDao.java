/*
 * A lazily created singleton that reads and writes a channel's page styling (theme and phone
 * colors, logo, nav icon color, background and history colors) in micro_lib_page_extend. The
 * caller passes in an open database and owns it. Saving deletes the channel's row and inserts a
 * fresh one built only from the fields that are set.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravano.vvportal.model.PageExtend;
import com.bravano.vvportal.microlib.database.MicroLibDatabase;

import net.sqlcipher.Cursor;

public class PageExtendDao {

    private volatile static PageExtendDao INSTANCE;

    private PageExtendDao() {
    }

    public static PageExtendDao getInstance() {
        if (INSTANCE == null) {
            synchronized (PageExtendDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PageExtendDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null when no row matches the channel. Only the first matching row is read, and the
     * channelId argument is reused for the result's channel ID.
     */
    public PageExtend queryByChannelId(int channelId, MicroLibDatabase db) {
        PageExtend pageExtend = null;
        String where = "channel_id =?";
        Cursor cursor = db.query("micro_lib_page_extend", null, where, new String[]{String.valueOf(channelId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            String themeColor = cursor.getString(cursor.getColumnIndex("theme_color"));
            String colorPhone = cursor.getString(cursor.getColumnIndex("color_phone"));
            String logo = cursor.getString(cursor.getColumnIndex("logo"));
            int navIconColor = cursor.getInt(cursor.getColumnIndex("nav_icon_color"));
            int bgColorType = cursor.getInt(cursor.getColumnIndex("bg_color_type"));
            String bgColor = cursor.getString(cursor.getColumnIndex("bg_color"));
            String historyColor = cursor.getString(cursor.getColumnIndex("history_color"));
            int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
            int pageId = cursor.getInt(cursor.getColumnIndex("page_id"));
            pageExtend = new PageExtend(themeColor, colorPhone, logo, navIconColor, bgColorType, bgColor, historyColor, channelId, appId, pageId);
        }
        db.closeCursor(cursor);
        return pageExtend;
    }

    /**
     * Empty strings and -1 numbers are left out, so the inserted row gets whatever the table gives
     * an omitted column. For example, a navIconColor of -1 writes no nav_icon_color. channel_id,
     * page_id and app_id are always written.
     */
    private ContentValues buildContentValues(PageExtend pageExtend) {
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(pageExtend.themeColor)) cv.put("theme_color", pageExtend.themeColor);
        if (!TextUtils.isEmpty(pageExtend.colorPhone)) cv.put("color_phone", pageExtend.colorPhone);
        if (!TextUtils.isEmpty(pageExtend.logo)) cv.put("logo", pageExtend.logo);
        if (pageExtend.navIconColor != -1) cv.put("nav_icon_color", pageExtend.navIconColor);
        if (pageExtend.bgColorType != -1) cv.put("bg_color_type", pageExtend.bgColorType);
        if (!TextUtils.isEmpty(pageExtend.bgColor)) cv.put("bg_color", pageExtend.bgColor);
        if (!TextUtils.isEmpty(pageExtend.historyColor))
            cv.put("history_color", pageExtend.historyColor);
        cv.put("channel_id", pageExtend.channelId);
        cv.put("page_id", pageExtend.pageId);
        cv.put("app_id", pageExtend.appId);
        return cv;
    }

    /**
     * 先删除该 channel 的记录再新增
     */
    public void savePageExtend(PageExtend pageExtend, MicroLibDatabase db) {
        String where = "channel_id =?";
        // Because the whole old row is deleted, a field left out by buildContentValues does not
        // keep its earlier value. Saving with an empty logo, for example, drops a logo stored
        // before.
        db.delete("micro_lib_page_extend", where, new String[]{String.valueOf(pageExtend.channelId)});
        ContentValues cv = buildContentValues(pageExtend);
        db.insert("micro_lib_page_extend", "bg_color", cv);
    }
}
