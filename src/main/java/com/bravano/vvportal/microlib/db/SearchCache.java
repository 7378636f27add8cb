/*
 * Keeps an in-memory SQLite database of key-value search data for one library at a time. Only open
 * creates the database, so open must come before importData. Opening another library id closes the
 * old database, and its data is lost. All three methods synchronize on the singleton, so an import
 * and a switch of library never interleave.
 */
package com.bravano.vvportal.microlib.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.logs.LogFiles;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Singleton holding the search data of the micro library being read, imported from the
 * library's search document into an in-memory database (table search_data: key and value) that
 * lives until the library is closed.
 */
public class SearchCache {

    private static volatile SearchCache instance;

    /**
     * -1 means no library is open; close sets it back to -1.
     */
    private int libId = -1;
    private SQLiteDatabase database;

    private SearchCache() {
    }

    public static SearchCache getInstance() {
        if (instance == null) {
            synchronized (SearchCache.class) {
                if (instance == null) {
                    instance = new SearchCache();
                }
            }
        }
        return instance;
    }

    /** Selects the library's cache, creating it empty on first use; another library's is dropped. */
    public synchronized SearchCache open(int libId) {
        if (database == null || this.libId != libId) {
            close();
            // A null path gives a memory-backed database, whose data is gone once it is closed.
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE search_data(key TEXT PRIMARY KEY,value TEXT)");
            this.libId = libId;
        }
        return this;
    }

    /** Stores every entry of the search document (a JSON object); an unreadable one is logged. */
    public synchronized void importData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            database.beginTransaction();
            try {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ContentValues cv = new ContentValues();
                    cv.put("key", key);
                    // optString turns non-string values into text: 3 is stored as "3" and a nested
                    // object as its JSON text.
                    cv.put("value", object.optString(key));
                    // replace keeps one row per key, so a key imported again overwrites the value
                    // stored earlier.
                    database.replace("search_data", null, cv);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (JSONException e) {
            LogFiles.logError(e);
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
            libId = -1;
        }
    }
}
