/*
 * Parses one "code:name:value" entry, e.g. "12:foo:bar" into 12, "foo" and "bar".
 */
package com.opera.max.core.util;

final class ColonRecord {
    public final int code;
    public final String name;
    public final String value;

    protected ColonRecord(String entry) {
        // String.split drops trailing empty fields, so "12:foo:" has only two fields and throws
        // ArrayIndexOutOfBoundsException. A non-numeric code throws NumberFormatException, and
        // fields past the third are ignored.
        String[] fields = entry.split(":");
        int i = 0;
        code = Integer.parseInt(fields[i++]);
        name = fields[i++];
        value = fields[i++];
    }
}
