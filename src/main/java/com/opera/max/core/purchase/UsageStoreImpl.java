/*
 * Answers usage queries by turning a carrier id, app id and wifi flag into a UsageFilter, fetching
 * usage through WebUsageManager, and copying byte counts into TrafficRecord objects. buildFilter
 * is shared by all three queries, and when it yields null each query returns null. queryUsageMap
 * keys one record per app id, and queryAppUsage reads a single usage entry. queryUsageSeries
 * either defers to queryAppUsage when one bucket spans the range, or loads snapshot entries and
 * spreads each entry's bytes over fixed-length buckets in proportion to overlap.
 */
package com.opera.max.core.purchase;

import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.AppState;
import com.opera.max.core.web.CarrierType;
import com.opera.max.core.web.OnOffFilter;
import com.opera.max.core.web.PerUidUsageTracker;
import com.opera.max.core.web.RoamingMonitor;
import com.opera.max.core.web.UidUsage;
import com.opera.max.core.web.UsageEntry;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageSnapshotStore;
import com.opera.max.core.web.WebUsageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class UsageStoreImpl
implements UsageStore
{
  /**
   * Guards open() so RoamingMonitor.getInstance is requested only once until close() clears the
   * flag.
   */
  private boolean opened;

  UsageStoreImpl()
  {
    this.opened = false;
    open();
  }

  public void open()
  {
    if (!this.opened)
    {
    	RoamingMonitor.getInstance(ApplicationEnvironment.getAppContext());
      this.opened = true;
    }
  }

  public void close()
  {
    if (this.opened)
      this.opened = false;
  }

  public void clearPackage(String carrierId)
  {
	  // Only forwards the carrier id to WebUsageManager.setCarrierId.
	  WebUsageManager.getInstance(ApplicationEnvironment.getAppContext()).setCarrierId(carrierId);
  }

  public Map queryUsageMap(String carrierId, long startTime, long endTime, boolean isWifi)
  {
    HashMap appRecords = null;
    // An appId of -1 makes buildFilter pass -3 as the uid instead of one app's uid.
    UsageFilter filter = buildFilter(carrierId, -1, isWifi);
    if (filter != null)
    {
      TimeRange range = TimeRange.between(startTime, endTime);
      WebUsageManager webUsageManager = WebUsageManager.getInstance(ApplicationEnvironment.getAppContext());
      PerUidUsageTracker tracker = webUsageManager.fetchUsage(range, filter, null);
      List<UidUsage> uidUsageList = tracker.getUsageList();
      appRecords = new HashMap();
      ApplicationManager apps = ApplicationManager.getInstance();
      for (UidUsage uidUsage : uidUsageList)
      {
        // Negative uids, unknown apps and apps with id 0 are skipped; two uids with the same app
        // id leave only the later record in the map.
        if (uidUsage.getUid() < 0)
          continue;
        AppInfo app = apps.getApp(uidUsage.getUid());
        if ((app == null) || (app.getId() == 0))
          continue;
        TrafficRecord record = new TrafficRecord();
        record.rxBytes = uidUsage.getRxBytes();
        record.txBytes = uidUsage.getTxBytes();
        record.totalBytes = uidUsage.getTotalBytes();
        record.kind = app.getId();
        appRecords.put(Integer.valueOf(record.kind), record);
      }

      tracker.close();
    }

    return appRecords;
  }

  public TrafficRecord queryAppUsage(String carrierId, int appId, long startTime, long endTime, boolean isWifi)
  {
    TrafficRecord record = null;
    UsageFilter filter = buildFilter(carrierId, appId, isWifi);
    if (filter != null)
    {
      TimeRange range = TimeRange.between(startTime, endTime);
      WebUsageManager webUsageManager = WebUsageManager.getInstance(ApplicationEnvironment.getAppContext());
      PerUidUsageTracker tracker = webUsageManager.fetchUsage(range, filter, null);
      List<UidUsage> usages = tracker.getUsageList();
      record = new TrafficRecord();
      record.kind = appId;
      // An empty list still yields a record carrying appId; otherwise only the first UidUsage is
      // copied.
      if (usages.size() > 0)
      {
        UidUsage usage = usages.get(0);
        record.rxBytes = usage.getRxBytes();
        record.txBytes = usage.getTxBytes();
        record.totalBytes = usage.getTotalBytes();
      }

      tracker.close();
    }

    return record;
  }

  public TrafficRecord[] queryUsageSeries(String carrierId, int appId, long startTime, long endTime, long interval, boolean isWifi)
  {
    TrafficRecord[] series = null;
    // Example: start 0, end 3600000, interval 3600000 gives one bucket, so the series is the
    // single queryAppUsage record, or null if that is null.
    if (interval >= endTime - startTime)
    {
      TrafficRecord usage = queryAppUsage(carrierId, appId, startTime, endTime, isWifi);
      if (usage != null)
        series = new TrafficRecord[] { usage };
    }
    else
    {
      UsageFilter filter = buildFilter(carrierId, appId, isWifi);
      if (filter != null)
      {
        TimeRange range = TimeRange.between(startTime, endTime);
        WebUsageManager webUsageManager = WebUsageManager.getInstance(ApplicationEnvironment.getAppContext());
        UsageSnapshotStore usageSnapshotStore = webUsageManager.loadUsageSync(range, filter);
        HashMap usageMap = new HashMap();
        @SuppressWarnings("rawtypes")
		ArrayList timeList = new ArrayList();
        // splitUsage reads usageMap values as lists of UsageEntry.
        usageSnapshotStore.copyTo(usageMap, timeList);
        series = splitUsage(appId, usageMap, range, interval);
      }
    }

    return series;
  }

  private static UsageFilter buildFilter(String carrierId, int appId, boolean isWifi)
  {
    UsageFilter filter = null;
    // An empty carrier id keeps level -1. A level of -2 means no filter, and every query then
    // returns null.
    int level = -1;
    if (!TextUtils.isEmpty(carrierId))
    {
      WebUsageManager webUsageManager = WebUsageManager.getInstance(ApplicationEnvironment.getAppContext());
      level = webUsageManager.getUsageLevel(carrierId);
    }
    if (level != -2)
    {
      // A true wifi flag widens the on/off filter to ANY; false keeps ON. The carrier list is
      // always cellular only.
      OnOffFilter state = isWifi ? OnOffFilter.ANY : OnOffFilter.ON;
      CarrierType[] carriers = new CarrierType[] { CarrierType.CARRIER_CELLULAR };
      if (appId == -1)
        filter = new UsageFilter(-3, carriers, AppState.ANY, level, state, -1);
      else
      {
        AppInfo app = ApplicationManager.getInstance().getAppById(appId, 2);
        // The app must exist and have a positive uid, otherwise the filter stays null and the
        // query returns null.
        if ((app != null) && (!ApplicationManager.isNonPositive(app.getUid())))
        {
          int uid = app.getUid();
          filter = new UsageFilter(uid, carriers, AppState.ANY, level, state, -1);
        }
      }
    }

    return filter;
  }

  /**
   * Adds factor-weighted bytes and truncates each sum to long, so 1001 rx bytes at factor 0.5 add
   * 500, not 500.5; buckets can sum slightly below the entry.
   */
  private static void accumulate(TrafficRecord record, UsageEntry entry, double factor)
  {
    record.rxBytes = (long)(record.rxBytes + entry.key.getRxBytes() * factor);
    record.txBytes = (long)(record.txBytes + entry.key.getTxBytes() * factor);
    record.totalBytes = (long)(record.totalBytes + entry.key.getTotalBytes() * factor);
  }

  /**
   * Each of the capacity records is a new TrafficRecord tagged with appId.
   */
  private static TrafficRecord[] newRecords(int appId, int capacity)
  {
    TrafficRecord[] records = new TrafficRecord[capacity];
    for (int i = 0; i < capacity; i++)
    {
      records[i] = new TrafficRecord();
      records[i].kind = appId;
    }

    return records;
  }

  @SuppressWarnings("rawtypes")
private static TrafficRecord[] splitUsage(int appId, Map usageMap, TimeRange range, long interval)
  {
    assert ((usageMap != null) && (range != null));
    // Bucket count is the range length divided by interval, rounded up: length 10000 and interval
    // 3000 give 4 buckets.
    TrafficRecord[] series = newRecords(appId, (int)Math.ceil((double)range.getLength() / interval));
    // The part of an entry outside the range is left out. Any exception discards the whole series
    // and returns null.
    try
    {
      @SuppressWarnings("unchecked")
	Iterator iterator = usageMap.values().iterator();
      while (iterator.hasNext())
      {
        @SuppressWarnings("unchecked")
		Iterator it_inner = ((List)iterator.next()).iterator();
        while (it_inner.hasNext())
        {
          UsageEntry entry = (UsageEntry)it_inner.next();
          long start = entry.start;
          long end = entry.end;
          // Entries starting at or after the range end add nothing.
          if (start < range.getEnd())
          {
            // Index of the bucket holding the entry start; it goes negative when the entry starts
            // before the range.
            int first = (int)Math.floor(
            		(double)(start - range.getStart()) / interval);
            if (start == end)
            {
              // A zero-length entry has no span to split, so its whole count goes into its start
              // bucket.
              accumulate(series[first], entry, 1.0D);
            }
            else
            {
              // last is exclusive, and the loop clamps both ends to the series bounds.
              int last = (int)Math.ceil((double)(
            		  end - range.getStart()) / interval);
              for (int i = Math.max(first, 0); i < Math.min(last, series.length); i++)
              {
                long bucketStart = range.getStart() + i * interval;
                long bucketEnd = bucketStart + interval;
                long overlapStart = Math.max(bucketStart, start);
                long overlapEnd = Math.min(bucketEnd, end);
                // Share of the entry inside this bucket. Example: interval 1000, range starting at
                // 0, entry 500 to 2500: buckets 0, 1 and 2 get factors 0.25, 0.5 and 0.25.
                double factor = (double)(overlapEnd - overlapStart) / (end - start);
                accumulate(series[i], entry, factor);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      series = null;
    }

    return series;
  }
}
