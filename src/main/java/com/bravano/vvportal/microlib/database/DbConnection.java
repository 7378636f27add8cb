/*
 * All access goes through the object's lock, so concurrent callers share one open handle and one
 * count. The first open creates the parent directory and opens the file with the given key. If the
 * stored version is below the schema version, it builds the tables in one transaction. The last
 * close shuts the handle.
 */
package com.bravano.vvportal.microlib.database;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

/**
 * The connection to the encrypted micro-library database of one library server (file
 * microlib_&lt;server id&gt;.db). openDatabase and close are paired; the file stays open while any
 * caller holds it. A new file gets its tables on the first open.
 */
public class DbConnection {

    /** The schema version written to a file once its tables exist. */
    private static final int SCHEMA_VERSION = 1;

    private final File file;
    /**
     * Opens not yet matched by close; the handle is open only while this is above 0.
     */
    private int openCount;
    private MicroLibDatabase database;

    DbConnection(File file) {
        this.file = file;
    }

    /** Opens (or creates) the file with the library's key. */
    public synchronized MicroLibDatabase openDatabase(String password) {
        // Later callers get the same wrapper, and the password they pass is not used.
        if (openCount == 0 || database == null) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, null);
            // A new file reports version 0 and gets its tables; a file at version 1 opens
            // unchanged.
            if (db.getVersion() < SCHEMA_VERSION) {
                db.beginTransaction();
                try {
                    MicroLibSchema.create(db);
                    db.setVersion(SCHEMA_VERSION);
                    db.setTransactionSuccessful();
                } finally {
                    // If creating a table throws, the transaction was never marked successful. It
                    // rolls back and the version stays 0 for the next open.
                    db.endTransaction();
                }
            }
            database = new MicroLibDatabase(db);
        }
        // Counted only after the open succeeded, so a throwing open leaves the count unchanged.
        openCount++;
        return database;
    }

    public synchronized void close() {
        // An unmatched close must not close the file under another user.
        if (openCount == 0) {
            return;
        }
        openCount--;
        // Two opens then two closes count 2, 1, 0, and only the second close shuts the file.
        if (openCount == 0 && database != null) {
            database.getDatabase().close();
            database = null;
        }
    }
}
