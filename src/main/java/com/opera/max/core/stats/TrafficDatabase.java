/*
 * Stores and queries per-app network traffic, network state changes and screen lock samples in
 * SQLite, through the readDb and writeDb handles inherited from DatabaseHelper. Traffic rows are
 * spread over four tables, split into compressed or uncompressed and into cellular or non-cellular
 * carrier. recordTraffic either inserts one row per bucket key or adds byte counts to the row
 * already there, and an in-memory cache of the last key written per app lets it skip a lookup. The
 * query methods turn a UsageFilter into carrier, roaming, IMSI, profile and VPN conditions, then
 * merge the results of each table that can match. The IMSI id set by getOrCreateImsiId is written
 * on every later traffic row.
 */
package com.opera.max.core.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.AppState;
import com.opera.max.core.web.CarrierType;
import com.opera.max.core.web.NetworkState;
import com.opera.max.core.web.NetworkStateHolder;
import com.opera.max.core.web.NetworkStates;
import com.opera.max.core.web.NetworkUsage;
import com.opera.max.core.web.OnOffFilter;
import com.opera.max.core.web.RoamingState;
import com.opera.max.core.web.TimedUidUsage;
import com.opera.max.core.web.UidBytes;
import com.opera.max.core.web.UsageEntry;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageSample;
import com.opera.max.core.web.DataUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every read and write goes through readDb and writeDb, which come from DatabaseHelper.
 */
public class TrafficDatabase extends DatabaseHelper {

    private final Context context;
    /**
     * The imsi row id written into the imsi column of every traffic insert and used in every
     * update and lookup key. It stays 0 until getOrCreateImsiId succeeds, which matches the column
     * default that upgrade step 11 gives to older rows.
     */
    private int imsiId = 0;
    /**
     * Holds at most one entry per appId, compressed, foreground and profile combination, because
     * upsertTraffic overwrites a matching entry instead of adding another. It records the last
     * time bucket, carrier, roaming and vpn values known to have a row. The list is scanned
     * linearly and is never trimmed here.
     */
    private final List<CacheEntry> cache = new ArrayList<CacheEntry>();

