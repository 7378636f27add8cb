// Stand-in for SQLCipher for Android (net.sqlcipher; its .so can't load on a JVM), not the real
// library: it hands on to the platform's SQLite, unencrypted; only the members that the app's
// code uses.
package net.sqlcipher.database;

/**
 * Called around keying when a database is opened: preKey before the key is applied, postKey
 * after. The stand-in applies no key but still calls both, in that order, before the database is
 * used.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
