package com.bravano.vvportal.database;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class CipherHook implements SQLiteDatabaseHook {

    @Override
    public void preKey(SQLiteDatabase database) {

    }

    // Upgrades databases written with an older SQLCipher format
    @Override
    public void postKey(SQLiteDatabase database) {
        database.rawExecSQL("PRAGMA cipher_migrate;");
    }
}
