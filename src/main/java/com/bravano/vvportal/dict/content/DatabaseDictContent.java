/*
 * Room database for dictionary content, opened through SQLCipher at the path from
 * FilePaths.getDictContentDbFile(). getInstance builds it lazily, once per process, with
 * double-checked locking on the volatile field. Room implements the three abstract DAO getters.
 */
package com.bravano.vvportal.dict.content;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.CipherHook;
import com.bravano.vvportal.dict.content.dao.AlphaSectionIndexDao;
import com.bravano.vvportal.dict.content.dao.SearchDao;
import com.bravano.vvportal.dict.content.dao.XmlContentDao;
import com.bravano.vvportal.util.FilePaths;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

public abstract class DatabaseDictContent extends RoomDatabase {
    private static volatile DatabaseDictContent instance;

    public abstract AlphaSectionIndexDao getEntryDao();

    public abstract XmlContentDao getIndexDao();

    public abstract SearchDao getWordDao();

    private static DatabaseDictContent buildDatabase(Context context) {
        String passphrase = "YOUR_DB_PASSPHRASE";
        // SQLCipher takes the passphrase as bytes, and SupportFactory plugs the cipher into Room's
        // open helper with CipherHook as its hook.
        byte[] passphraseBytes = SQLiteDatabase.getBytes(passphrase.toCharArray());
        SupportFactory factory = new SupportFactory(passphraseBytes, new CipherHook());
        RoomDatabase.Builder<DatabaseDictContent> builder
                = Room.databaseBuilder(context,
                DatabaseDictContent.class,
                FilePaths.getDictContentDbFile().getAbsolutePath());

        builder.openHelperFactory(factory);

        return builder.build();
    }

    /**
     * Only the context from the first call builds the database; later calls return the same
     * instance and ignore their argument.
     */
    public static DatabaseDictContent getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseDictContent.class) {
                // Checked again under the lock, so threads racing past the first check build just
                // one database.
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }

        return instance;
    }
}
