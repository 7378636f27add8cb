/*
 * One lazily created instance maps server ids to connections. It makes each connection on first
 * request and never removes it, so all callers for a server share one open count.
 */
package com.bravano.vvportal.microlib.database;

import com.bravano.vvportal.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link DbConnection} per micro-library server, so that every DAO of a server
 * shares the same open count.
 */
public class DbConnectionManager {

    /**
     * Volatile so that the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile DbConnectionManager instance;

    private final Map<Integer, DbConnection> connections = new HashMap<>();

    private DbConnectionManager() {
    }

    public static DbConnectionManager getInstance() {
        if (instance == null) {
            synchronized (DbConnectionManager.class) {
                if (instance == null) {
                    instance = new DbConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that two threads asking for the same new id cannot create two connections
     * with separate counts.
     */
    public synchronized DbConnection getConnection(int serverId) {
        DbConnection connection = connections.get(serverId);
        if (connection == null) {
            // Server 12 maps to microlib_12.db in the app's database directory; nothing opens the
            // file here.
            connection = new DbConnection(BaseApplication.instance.getDatabasePath("microlib_" + serverId + ".db"));
            connections.put(serverId, connection);
        }
        return connection;
    }
}
