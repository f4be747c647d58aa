/*
 * Fetches per-pass data usage as a UsageBatch, keeps the last batch processed, and answers lookups
 * by trade number. parse collects UsageRecord entries and a timestamp converted from seconds to
 * milliseconds; process stores the parsed batch and returns null. clearCache also empties the
 * stored records, so lookups then return -1.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.JsonReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PassUsageLoader extends Channel {
    /**
     * True when assertions are disabled for this class; process checks its argument only when this
     * is false.
     */
    static final boolean assertionsDisabled;

  private com.opera.max.core.update.UsageBatch result;

  protected PassUsageLoader(String channelName, String url) {
      super(channelName, "", url);
  }

  /**
   * Scans the records in order and returns the usage of the first whose tradeNo equals s, compared
   * null-safely by TextUtils.equals. Returns -1 when there is no batch, no records or no match.
   */
  public final int indexOfPass(String s) {
    if (this.result != null && this.result.records != null) {
      Iterator iterator = this.result.records.iterator();

      com.opera.max.core.update.UsageRecord record;
      do {
        if (!iterator.hasNext()) {
          return -1;
        }

        record = (com.opera.max.core.update.UsageRecord) iterator.next();
      } while (!TextUtils.equals(record.tradeNo, s));

      return record.usage;
    } else {
      return -1;
    }
  }

  public final long getTimestamp() {
    // -1 until a batch has been processed.
    return this.result != null ? this.result.total : -1L;
  }

  @Override
  final Object parse(JsonReader reader, String etag) {
      long timestamp = -1L;
      List records = null;

    try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("passes_datausage")) {
                    List<UsageRecord> records_json = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        records_json.add(new UsageRecord(reader));
                    }

                    reader.endArray();
                    records = records_json;
                } else if (name.equals("timestamp")) {
                    // Seconds to milliseconds; e.g. 60 gives 60000.
                    timestamp = reader.nextLong() * 1000L;
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        } catch (Exception e) {
        }

    return new UsageBatch(records, timestamp);
  }

  @Override
  protected final Object process(Object snapshot) {
    if (!assertionsDisabled && (snapshot == null || !(snapshot instanceof UsageBatch))) {
      throw new AssertionError();
    } else {
      // Replaces any previous batch.
      this.result = (com.opera.max.core.update.UsageBatch) snapshot;
      return null;
    }
  }

  @Override
  public final void clearCache() {
    super.clearCache();
    if (this.result != null && this.result.records != null) {
      this.result.records.clear();
    }

  }

  static {
      // Runs once, when the class is loaded.
      assertionsDisabled = !PassUsageLoader.class.desiredAssertionStatus();
  }
}
