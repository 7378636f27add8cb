// Stand-in for SQLCipher for Android (net.sqlcipher; its .so can't load on a JVM), not the real
// library: it hands on to the platform's SQLite, unencrypted; only the members that the app's
// code uses.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Room's open-helper factory for SQLCipher databases. The stand-in opens them with the platform's
 * SQLite (FrameworkSQLiteOpenHelperFactory), unencrypted: the passphrase is accepted and not used.
 * A hook is called when each connection is configured, before Room uses it.
 */
public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final SQLiteDatabaseHook hook;

    public SupportFactory(byte[] passphrase) {
        this(passphrase, null);
    }

    public SupportFactory(byte[] passphrase, SQLiteDatabaseHook hook) {
        this.hook = hook;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        SupportSQLiteOpenHelper.Callback callback = hook == null
                ? configuration.callback : new HookCallback(configuration.callback, hook);
        SupportSQLiteOpenHelper.Configuration plain = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .noBackupDirectory(configuration.useNoBackupDirectory)
                .build();
        return new FrameworkSQLiteOpenHelperFactory().create(plain);
    }

    /** Room's callback with the hook run first when a connection is configured. */
    private static final class HookCallback extends SupportSQLiteOpenHelper.Callback {

        private final SupportSQLiteOpenHelper.Callback delegate;
        private final SQLiteDatabaseHook hook;

        HookCallback(SupportSQLiteOpenHelper.Callback delegate, SQLiteDatabaseHook hook) {
            super(delegate.version);
            this.delegate = delegate;
            this.hook = hook;
        }

        @Override
        public void onConfigure(SupportSQLiteDatabase db) {
            SQLiteDatabase database = new SQLiteDatabase(db);
            hook.preKey(database);
            hook.postKey(database);
            delegate.onConfigure(db);
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            delegate.onCreate(db);
        }

        @Override
        public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            delegate.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            delegate.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            delegate.onOpen(db);
        }

        @Override
        public void onCorruption(SupportSQLiteDatabase db) {
            delegate.onCorruption(db);
        }
    }
}
