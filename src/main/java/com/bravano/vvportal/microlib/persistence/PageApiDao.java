/*
 * Records, for each combination of page, app and API number, the wall-clock time the client last
 * synced, in micro_lib_page_api. Each method takes a connection for the server ID and opens the
 * database with the value DemoTool.getSearchData builds from the server ID and phone. Each closes
 * that connection in finally. Exceptions are printed and swallowed, so callers see no failure. The
 * channelId argument is stored and matched as the page_id column.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.database.MicroLibDatabase;
import com.bravano.vvportal.microlib.database.DbConnection;
import com.bravano.vvportal.microlib.database.DbConnectionManager;

import net.sqlcipher.Cursor;

public class PageApiDao {

    private volatile static PageApiDao INSTANCE;

    private PageApiDao() {
    }

    public static PageApiDao getInstance() {
        if (INSTANCE == null) {
            synchronized (PageApiDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PageApiDao();
                }
            }
        }
        return INSTANCE;
    }

    public void deletePageApi(int channelId, int appId, int serverId, String phone, int whichApi) {
        // The connection belongs to this call and is closed in finally whether the delete succeeds
        // or throws.
        DbConnection connection = DbConnectionManager.getInstance().getConnection(serverId);
        MicroLibDatabase db = connection.openDatabase(DemoTool.getSearchData(serverId, phone));
        try {
            String where = "page_id =? AND app_id =? AND api_id =?";
            db.delete("micro_lib_page_api",where, new String[]{ String.valueOf(channelId), String.valueOf(appId), String.valueOf(whichApi) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }

    //获得客户端最后更新该页面上次同步该api接口的时间
    public long getPageApiTime(int channelId, int appId, int serverId, String phone, int whichApi) {
        // 0 is returned when there is no matching row, when the cursor is null, or when the query
        // throws.
        long time = 0;
        DbConnection connection = DbConnectionManager.getInstance().getConnection(serverId);
        MicroLibDatabase db = connection.openDatabase(DemoTool.getSearchData(serverId, phone));
        try {
            String where = "page_id =? AND app_id =? AND api_id =?";
            Cursor cursor = db.query("micro_lib_page_api", new String[]{"time"}, where, new String[]{String.valueOf(channelId), String.valueOf(appId), String.valueOf(whichApi)}, null, null, null);
            if (cursor != null) {
                // If several rows match, the loop leaves time holding the last row's value.
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("time"));
                }
            }
            db.closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
        return time;
    }

    //保存客户端最后更新该页面上次同步该api接口的时间
    public void savePageApiTime(int channelId, int appId, int serverId, String phone, int whichApi) {
        DbConnection connection = DbConnectionManager.getInstance().getConnection(serverId);
        MicroLibDatabase db = connection.openDatabase(DemoTool.getSearchData(serverId, phone));
        try {
            String where = "page_id =? AND app_id =? AND api_id =?";
            // Deleting before inserting keeps at most one row per page, app and API when rows are
            // written only through this method.
            db.delete("micro_lib_page_api", where, new String[]{String.valueOf(channelId), String.valueOf(appId), String.valueOf(whichApi)});
            ContentValues cv = new ContentValues();
            // The saved time is the device clock at the moment of saving.
            cv.put("time", System.currentTimeMillis());
            cv.put("page_id", channelId);
            cv.put("app_id", appId);
            cv.put("api_id", whichApi);
            db.insert("micro_lib_page_api", "api_id", cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }
}
