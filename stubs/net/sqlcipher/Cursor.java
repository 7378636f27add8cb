// Stand-in for SQLCipher for Android (net.sqlcipher; its .so can't load on a JVM), not the real
// library: it hands on to the platform's SQLite, unencrypted; only the members that the app's
// code uses.
package net.sqlcipher;

/**
 * A query result; the same as the platform's Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
