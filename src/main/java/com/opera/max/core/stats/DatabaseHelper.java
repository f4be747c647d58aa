/*
 * Wraps a SQLiteOpenHelper for traffic.db at schema version 12, handing table creation and
 * migrations to TrafficDatabase.
 */
package com.opera.max.core.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the traffic database, creating or upgrading its tables through TrafficDatabase; init()
 * must run before readDb and writeDb are used.
 */
public class DatabaseHelper {
    static final String DATABASE_NAME = "traffic.db";
    /**
     * Raising this makes the next open call onUpgrade with the stored and the new version.
     */
    static final int DATABASE_VERSION = 12;

    private final SQLiteOpenHelper openHelper;
    protected SQLiteDatabase readDb;
    protected SQLiteDatabase writeDb;

    public DatabaseHelper(final Context context) {
        openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TrafficDatabase.createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                TrafficDatabase.upgradeTables(db, oldVersion, newVersion);
            }
        };
    }

    public void init() {
        // Opening writable first lets onCreate or onUpgrade run on a database that can be written.
        writeDb = openHelper.getWritableDatabase();
        readDb = openHelper.getReadableDatabase();
    }

    public void close() {
        // readDb and writeDb keep pointing at the closed database, so init must run again before
        // they are used.
        openHelper.close();
    }
}
