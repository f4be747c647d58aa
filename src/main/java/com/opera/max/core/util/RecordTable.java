package com.opera.max.core.util;

import java.io.IOException;
import java.util.ArrayList;

final class RecordTable {

    public final ArrayList<ColonRecord> records;
    public final String content;

    public RecordTable(String filePath) throws IOException {
        // The whole file is kept in content. Each line is parsed separately, and lines that throw
        // are skipped.
        this.content = ProcessLister.readFile(filePath);
        String[] lines = content.split("\n");
        this.records = new ArrayList<ColonRecord>();
        for (String oneLine : lines) {
            try {
                ColonRecord oneMore = new ColonRecord(oneLine);
                records.add(oneMore);
            } catch (Exception ex) {
            }
        }
    }

    public final ColonRecord findRecordByValue(String value) {
        for (ColonRecord record : records) {
            // A record's name is a comma-separated list. The first record with an exact element
            // match wins, or null if none.
            String[] cs = record.name.split(",");
            for (String c : cs) {
                if (c.equals(value)) {
                    return record;
                }
            }
        }
        return null;
    }
}