    public TrafficDatabase(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Maps the two flags onto the four traffic tables, for example (true, false) gives
     * traffic_compressed. Writers pass isNotCellular(carrier) as the second flag, so wifi and
     * other carriers land in the free_ tables and cellular traffic lands in the others.
     */
    private static String tableName(final boolean compressed, final boolean free) {
        return compressed
                ? free ? "free_traffic_compressed" : "traffic_compressed"
                : free ? "free_traffic_uncompressed" : "traffic_uncompressed";
    }

    /**
     * Shared by createTables and by upgrade step 10, so fresh and upgraded databases end up with
     * the same screenlock table and time index.
     */
    private static void createScreenLockTable(final SQLiteDatabase db) {
        db.execSQL("create table screenlock ( _id integer primary key autoincrement, " +
                "time integer not null, off_time integer not null, on_time integer not null);");
        db.execSQL("create index time_screenlock_index on screenlock ( time ) ");
    }

    /**
     * Builds the latest schema in one pass, including the imsi table and the imsi and passid
     * columns, so a fresh database needs none of the upgradeTables steps. Compressed tables carry
     * an original byte column and uncompressed tables carry savings instead. Each table gets an
     * index on time, which the range conditions of every query use.
     */
    public static void createTables(final SQLiteDatabase db) {
        db.execSQL("create table states ( _id integer primary key autoincrement, time integer not null, " +
                "carrier integer not null, roaming integer not null, savings integer not null);");
        db.execSQL("create index time_states_index on states ( time ) ");

        db.execSQL("create table imsi ( _id integer primary key autoincrement, imsi text not null);");

        // The %TABLE% placeholder lets one definition serve both the cellular and the non-cellular
        // table of the same kind, so paired tables always have identical columns.
        final String createCompressedTable = "create table %TABLE% ( _id integer primary key autoincrement, "
                + "appid integer not null, time integer not null, fu_time integer not null, lu_time integer not null, "
                + "carrier integer, roaming integer default 0, fg integer default 0, "
                + "received integer default 0, original integer default 0, sent integer default 0, "
                + "imsi integer default 0, passid integer default 0);";
        db.execSQL(createCompressedTable.replace("%TABLE%", tableName(true, false)));
        db.execSQL("create index time_compressed_index on traffic_compressed ( time ) ");

        final String createUncompressedTable = "create table %TABLE% (_id integer primary key autoincrement, "
                + "appid integer not null, time integer not null, fu_time integer not null, lu_time integer not null, "
                + "carrier integer, roaming integer default 0, fg integer default 0, "
                + "savings integer default 0, received integer default 0, sent integer default 0, "
                + "imsi integer default 0, passid integer default 0);";
        db.execSQL(createUncompressedTable.replace("%TABLE%", tableName(false, false)));
        db.execSQL("create index time_uncompressed_index on traffic_uncompressed ( time ) ");

        db.execSQL(createCompressedTable.replace("%TABLE%", tableName(true, true)));
        db.execSQL("create index time_free_compressed_index on free_traffic_compressed ( time ) ");
        db.execSQL(createUncompressedTable.replace("%TABLE%", tableName(false, true)));
        db.execSQL("create index time_free_uncompressed_index on free_traffic_uncompressed ( time ) ");

        createScreenLockTable(db);
    }

    /**
     * Runs each step from old_version + 1 up to new_version in order, so a jump from 9 to 12
     * applies steps 10, 11 and 12. It does nothing when both versions are equal.
     */
    public static void upgradeTables(final SQLiteDatabase db, final int old_version, final int new_version) {
        for (int version = old_version + 1; version <= new_version; version++)
            switch (version) {
                case 10:
                    createScreenLockTable(db);
                    break;
                case 11:
                    // Existing traffic rows get imsi 0, the same value the imsiId field holds
                    // before any IMSI is registered, so they match lookups and filters for id 0.
                    db.execSQL("create table imsi ( _id integer primary key autoincrement, imsi text not null);");
                    db.execSQL("alter table %TABLE% add column imsi integer default 0"
                            .replace("%TABLE%", tableName(true, false)));
                    db.execSQL("alter table %TABLE% add column imsi integer default 0"
                            .replace("%TABLE%", tableName(false, false)));
                    db.execSQL("alter table %TABLE% add column imsi integer default 0"
                            .replace("%TABLE%", tableName(true, true)));
                    db.execSQL("alter table %TABLE% add column imsi integer default 0"
                            .replace("%TABLE%", tableName(false, true)));
                    break;
                // Existing rows get passid 0, which is therefore the profile that old traffic is
                // reported under.
                case 12:
                    db.execSQL("alter table %TABLE% add column passid integer default 0"
                                       .replace("%TABLE%", tableName(true, false)));
                    db.execSQL("alter table %TABLE% add column passid integer default 0"
                                       .replace("%TABLE%", tableName(false, false)));
                    db.execSQL("alter table %TABLE% add column passid integer default 0"
                                       .replace("%TABLE%", tableName(true, true)));
                    db.execSQL("alter table %TABLE% add column passid integer default 0"
                                       .replace("%TABLE%", tableName(false, true)));
                    break;
                // Any version without a step throws and aborts the upgrade, including every target
                // below 10, so a database older than version 9 cannot be upgraded here.
                default:
                    throw new RuntimeException("upgradeTables error, unhandled version:" + version);
            }

    }

    @Override
    public final void init() {
        super.init();
    }

    /**
     * Batches follow the SQLiteDatabase transaction contract: call startBatch, do the writes, call
     * markBatchSuccessful, then endBatch. endBatch without markBatchSuccessful rolls back every
     * write made since startBatch.
     */
    public final void startBatch() {
        writeDb.beginTransaction();
    }

    public final void endBatch() {
        writeDb.endTransaction();
    }

    public final void markBatchSuccessful() {
        writeDb.setTransactionSuccessful();
    }

    /**
     * Only CARRIER_CELLULAR returns false. This decides which of each pair of traffic tables a row
     * is written to and read from, and carrierIds uses it to split a carrier filter.
     */
    private static boolean isNotCellular(final CarrierType carrier) {
        switch (carrier) {
            case CARRIER_CELLULAR:
                return false;
            case CARRIER_OTHER:
            case CARRIER_WIFI:
            default:
                return true;
        }
    }

    /**
     * The savings column packs two bit pairs, exactly one bit of each always set: 2 when vpnActive
     * else 1, and 16 when appForeground else 8. For example, vpn on in the background gives 2 | 8
     * = 10. queryStates decodes them with hasSavingsOnFlag and hasFreeFlag.
     */
    public final void insertState(final NetworkState state) {
        final ContentValues values = new ContentValues();
        values.put("time", state.timestamp);
        values.put("carrier", carrierToInt(state.carrier));
        values.put("roaming", roamingToInt(state.roaming));
        values.put("savings", (state.vpnActive ? 2 : 1) | (state.appForeground ? 16 : 8));
        writeDb.insert("states", null, values);
    }

    /**
     * A UsageSample carries the screen lock data: receivedBytes is stored as off_time and
     * sentBytes as on_time.
     */
    public final void insertScreenLock(final UsageSample screenLock) {
        final ContentValues values = new ContentValues();
        values.put("time", screenLock.timestamp);
        values.put("off_time", screenLock.receivedBytes);
        values.put("on_time", screenLock.sentBytes);
        writeDb.insert("screenlock", null, values);
    }

    /**
     * Returns the id last stored by getOrCreateImsiId, or 0 if none has been stored yet.
     */
    public final int getImsiId() {
        return imsiId;
    }

    /**
     * -2 is the sentinel for not found or failed. The lookup runs before the insert because the
     * imsi column has no unique constraint, so inserting again would add duplicate rows. When the
     * id is not -2 it becomes the field used by every later traffic write. When the insert throws,
     * the field is left as it was.
     */
    public final int getOrCreateImsiId(final String imsi) {
        int imsiId = queryImsiId(imsi);
        if (imsiId == -2)
            imsiId = insertImsi(imsi);
        if (imsiId != -2)
            this.imsiId = imsiId;

        return imsiId;
    }

    /**
     * Null or empty input returns -2 without querying. Zero rows or any exception also give -2,
     * because the catch swallows everything. Otherwise the first matching row supplies the id.
     */
    public final int queryImsiId(final String imsi) {
        int imsiId = -2;
        if (!TextUtils.isEmpty(imsi)) {

            Cursor cursor = null;
            try {
                cursor = readDb.rawQuery("SELECT _id FROM imsi WHERE imsi = ?",
                                         new String[] {imsi});

                if (cursor.moveToFirst()) {
                    imsiId = cursor.getInt(cursor.getColumnIndex(""));
                }
            } catch (final Exception e) {
                // Nop
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return imsiId;
    }

    /**
     * Casts the new row id to int. An SQLException thrown by the insert is swallowed and gives -2.
     */
    private int insertImsi(final String imsi) {
        int imsiId = -2;
        try {
            final ContentValues values = new ContentValues();
            values.put("imsi", imsi);
            imsiId = (int) writeDb.insert("imsi", null, values);
        } catch (final SQLException ignored) {
        }
        return imsiId;
    }

    /**
     * Returns true when a new row was inserted or the increment UPDATE ran, and false when either
     * step threw an SQLException.
     */
    public final boolean recordTraffic(final long time, final UsageEntry usage) {
        if (usage.key.isCompressed())
            return updateCompressedTraffic(time, usage);
        else
            return updateUncompressedTraffic(time, usage);
    }

    /**
     * Works in two steps. upsertTraffic returns true after inserting a fresh row, and the usage is
     * then already stored. When it returns false, a row for this key exists, found either through
     * the cache or by the SELECT, so the UPDATE below adds this entry's bytes to that row.
     */
    private boolean updateCompressedTraffic(final long time, final UsageEntry usage) {
        boolean insertingOrUpdating = true;

        try {
            if (upsertTraffic(time, usage))
                return true;
        } catch (final SQLException e) {
            return false;
        }

        final String table = tableName(true, isNotCellular(usage.key.getCarrier()));

        try {
            // Widens the row's first and last use times and adds the deltas. Times are first
            // clamped to the bucket start. For example, with time 1000, start 900, end 1300 and a
            // stored row of fu 1100 and lu 1200, the row becomes fu = MIN(1100, 1000) = 1000 and
            // lu = MAX(1200, 1300) = 1300. The WHERE columns match the SELECT in upsertTraffic, so
            // the update hits the row it found.
            final String sql = "UPDATE " + table
                    + " SET fu_time = MIN(fu_time, ?), lu_time = MAX(lu_time, ?), received = received + ?, original = original + ?, sent = sent + ?"
                    + " WHERE appid = ? AND time = ? AND carrier = ? AND roaming = ? AND fg = ? AND imsi = ? AND passid = ?";
            writeDb.execSQL(sql, new String[] {
                    Long.toString(Math.max(time, usage.start)),
                    Long.toString(Math.max(time, usage.end)),
                    Long.toString(usage.key.getReceived()),
                    Long.toString(usage.key.getQuota()),
                    Long.toString(usage.key.getSent()),
                    Integer.toString(usage.key.getUid()),
                    Long.toString(time),
                    Integer.toString(carrierToInt(usage.key.getCarrier())),
                    Integer.toString(roamingToInt(usage.key.getRoaming())),
                    Integer.toString(usage.key.isVpn() ? 1 : 0),
                    Integer.toString(imsiId),
                    Integer.toString(usage.key.profile)});
        } catch (final SQLException e) {
            insertingOrUpdating = false;
        }

        return insertingOrUpdating;
    }

    /**
     * Same two steps as the compressed path, but with no original column. The key also includes
     * savings = key.flags, so usage with different flags builds separate rows.
     */
    private boolean updateUncompressedTraffic(final long time, final UsageEntry usage) {
        boolean insertingOrUpdating = true;

        try {
            if (upsertTraffic(time, usage))
                return true;
        } catch (final SQLException e) {
            return false;
        }

        final String table = tableName(false, isNotCellular(usage.key.getCarrier()));

        try {
            // The fg column is compared with the key's vpn flag, 1 or 0, exactly as in the
            // matching SELECT.
            final String sql = "UPDATE " + table
                    + " SET fu_time = MIN(fu_time, ?), lu_time = MAX(lu_time, ?), received = received + ?, sent = sent + ?"
                    + " WHERE appid = ? AND time = ? AND carrier = ? AND roaming = ? AND fg = ? AND savings = ? AND imsi = ? AND passid = ?";
            writeDb.execSQL(sql, new String[] {
                    Long.toString(Math.max(time, usage.start)),
                    Long.toString(Math.max(time, usage.end)),
                    Long.toString(usage.key.getReceived()),
                    Long.toString(usage.key.getSent()),
                    Integer.toString(usage.key.getUid()),
                    Long.toString(time),
                    Integer.toString(carrierToInt(usage.key.getCarrier())),
                    Integer.toString(roamingToInt(usage.key.getRoaming())),
                    Integer.toString(usage.key.isVpn() ? 1 : 0),
                    Integer.toString(usage.key.flags),
                    Integer.toString(imsiId),
                    Integer.toString(usage.key.profile)});
        } catch (final SQLException e) {
            insertingOrUpdating = false;
        }

        return insertingOrUpdating;
    }

    /**
     * Returns true only when it inserts a new row. It returns false when the cache shows the same
     * key was already written, when the SELECT finds a row, or when the insert fails. A SELECT
     * failure propagates as SQLException, which both callers turn into a false result.
     */
    private boolean upsertTraffic(final long time, final UsageEntry usage) {
        boolean insertingOrUpdating = false;

        final int appId = usage.key.getUid();
        final CarrierType carrier = usage.key.getCarrier();
        final RoamingState roaming = usage.key.getRoaming();
        final boolean vpn = usage.key.isVpn();
        final boolean compressed = usage.key.isCompressed();
        final boolean appForeground = usage.key.hasFlagBit2();
        final int profile = usage.key.profile;

        CacheEntry cache_entry = null;
        // The cache is keyed on app, compressed, foreground and profile. The first entry with that
        // key decides the outcome and the scan stops there.
        for (final CacheEntry entry : cache)
            if (entry.appId == appId && entry.compressed == compressed && entry.foreground == appForeground &&  entry.profile == profile) {
                cache_entry = entry;

                // The same bucket and network values as the last recorded row mean the row exists,
                // so the SELECT is skipped and the caller goes straight to the UPDATE.
                if (entry.time == time && entry.carrier == carrier &&
                    entry.roaming == roaming && entry.vpn == vpn)
                    return false;
                else
                    break;
        }

        // When the cache entry differs or is missing, the database is asked whether a row with the
        // full key exists in the table chosen by compression and carrier. The query uses the
        // imsiId field, so rows of another IMSI do not match.
        final String table = tableName(compressed, isNotCellular(carrier));

        int count = 0;
        final int carrierId = carrierToInt(carrier);
        final int roamingId = roamingToInt(roaming);
        final int vpnId = vpn ? 1 : 0;
        final int savings = usage.key.flags;

        Cursor c;
        if (compressed) {
            final String sql = "SELECT _id FROM " + table
                    + " WHERE appid = ? AND time = ? AND carrier = ? AND roaming = ? AND fg = ? AND imsi = ? AND passid = ?";
            c = readDb.rawQuery(sql, new String[] {
                    Integer.toString(appId),
                    Long.toString(time),
                    Integer.toString(carrierId),
                    Integer.toString(roamingId),
                    Integer.toString(vpnId),
                    Integer.toString(imsiId),
                    Integer.toString(profile)});
        } else {
            final String sql = "SELECT _id FROM " + table
                    + " WHERE appid = ? AND time = ? AND carrier = ? AND roaming = ? AND fg = ? AND savings = ? AND imsi = ? AND passid = ?";
            c = readDb.rawQuery(sql, new String[] {
                    Integer.toString(appId),
                    Long.toString(time),
                    Integer.toString(carrierId),
                    Integer.toString(roamingId),
                    Integer.toString(vpnId),
                    Integer.toString(savings),
                    Integer.toString(imsiId),
                    Integer.toString(profile)});
        }

        count = c.getCount();
        c.close();

        // An already existing row still refreshes the cache, but is reported as not inserted
        boolean rowPresent = count > 0;
        if (!rowPresent) {
            final int carrierType = carrierToInt(usage.key.getCarrier());
            final int roamingState = roamingToInt(usage.key.getRoaming());
            final int vpnFlag = usage.key.isVpn() ? 1 : 0;
            final int profile_id = usage.key.profile;

            final ContentValues values = new ContentValues();
            values.put("appid", usage.key.getUid());
            values.put("time", time);
            values.put("fu_time", usage.start);
            values.put("lu_time", usage.end);
            values.put("carrier", carrierType);
            values.put("roaming", roamingState);
            values.put("", vpnFlag);
            values.put("received", usage.key.getReceived());
            if (usage.key.isCompressed())
                values.put("original", usage.key.getQuota());
            else
                values.put("savings", usage.key.flags);
            values.put("sent", usage.key.getSent());
            values.put("imsi", imsiId);
            values.put("passid", profile_id);

            final String local_table = tableName(usage.key.isCompressed(),
                                                 isNotCellular(usage.key.getCarrier()));

            // SQLiteDatabase.insert returns -1 on failure. In that case rowPresent turns false and
            // the cache is left untouched.
            rowPresent = writeDb.insert(local_table, null, values) != -1;
            insertingOrUpdating = rowPresent;
        }

        // Runs for a row found by the SELECT and for one just inserted. A matching entry is
        // updated in place so only one exists per key. Otherwise a new entry is appended.
        if (rowPresent) {
            if (cache_entry != null) {
                cache_entry.time = time;
                cache_entry.carrier = carrier;
                cache_entry.roaming = roaming;
                cache_entry.vpn = vpn;
            } else {
                cache.add(new CacheEntry(appId, carrier, roaming, vpn, compressed, appForeground, profile, time));
            }
        }

        return insertingOrUpdating;
    }

    /**
     * Sums received, original and sent per app for one table and merges the sums into aggregates.
     * The WHERE clause adds the fu_time <= lu_time check. When aggregateTimeDiff is set,
     * agg_time_diff is SUM(lu_time) - SUM(fu_time) per app, for example rows (100, 160) and (200,
     * 230) give 390 - 300 = 90.
     */
    private void aggregateTraffic(final SparseArray<TimedUidUsage> aggregates,
            final Set<Integer> filteredUids,
            final TimeRange timeRange, final boolean compressed, final boolean free, final Set<Integer> carrierIds,
            final Set<Integer> roamingIds, final AppState appState, final int imsiId,
            final OnOffFilter vpnFilter, final int profile, final boolean aggregateTimeDiff) {

        final String conditions = buildWhereClause(filteredUids, timeRange, carrierIds, roamingIds, appState,
                                                   imsiId, vpnFilter, profile, true, compressed);

        String sql = compressed ?
            "SELECT appid, SUM(received) AS received, SUM(original) AS original, SUM(sent) AS sent%TIME% FROM %TABLE%" :
            "SELECT appid, SUM(received) AS received, SUM(sent) AS sent%TIME% FROM %TABLE%";
        sql = sql.replace("%TABLE%", tableName(compressed, free))
                 .replace("", aggregateTimeDiff ? ", SUM(lu_time) - SUM(fu_time) AS agg_time_diff"
                                                    : "");
        sql += conditions + " GROUP BY appid";

        final Cursor c = readDb.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    final int uid = c.getInt(c.getColumnIndex("appid"));

                    final long received = c.getLong(c.getColumnIndex("received"));

                    // Uncompressed tables have no original column, so the received bytes count as
                    // the quota for those rows.
                    final long quota = compressed ? c.getLong(
                            c.getColumnIndex("original")) : received;
                    final long sent = c.getLong(c.getColumnIndex("sent"));

                    long timeDiff = 0;
                    if (aggregateTimeDiff)
                        timeDiff = c.getLong(c.getColumnIndex("agg_time_diff"));

                    // The first table that yields an app creates its TimedUidUsage. Later tables
                    // add to the same object, so one app's totals span all four tables.
                    TimedUidUsage aggregate = aggregates.get(uid);

                    if (aggregate == null)
                        aggregates.append(uid, new TimedUidUsage(uid, received, quota, sent, timeDiff));
                    else
                        aggregate.addUsage(received, quota, sent, timeDiff);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Queries up to four tables: compressed tables when flagged usage is allowed, uncompressed
     * tables when unflagged usage is allowed, each in both the non-cellular and the cellular
     * variant. The VPN filter is passed only for uncompressed tables, because only they have a
     * savings column.
     */
    public final SparseArray<TimedUidUsage> queryTrafficSummary(
            final TimeRange timeRange,
            final UsageFilter usageFilter,
            final boolean aggregateTimeDiff) {

        final SparseArray<TimedUidUsage> aggregates = new SparseArray<TimedUidUsage>();

        final Set<Integer> filteredUids = UsageFilter.getUids(usageFilter);
        final boolean includeFlagged = UsageFilter.allowsFlagged(usageFilter);
        final boolean includeUnflagged = UsageFilter.allowsUnflagged(usageFilter);
        final CarrierType[] carriers = UsageFilter.getCarriers(usageFilter);
        final RoamingState[] roamingStates = UsageFilter.getRoamings(usageFilter);

        final AppState appState = UsageFilter.getAppState(usageFilter);
        final int imsiId = UsageFilter.getNetworkId(usageFilter);
        final OnOffFilter vpnFilter = UsageFilter.getVpnFilter(usageFilter);
        final int profile = UsageFilter.getProfile(usageFilter);
        assert includeFlagged || includeUnflagged;
        if (includeFlagged || includeUnflagged) {
            final Set<Integer> freeCarrierIds = carrierIds(carriers, true);
            final Set<Integer> nonFreeCarrierIds = carrierIds(carriers, false);

            final Set<Integer> roamingIds = roamingIds(roamingStates);

            // carrierIds returns null instead of an empty set, so a group runs when the filter
            // names at least one carrier of that kind or names no carriers at all. For example, a
            // filter of just CARRIER_CELLULAR skips the non-cellular tables and queries the others
            // with carrier = 1.
            if (freeCarrierIds != null && !freeCarrierIds.isEmpty() || carriers == null ||
                        carriers != null && carriers.length == 0) {
                if (includeFlagged)
                    aggregateTraffic(aggregates, filteredUids, timeRange, true, true,
                                     freeCarrierIds, roamingIds, appState, imsiId, null, profile, aggregateTimeDiff);
                if (includeUnflagged)
                    aggregateTraffic(aggregates, filteredUids, timeRange, false, true,
                                     freeCarrierIds, roamingIds, appState, imsiId, vpnFilter,
                                     profile, aggregateTimeDiff);
            }

            if (nonFreeCarrierIds != null && !nonFreeCarrierIds.isEmpty() || carriers == null ||
                        carriers != null && carriers.length == 0) {
                if (includeFlagged)
                    aggregateTraffic(aggregates, filteredUids, timeRange, true, false,
                                     nonFreeCarrierIds, roamingIds, appState, imsiId, null, profile, aggregateTimeDiff);
                if (includeUnflagged)
                    aggregateTraffic(aggregates, filteredUids, timeRange, false, false,
                                     nonFreeCarrierIds, roamingIds, appState, imsiId, vpnFilter,
                                     profile, aggregateTimeDiff);
            }
        }

        return aggregates;
    }

    /**
     * Sums cellular bytes per app, so only the non-free tables are read, and only when the filter
     * names a cellular carrier or no carrier at all. Unflagged usage is read from the uncompressed
     * table and flagged usage from the compressed one.
     */
    public final SparseArray<UidBytes> queryCellUsage(
            final TimeRange timeRange,
            final UsageFilter usageFilter) {

        final SparseArray<UidBytes> aggregates = new SparseArray<UidBytes>();

        final Set<Integer> filteredUids = UsageFilter.getUids(usageFilter);
        final boolean includeFlagged = UsageFilter.allowsFlagged(usageFilter);
        final boolean includeUnflagged = UsageFilter.allowsUnflagged(usageFilter);
        final CarrierType [] carriers = UsageFilter.getCarriers(usageFilter);
        final RoamingState [] roamingStates = UsageFilter.getRoamings(usageFilter);

        final AppState appState = UsageFilter.getAppState(usageFilter);
        final int imsiId = UsageFilter.getNetworkId(usageFilter);

        assert includeFlagged || includeUnflagged;
        if (includeFlagged || includeUnflagged) {
            final Set<Integer> nonFreeCarrierIds = carrierIds(carriers, false);

            final Set<Integer> roamingIds = roamingIds(roamingStates);

            if (nonFreeCarrierIds != null && !nonFreeCarrierIds.isEmpty() || carriers == null ||
                (carriers != null && carriers.length == 0))
            {
                if (includeFlagged)
                    aggregateCellUsage(aggregates, filteredUids, timeRange, true,
                                       nonFreeCarrierIds, roamingIds, appState, imsiId);
                if (includeUnflagged)
                    aggregateCellUsage(aggregates, filteredUids, timeRange, false,
                                       nonFreeCarrierIds, roamingIds, appState, imsiId);
            }
        }

        return aggregates;
    }

    /**
     * For compressed rows, cell usage is original plus sent. For uncompressed rows it is received
     * plus sent, limited by the forced OnOffFilter.ON to rows whose savings has bit 2 set. Profile
     * -1 turns off the passid condition. Results are added into any UidBytes already present for
     * the app.
     */
    private void aggregateCellUsage(final SparseArray<UidBytes> aggregates,
                                    final Set<Integer> filteredUids,
                                    final TimeRange timeRange,
                                    final boolean compressed,
                                    final Set<Integer> carrierIds,
                                    final Set<Integer> roamingIds,
                                    final AppState appState,
                                    final int imsitId) {
        final String whereClause = buildWhereClause(
                filteredUids, timeRange, carrierIds, roamingIds, appState,
                imsitId,
                compressed ? null : OnOffFilter.ON,
                -1, true,
                compressed);

        String sql = compressed ?
                "SELECT appid, time, SUM(original) + SUM(sent) AS cell_used FROM %TABLE%" :
                "SELECT appid, time, SUM(received) + SUM(sent) AS cell_used FROM %TABLE%";
        // Only the cellular table of each kind is read, because free is always false here, and the
        // selected time column is not read back.
        sql = sql.replace("%TABLE%", tableName(compressed, false)) + whereClause + " GROUP BY appid";

        final Cursor c = readDb.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    final int appId = c.getInt(c.getColumnIndex("appid"));
                    final long cellBytes = c.getLong(c.getColumnIndex("cell_used"));

                    final UidBytes aggregate = aggregates.get(appId);
                    if (aggregate == null)
                        aggregates.append(appId, new UidBytes(appId, cellBytes));
                    else
                        aggregate.bytes += cellBytes;
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Unlike the aggregate queries, this turns every matching row into its own UsageEntry and
     * merges it into heatVector under its bucket time. No fu_time <= lu_time check is added, so
     * rows with reversed times are loaded as well.
     */
    private void loadTrafficRecords(
            final Map<Long, List<UsageEntry>> heatVector,
            final Set<Integer> filteredUids,
            final TimeRange timeRange,
            final boolean compressed,
            final boolean free,
            final Set<Integer> carrierIds,
            final Set<Integer> roamingIds,
            final AppState appState,
            final int imsiId,
            final OnOffFilter vpnFilter,
            final int profile) {

        final String whereClause = buildWhereClause(
                filteredUids, timeRange, carrierIds, roamingIds, appState,
                imsiId, vpnFilter, profile, false, compressed);

        String sql = compressed ?
            "SELECT appid, time, fu_time, lu_time, carrier, roaming, fg, received, original, sent, passid FROM %TABLE%" :
            "SELECT appid, time, fu_time, lu_time, carrier, roaming, fg, savings, received, sent, passid FROM %TABLE%";
        sql = sql.replace("%TABLE%", tableName(compressed, free)) + whereClause;

        final Cursor c = readDb.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    final long time = c.getLong(c.getColumnIndex("time"));
                    long firstUseTime = c.getLong(c.getColumnIndex("fu_time"));
                    long lastUseTime = c.getLong(c.getColumnIndex("lu_time"));

                    // Clamps the use times into the half-open range. For example, with range
                    // [1000, 2000), fu 900 becomes 1000 and lu 2500 becomes 1999.
                    if (timeRange != null) {
                        firstUseTime = Math.max(Math.min(firstUseTime, timeRange.getEnd() - 1), timeRange.getStart());
                        lastUseTime = Math.max(Math.min(lastUseTime, timeRange.getEnd() - 1), timeRange.getStart());
                    }

                    final long received = c.getLong(c.getColumnIndex("received"));

                    final long quota = compressed ? c.getLong(
                            c.getColumnIndex("original")) : received;
                    final long sent = c.getLong(c.getColumnIndex("sent"));

                    final int profile_id = c.getInt(c.getColumnIndex("passid"));

                    // Compressed tables have no savings column, so their entries always get flags
                    // 6.
                    final int flags = compressed ? 6 : c.getInt(c
                            .getColumnIndex("savings"));

                    final UsageEntry entry = new UsageEntry(
                            firstUseTime,
                            lastUseTime,
                            new NetworkUsage(
                                    c.getInt(c.getColumnIndex("appid")),
                                    intToCarrier(c.getInt(c.getColumnIndex("carrier"))),
                                    intToRoaming(c.getInt(c.getColumnIndex("roaming"))),
                                    c.getInt(c.getColumnIndex("")) == 1,
                                    flags,
                                    received, quota, sent,
                                    profile_id), false);

                    entry.mergeInto(heatVector, time, false);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Collects raw per-bucket entries from the same tables and with the same carrier and flag
     * rules as queryTrafficSummary. The map is keyed by each row's time column.
     */
    public final Map<Long, List<UsageEntry>> queryTrafficRecords(
            final TimeRange timeRange,
            final UsageFilter usageFilter) {

        final HashMap<Long, List<UsageEntry>> heatVector = new HashMap<Long, List<UsageEntry>>();

        final Set<Integer> filteredUids = UsageFilter.getUids(usageFilter);
        final boolean includeFlagged = UsageFilter.allowsFlagged(usageFilter);
        final boolean includeUnflagged = UsageFilter.allowsUnflagged(usageFilter);
        final CarrierType[] carriers = UsageFilter.getCarriers(usageFilter);
        final RoamingState[] roamingStates = UsageFilter.getRoamings(usageFilter);

        final AppState appState = UsageFilter.getAppState(usageFilter);
        final int imsiId = UsageFilter.getNetworkId(usageFilter);
        final OnOffFilter vpnFilter = UsageFilter.getVpnFilter(usageFilter);
        final int profile = UsageFilter.getProfile(usageFilter);
        assert includeFlagged || includeUnflagged;
        if (includeFlagged || includeUnflagged) {
            final Set<Integer> freeCarrierIds = carrierIds(carriers, true);
            final Set<Integer> nonFreeCarrierIds = carrierIds(carriers, false);

            final Set<Integer> roamingIds = roamingIds(roamingStates);

            if (freeCarrierIds != null && !freeCarrierIds.isEmpty() || carriers == null ||
                        carriers != null && carriers.length == 0) {
                if (includeFlagged)
                    loadTrafficRecords(heatVector, filteredUids, timeRange, true, true,
                                       freeCarrierIds, roamingIds, appState, imsiId, null, profile);
                if (includeUnflagged)
                    loadTrafficRecords(heatVector, filteredUids, timeRange, false, true,
                                       freeCarrierIds, roamingIds, appState, imsiId, vpnFilter,
                                       profile);
            }

            if (nonFreeCarrierIds != null && !nonFreeCarrierIds.isEmpty() || carriers == null ||
                        carriers != null && carriers.length == 0) {
                if (includeFlagged)
                    loadTrafficRecords(heatVector, filteredUids, timeRange, true, false,
                                       nonFreeCarrierIds, roamingIds, appState, imsiId, null, profile);
                if (includeUnflagged)
                    loadTrafficRecords(heatVector, filteredUids, timeRange, false, false,
                                       nonFreeCarrierIds, roamingIds, appState, imsiId, vpnFilter,
                                       profile);
            }
        }

        return heatVector;
    }

    /**
     * Returns the state changes in the range sorted by NetworkStates.usageAscending, with a
     * leading state that describes the network at the range start. Without a range, every row is
     * loaded. The result is never empty.
     */
    public final List<NetworkState> queryStates(final TimeRange timeRange) {

        Cursor c = null;
        final List<NetworkState> states = new ArrayList<NetworkState>();

        try {
            String sql = "SELECT time, carrier, roaming, savings FROM states";
            if (timeRange != null)
                sql += " WHERE time >= ? AND time < ?";
            c = readDb
                    .rawQuery(
                            sql,
                            timeRange == null ? null : new String[] {
                                    Long.toString(timeRange.getStart()),
                                    Long.toString(timeRange.getEnd()) });

            if (c.moveToFirst()) {
                do {
                    final int savings = c.getInt(c.getColumnIndex("savings"));
                    states.add(new NetworkState(c.getLong(c.getColumnIndex("time")), intToCarrier(c
                                                                                                          .getInt(c.getColumnIndex("carrier"))),
                                                intToRoaming(c.getInt(c.getColumnIndex("roaming"))), hasSavingsOnFlag(savings), hasFreeFlag(savings)));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null)
                c.close();
        }
        // Sorting happens before any leading state is inserted at index 0, so that state stays
        // first whatever the comparator does.
        Collections.sort(states, NetworkStates.usageAscending);

        boolean useDefaultState = timeRange == null;
        if (timeRange != null)
            try {
                // The row with the highest _id before the range start is the last state inserted
                // before it. Its values are copied but re-timestamped to the range start.
                c = readDb
                        .rawQuery(
                                "SELECT time, carrier, roaming, savings FROM states WHERE time < ? ORDER BY _id DESC LIMIT 1",
                                new String[] { Long.toString(timeRange.getStart()) });

                if (c.moveToFirst()) {
                    final int savings = c.getInt(c.getColumnIndex("savings"));

                    states.add(0,
                               new NetworkState(timeRange.getStart(),
                                                intToCarrier(c.getInt(c.getColumnIndex("carrier"))),
                                                intToRoaming(c.getInt(c.getColumnIndex("roaming"))), hasSavingsOnFlag(savings), hasFreeFlag(savings)));
                } else
                    useDefaultState = true;
            } finally {
                if (c != null)
                    c.close();
            }

        // With no earlier state, or no range at all, a CARRIER_OTHER, ROAMING_HOME state with both
        // flags false leads the list, timed at the range start or at the first loaded state. An
        // empty list instead gets the current NetworkStateHolder state, timed at the start of
        // today.
        if (useDefaultState && !states.isEmpty())
            states.add(0, new NetworkState(
                               (timeRange != null) ? timeRange.getStart()
                                       : states.get(0).timestamp, CarrierType.CARRIER_OTHER,
                               RoamingState.ROAMING_HOME,
                               false, false));
        else if (states.isEmpty())
            states.add(NetworkStateHolder.getInstance().getState()
                               .withTimestamp(TimeRange.startOfTodayMillis()));

        return states;
    }

    /**
     * These ids are stored in the carrier columns and compared in SQL, so they must stay stable
     * and agree with intToCarrier: OTHER 0, CELLULAR 1, WIFI 2.
     */
    private static int carrierToInt(final CarrierType carrier) {
        int carrierId = 0;
        switch (carrier) {
            case CARRIER_OTHER:
                carrierId = 0;
                break;
            case CARRIER_CELLULAR:
                carrierId = 1;
                break;
            case CARRIER_WIFI:
                carrierId = 2;
                break;
            default:
                carrierId = 0;
                assert false;
                break;
        }

        return carrierId;
    }

    /**
     * Ids other than 0, 1 and 2 fall back to CARRIER_OTHER, and the assert trips only when
     * assertions are enabled.
     */
    private static CarrierType intToCarrier(final int carrierId) {
        CarrierType carrier = CarrierType.CARRIER_OTHER;
        switch (carrierId) {
            case 0:
                carrier = CarrierType.CARRIER_OTHER;
                break;
            case 1:
                carrier = CarrierType.CARRIER_CELLULAR;
                break;
            case 2:
                carrier = CarrierType.CARRIER_WIFI;
                break;
            default:
                carrier = CarrierType.CARRIER_OTHER;
                assert false;
                break;
        }

        return carrier;
    }

    /**
     * Stored ids are UNKNOWN 0, HOME 1 and ABROAD 2. This mapping must agree with intToRoaming.
     */
    private static int roamingToInt(final RoamingState roamingState) {
        int roamingId = 0;
        switch (roamingState) {
            case ROAMING_UNKNOWN:
                roamingId = 0;
                break;
            case ROAMING_HOME:
                roamingId = 1;
                break;
            case ROAMING_ABROAD:
                roamingId = 2;
                break;
            default:
                roamingId = 0;
                assert false;
                break;
        }

        return roamingId;
    }

    /**
     * Ids outside 0 to 2 read back as ROAMING_UNKNOWN.
     */
    private static RoamingState intToRoaming(final int roamingId) {
        RoamingState roamingState = RoamingState.ROAMING_UNKNOWN;
        switch (roamingId) {
            case 0:
                roamingState = RoamingState.ROAMING_UNKNOWN;
                break;
            case 1:
                roamingState = RoamingState.ROAMING_HOME;
                break;
            case 2:
                roamingState = RoamingState.ROAMING_ABROAD;
                break;
            default:
                roamingState = RoamingState.ROAMING_UNKNOWN;
                assert false;
                break;
        }

        return roamingState;
    }

    /**
     * Checks the low bit pair that insertState writes from vpnActive. For example, 10 & 3 = 2
     * gives true and 9 & 3 = 1 gives false.
     */
    private static boolean hasSavingsOnFlag(final int savings) {
        return (savings & 3) == 2;
    }

    /**
     * Checks the bit pair that insertState writes from appForeground. For example, 18 & 24 = 16
     * gives true and 10 & 24 = 8 gives false.
     */
    private static boolean hasFreeFlag(final int savings) {
        return (savings & 24) == 16;
    }

    /**
     * A null or empty uid set adds no app condition, so every app matches.
     */
    private static String buildWhereClause(final Set<Integer> filteredUids,
            final TimeRange timeRange, final Set<Integer> carrierIds, final Set<Integer> roamingIds,
            final AppState appState, final int imsiId,
            final OnOffFilter vpnFilter, final int profile, final boolean updateOrderCheck, final boolean compressed) {

        String idsConditions = null;

        if (filteredUids != null && filteredUids.size() != 0) {
            final List<String> uidsConditions = new ArrayList<String>(filteredUids.size());

            for (final int uid : filteredUids)
                uidsConditions.add("appid = " + Integer.toString(uid));

            idsConditions = "" + TextUtils.join("", uidsConditions) + ")";
        }

        return buildWhereClauseFromSql(idsConditions, timeRange, carrierIds, roamingIds, appState,
                                       imsiId, vpnFilter, profile, updateOrderCheck,compressed);
    }

    /**
     * Values are written into the SQL as numeric literals built from ints and longs, because every
     * caller runs the result with null selection arguments. Conditions are joined with AND. For
     * example, a range [1000, 2000) with imsiId 3 and updateOrderCheck set gives " WHERE (time >=
     * 1000 AND time < 2000) AND (imsi = 3) AND (fu_time <= lu_time)".
     */
    private static String buildWhereClauseFromSql(final String appsConditions,
            final TimeRange timeRange, final Set<Integer> carrierIds, final Set<Integer> roamingIds,
            final AppState appState, final int imsiId,
            final OnOffFilter vpnFilter, final int profile, final boolean updateOrderCheck, final boolean compressed) {

        final List<String> conditions = new ArrayList<String>(4);

        if (!TextUtils.isEmpty(appsConditions))
            conditions.add(appsConditions);

        // The range end is exclusive here, as in queryStates and deleteTrafficRecords.
        if (timeRange != null)
            conditions.add("(time >= " + Long.toString(timeRange.getStart()) + " AND time < "
                                   + Long.toString(timeRange.getEnd()) + ")");
        if (carrierIds != null && !carrierIds.isEmpty()) {
            final Iterator<Integer> iterator = carrierIds.iterator();
            String carrierIdsCondition = "(";
            while (iterator.hasNext()) {
                carrierIdsCondition += "carrier = " + iterator.next().toString();
                if (iterator.hasNext())
                    carrierIdsCondition += "";
            }

            carrierIdsCondition += ")";
            conditions.add(carrierIdsCondition);
        }

        if (roamingIds != null && !roamingIds.isEmpty()) {
            final Iterator<Integer> iterator = roamingIds.iterator();
            String roamingIdsCondition = "(";
            while (iterator.hasNext()) {
                roamingIdsCondition += "roaming = " + iterator.next().toString();
                if (iterator.hasNext())
                    roamingIdsCondition += "";
            }

            roamingIdsCondition += ")";
            conditions.add(roamingIdsCondition);
        }

        if (appState != null && appState != AppState.ANY) {
            boolean foregroundState = false;
            foregroundState = (appState == AppState.FOREGROUND); // = 1
            conditions.add("" + String.valueOf(foregroundState ? 1 : 0) + ")");
        }

        // -1 means any IMSI. 0 selects rows written before an IMSI id was registered.
        if (imsiId != -1)
            conditions.add("(imsi = " + Integer.toString(imsiId) + ")");

        // -1 means any profile, which aggregateCellUsage always passes.
        if (profile != -1)
            conditions.add("(passid = " + Integer.toString(profile) + ")");

        // Only uncompressed tables have savings. ON keeps rows with bit 2 set, OFF keeps rows with
        // bit 1 set, and null or any other filter adds nothing.
        if (!compressed) {
            int savingsFlags = 0;
            if (vpnFilter == OnOffFilter.ON)
                savingsFlags = 2;
            else if (vpnFilter == OnOffFilter.OFF)
                savingsFlags = 1;

            if (savingsFlags > 0)
                conditions.add("((savings & " + String.valueOf(savingsFlags) + ") > 0)");
        }

        final StringBuilder builder = new StringBuilder();

        if (!conditions.isEmpty()) {
            builder.append(" WHERE ");
            for (int i = 0, conditionsCount = conditions.size(); i < conditionsCount; i++) {
                final String condition = conditions.get(i);

                builder.append(condition);
                if (i + 1 < conditionsCount)
                    builder.append(" AND ");
            }
        }

        // Appended last, with WHERE when it is the only condition, so the row-level time order
        // check also works with an empty filter.
        if (updateOrderCheck)
            builder.append(conditions.isEmpty() ? " WHERE " : " AND ").append("(fu_time <= lu_time)");

        return builder.toString();
    }

    /**
     * Keeps the carriers on the requested side of isNotCellular. For example, {WIFI, CELLULAR}
     * gives {2} for free and {1} for not free. A null input or an empty result gives null, which
     * callers read as no carrier of that kind.
     */
    private static final Set<Integer> carrierIds(final CarrierType[] carriers, final boolean free) {
        Set<Integer> carrierIds = null;
        if (carriers != null) {
            carrierIds = new HashSet<Integer>();
            for (final CarrierType carrier : carriers) {
                final boolean isCellular = isNotCellular(carrier);
                if (free && isCellular || !free && !isCellular)
                    carrierIds.add(carrierToInt(carrier));
            }
        }

        if (carrierIds != null && carrierIds.isEmpty())
            carrierIds = null;

        return carrierIds;
    }

    /**
     * Null or empty input gives null, which buildWhereClauseFromSql treats as no roaming
     * condition.
     */
    private static Set<Integer> roamingIds(final RoamingState[] roamingStates) {
        Set<Integer> roamingIds = null;
        if (roamingStates != null) {
            roamingIds = new HashSet<Integer>();
            for (final RoamingState roamingState : roamingStates)
                roamingIds.add(roamingToInt(roamingState));
        }

        if (roamingIds != null && roamingIds.isEmpty())
            roamingIds = null;

        return roamingIds;
    }

    /**
     * Returns one table's byte totals as a DataUsage, with the quota equal to received for
     * uncompressed tables. This path adds neither the VPN filter nor the fu_time <= lu_time check.
     */
    private DataUsage queryTotals(
            final Set<Integer> filteredUids,
            final TimeRange timeRange,
            final boolean compressed,
            final boolean free,
            final Set<Integer> carrierIds,
            final Set<Integer> roamingIds,
            final AppState appState,
            final int profile,
            final int imsiId) {

        long received = 0;
        long quota = received;
        long sent = received;

        final String conditions = buildWhereClause(filteredUids, timeRange, carrierIds, roamingIds,
                                                   appState, imsiId, null, profile, false, compressed);

        String sql = compressed ?
                "SELECT SUM(received) AS received, SUM(original) AS original, SUM(sent) AS sent FROM %TABLE%" :
                "SELECT SUM(received) AS received, SUM(sent) AS sent FROM %TABLE%";
        sql = sql.replace("%TABLE%", tableName(compressed, free)) + conditions;

        final Cursor c = readDb.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                received = c.getLong(c.getColumnIndex("received"));
                quota = compressed ? c.getLong(c.getColumnIndex("original")) : received;
                sent = c.getLong(c.getColumnIndex("sent"));
            }
        } finally {
            c.close();
        }

        return new DataUsage(received, quota, sent);
    }

    /** Deletes the traffic rows of every table whose time lies in the range. */
    public final void deleteTrafficRecords(final TimeRange timeRange) {
        // The same two arguments serve all four traffic tables, and the end is exclusive. The
        // states, screenlock and imsi tables are left as they are.
        final String[] args = { Long.toString(timeRange.getStart()), Long.toString(timeRange.getEnd()) };
        for (final boolean compressed : new boolean[] { true, false })
            for (final boolean free : new boolean[] { true, false })
                writeDb.delete(tableName(compressed, free), "time >= ? AND time < ?", args);
    }

    /**
     * Adds up to four queryTotals results into one zeroed DataUsage, using the same flagged,
     * unflagged and carrier rules as queryTrafficSummary. If nothing is allowed or no table
     * matches, the totals stay at zero.
     */
    public final DataUsage queryTrafficTotals(final TimeRange timeRange, final UsageFilter usageFilter) {

        final DataUsage total = new DataUsage(0, 0, 0);

        final Set<Integer> filteredUids = UsageFilter.getUids(usageFilter);
        final boolean includeFlagged = UsageFilter.allowsFlagged(usageFilter);
        final boolean includeUnflagged = UsageFilter.allowsUnflagged(usageFilter);
        final CarrierType[] carriers = UsageFilter.getCarriers(usageFilter);
        final RoamingState[] roamingStates = UsageFilter.getRoamings(usageFilter);

        final AppState appState = UsageFilter.getAppState(usageFilter);
        final int profile = UsageFilter.getProfile(usageFilter);
        final int imsiId = UsageFilter.getNetworkId(usageFilter);

        assert includeFlagged || includeUnflagged;
        if (includeFlagged || includeUnflagged) {
            final Set<Integer> freeCarrierIds = carrierIds(carriers, true);
            final Set<Integer> nonFreeCarrierIds = carrierIds(carriers, false);

            final Set<Integer> roamingIds = roamingIds(roamingStates);

            if (freeCarrierIds != null && !freeCarrierIds.isEmpty() || carriers == null ||
                        carriers != null && carriers.length == 0) {
                if (includeFlagged)
                    total.addAll(queryTotals(filteredUids, timeRange, true, true, freeCarrierIds,
                                             roamingIds, appState, profile, imsiId));
                if (includeUnflagged)
                    total.addAll(queryTotals(filteredUids, timeRange, false, true, freeCarrierIds,
                                             roamingIds, appState, profile, imsiId));
            }

            if (nonFreeCarrierIds != null && !nonFreeCarrierIds.isEmpty() || carriers == null ||
                        carriers != null && carriers.length == 0) {
                if (includeFlagged)
                    total.addAll(queryTotals(filteredUids, timeRange, true, false, nonFreeCarrierIds,
                                             roamingIds, appState, profile, imsiId));
                if (includeUnflagged)
                    total.addAll(queryTotals(filteredUids, timeRange, false, false,
                                             nonFreeCarrierIds, roamingIds, appState, profile, imsiId));
            }
        }

        return total;
    }
}
