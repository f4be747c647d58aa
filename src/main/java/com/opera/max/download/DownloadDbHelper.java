/*
 * Stores one row per download URL in a local SQLite table, so download state survives restarts.
 * DownloadController and DownloadReceiver use it to map a URL to its DownloadManager id, file URI,
 * mobile-data flag and status. Every method locks on the helper, opens the database, runs one
 * statement and closes it again, so no connection is held between calls. Errors are printed and
 * swallowed: writes then leave the table unchanged, and reads return null, -1 or false.
 */
package com.opera.max.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing databases, where each case of the switch moves the
     * table up one version.
     */
    private static final int VERSION = 2;
    private static final String DB_NAME = "pass_download";
    private static final String TABLE_DOWNLOAD = "download";
    public static final String KEY_URL = "url";
    private static final String KEY_DOWNLOAD_ID = "id";
    private static final String KEY_ALLOW_MOBILENETWORK = "allow_mobilenetwork";
    private static final String KEY_STATUS = "status";
    private static final String KEY_FILENAME = "file_name";

    public DownloadDbHelper(Context context) {
        this(context, DB_NAME);
    }

    private DownloadDbHelper(Context context, String databaseName) {
        super(context, databaseName, null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // url is the primary key, so a second insert for the same URL fails. The id column is
        // declared text; insertDownload binds a long to it and getDownloadId reads it with getInt.
        String sql = "create table if not exists " + TABLE_DOWNLOAD + "("
                + KEY_DOWNLOAD_ID + " text, " + KEY_URL + " text, " + KEY_FILENAME + " text," + KEY_ALLOW_MOBILENETWORK + " integer,"
                + KEY_STATUS + " integer,PRIMARY KEY (" + KEY_URL + "))";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs every step from oldVersion + 1 to newVersion, so a version 1 database gains the two
        // version 2 columns, both defaulting to 0.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    db.execSQL("alter table " + TABLE_DOWNLOAD + " add column " + KEY_ALLOW_MOBILENETWORK + " integer default 0");
                    db.execSQL("alter table " + TABLE_DOWNLOAD + " add column " + KEY_STATUS + " integer default 0");
                    break;
                default:
                    break;
            }
        }
    }

    private static void closeDatabase(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    /**
     * A plain insert inside a transaction. If the URL already has a row, the constraint error is
     * caught, setTransactionSuccessful is skipped and endTransaction rolls back, so callers delete
     * a stale row first.
     */
    public final void insertDownload(long downloadId, String url, boolean allowMobileNetwork, DownloadStatus status) {
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = getWritableDatabase();
                database.beginTransaction();
                database.execSQL("insert into " + TABLE_DOWNLOAD + "(" + KEY_DOWNLOAD_ID + ", " + KEY_URL + ", " + KEY_ALLOW_MOBILENETWORK + ", "
                                + KEY_STATUS + ")values(?, ?, ?, ?)",
                        new Object[]{
                                downloadId,
                                url,
                                allowMobileNetwork ? 1 : 0,
                                status.getCode()
                        });
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    closeDatabase(database);
                }
            }
        }
    }

    /**
     * Sets the status and file URI on the URL's row; when no row exists the update matches nothing
     * and the table is unchanged.
     */
    public final void updateStatus(String url, DownloadStatus status, String filename) {
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = getWritableDatabase();
                database.beginTransaction();
                database.execSQL("update " + TABLE_DOWNLOAD + " set " + KEY_STATUS + "=? ," + KEY_FILENAME + "=? " + " where "
                                + KEY_URL + " = ?",
                        new Object[]{
                                status.getCode(), filename, url
                        });
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    closeDatabase(database);
                }
            }
        }
    }

    /**
     * Returns null when no row exists, the file name was never set, or the query fails.
     */
    public final String getFileName(String url) {
        String filename = null;
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = getReadableDatabase();
                Cursor cursor = database.rawQuery("select * from " + TABLE_DOWNLOAD + " where " + KEY_URL + " = ?",
                        new String[] { url });
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        filename = cursor.getString(cursor.getColumnIndex(KEY_FILENAME));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
        return filename;
    }

    /**
     * Returns -1 when no row exists or on error, so callers test for a value above 0 to mean
     * recorded.
     */
    public final int getDownloadId(String url) {
        int downloadId = -1;
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = getReadableDatabase();
                Cursor cursor = database.rawQuery("select * from " + TABLE_DOWNLOAD + " where " + KEY_URL + " = ?",
                        new String[] { url });
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        downloadId = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD_ID));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
        return downloadId;
    }

    /**
     * Stored as 1 or 0, and any positive value reads as true.
     */
    public final boolean getAllowMobileNetwork(String url) {
        boolean allowMobileNetwork = false;
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = getReadableDatabase();
                Cursor cursor = database.rawQuery("select * from " + TABLE_DOWNLOAD + " where " + KEY_URL + " = ?",
                        new String[] { url });
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        allowMobileNetwork = cursor.getInt(cursor.getColumnIndex(DownloadDbHelper.KEY_ALLOW_MOBILENETWORK)) > 0;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
        return allowMobileNetwork;
    }

    /**
     * Runs as a single statement without a transaction; a missing row is not an error.
     */
    public final void deleteDownload(String url) {
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = getWritableDatabase();
                database.execSQL("delete from " + TABLE_DOWNLOAD + " where " + KEY_URL + " = ?",
                        new String[] {url});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
    }
}
