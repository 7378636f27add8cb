// Stand-in for SQLCipher for Android (net.sqlcipher; its .so can't load on a JVM), not the real
// library: it hands on to the platform's SQLite, unencrypted; only the members that the app's
// code uses.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An open database, handed on to the platform's SQLite. Nothing is encrypted: passphrases are
 * accepted and not used. It runs its calls on a platform database that it opened itself, or, for
 * a hook called by {@link SupportFactory}, on Room's connection.
 */
public class SQLiteDatabase {

    /** Makes cursors in SQLCipher; the stand-in makes its own, so a factory is accepted and not used. */
    public interface CursorFactory {
    }

    /** Whether loadLibs has run; the stand-in has no native library to load. */
    private static volatile boolean libsLoaded;

    /** Exactly one of the two is set. */
    private final android.database.sqlite.SQLiteDatabase platform;
    private final SupportSQLiteDatabase support;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase platform) {
        this.platform = platform;
        this.support = null;
    }

    SQLiteDatabase(SupportSQLiteDatabase support) {
        this.platform = null;
        this.support = support;
    }

    /** Loads the native library in SQLCipher; the stand-in only records the call. */
    public static void loadLibs(Context context) {
        libsLoaded = true;
    }

    /** The UTF-8 bytes of a passphrase. */
    public static byte[] getBytes(char[] data) {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        byte[] result = new byte[bytes.remaining()];
        bytes.get(result);
        return result;
    }

    /** Opens the database file, creating it when missing; the password is not used. */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    /** Runs one SQL statement that returns no rows. */
    public void execSQL(String sql) {
        if (platform != null) platform.execSQL(sql);
        else support.execSQL(sql);
    }

    /**
     * Runs one SQL statement whether or not it returns rows (such as a PRAGMA); the rows are
     * dropped. SQLite ignores PRAGMAs it does not know, such as SQLCipher's own.
     */
    public void rawExecSQL(String sql) {
        Cursor cursor = rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        if (platform != null) {
            return new PlainCursor(platform.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        }
        return new PlainCursor(support.query(SupportSQLiteQueryBuilder.builder(table).columns(columns)
                .selection(selection, selectionArgs).groupBy(groupBy).having(having).orderBy(orderBy).create()));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        if (platform != null) return new PlainCursor(platform.rawQuery(sql, selectionArgs));
        return new PlainCursor(selectionArgs == null ? support.query(sql) : support.query(sql, selectionArgs));
    }

    /** Inserts a row; returns its row id, or -1 on failure as the platform does. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        if (platform != null) return platform.insert(table, nullColumnHack, values);
        return support.insert(table, android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (platform != null) return platform.update(table, values, whereClause, whereArgs);
        return support.update(table, android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        if (platform != null) return platform.delete(table, whereClause, whereArgs);
        return support.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        if (platform != null) platform.beginTransaction();
        else support.beginTransaction();
    }

    public void setTransactionSuccessful() {
        if (platform != null) platform.setTransactionSuccessful();
        else support.setTransactionSuccessful();
    }

    public void endTransaction() {
        if (platform != null) platform.endTransaction();
        else support.endTransaction();
    }

    public int getVersion() {
        return platform != null ? platform.getVersion() : support.getVersion();
    }

    public void setVersion(int version) {
        if (platform != null) platform.setVersion(version);
        else support.setVersion(version);
    }

    /** Closes a database this stand-in opened; Room's connection is closed by Room itself. */
    public void close() {
        if (platform != null) platform.close();
    }

    /** A platform cursor seen as a SQLCipher cursor. */
    private static final class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlainCursor(Cursor cursor) {
            super(cursor);
        }
    }
}
