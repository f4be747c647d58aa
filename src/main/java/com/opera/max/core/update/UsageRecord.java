/*
 * Builds one usage record from a JSON object read from a JsonReader, taking trade_no, pass_id,
 * usage, duration and data_cap and skipping every other key.
 */
package com.opera.max.core.update;

import android.util.JsonReader;

public final class UsageRecord {
    public final String tradeNo;

    public final int usage;
    public final String passId;

    public final long duration;

    public final long dataCap;

    public UsageRecord(JsonReader in) {
        // Locals collect the values so each final field is assigned exactly once after the try
        // blocks; missing keys leave null strings and zero numbers.
        String __tradeNo = null;
        int __usage = 0;
        String __passId = null;
        long __duration = 0;
        long __dataCap = 0;

        try {
            in.beginObject();

            try {
                while (in.hasNext()) {
                    String name = in.nextName();
                    if (name.equals("trade_no")) {
                        __tradeNo = in.nextString();
                    } else if (name.equals("usage")) {
                        __usage = in.nextInt();
                    } else if (name.equals("pass_id")) {
                        __passId = in.nextString();
                    } else if (name.equals("duration")) {
                        __duration = in.nextLong();
                    } else if (name.equals("data_cap")) {
                        __dataCap = in.nextLong();
                    } else {
                        // Unknown keys must be skipped so the reader is positioned at the next
                        // name.
                        in.skipValue();
                    }
                }

                in.endObject();
            } catch (Exception e) {
                // Malformed input: keep whatever was read so far.
            }
        } catch (Exception e) {
            // Not an object: all fields keep their defaults.
        }

        tradeNo = __tradeNo;
        usage = __usage;
        passId = __passId;
        duration = __duration;
        dataCap = __dataCap;
    }
}
