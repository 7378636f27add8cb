/*
 * Counts the users of one DatabaseConnection built on a single SQLiteOpenHelper. openCount and
 * connection change only inside the synchronized methods, which lock on the manager instance, so
 * each subclass instance counts on its own. The first open builds the connection; the close that
 * brings the count back to zero closes the helper. The next open after that builds a new
 * connection. Subclasses pass in their own helper and may override createConnection to change the
 * wrapper type.
 */
package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;

/**
 * Hands out the one connection to the app's main database. Every open is paired with a close;
 * the connection is shared by all threads and the database is closed when the last user closes
 * it. Callers name the pair open/close, openDatabase/closeDatabase or openConnection/
 * closeConnection (release); all of them count the same way.
 */
public class DatabaseManager {

    private static volatile DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    /**
     * Opens not yet matched by a close; at 0 the helper is closed and connection is null.
     */
    private int openCount;
    private DatabaseConnection connection;

    protected DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(new MainDatabaseHelper(BaseApplication.instance));
                }
            }
        }
        return instance;
    }

    /** Wraps the opened database; the course database hands out its own connection type. */
    protected DatabaseConnection createConnection(SQLiteDatabase database) {
        return new DatabaseConnection(database);
    }

    public synchronized DatabaseConnection openDatabase() {
        // Example: open, open, close, close moves the count 0→1→2→1→0; only the first open builds
        // a connection and only the last close closes the database.
        if (openCount == 0 || connection == null) {
            // getWritableDatabase creates the file and runs onCreate on first use, so the first
            // open on a fresh install also builds the schema.
            connection = createConnection(helper.getWritableDatabase());
        }
        openCount++;
        return connection;
    }

    public synchronized void closeDatabase() {
        // An unmatched close must not close the database under another user.
        if (openCount == 0) {
            return;
        }
        openCount--;
        if (openCount == 0) {
            // Closes the database under every connection handed out so far; clearing connection
            // makes the next open build a new wrapper.
            helper.close();
            connection = null;
        }
    }

    public DatabaseConnection open() {
        // The aliases are not synchronized themselves, but each calls a synchronized method, so
        // all of them count under the same lock.
        return openDatabase();
    }

    public DatabaseConnection openConnection() {
        return openDatabase();
    }

    public void close() {
        closeDatabase();
    }

    public void closeConnection() {
        closeDatabase();
    }

    public void release() {
        closeDatabase();
    }
}
