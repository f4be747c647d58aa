package com.opera.max.core.util;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Reads JSON values that may be null or of another type than expected.
 */
public final class JsonStrings {
    /** A string, number or boolean as text; null for null. */
    public static String readString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(reader.nextBoolean());
        }
        return reader.nextString();
    }

    /** An int, or the default for null or a value that is no int. */
    public static int readInt(JsonReader reader, int defaultValue) throws IOException {
        String value = readString(reader);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A plain string, or from an object of strings by locale ("zh_CN", "zh") the best match for
     * the language and country, else its "default" entry, else its first.
     */
    public static String readLocalizedString(JsonReader reader, String language, String country) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return readString(reader);
        }
        String full = null;
        String lang = null;
        String fallback = null;
        String first = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            String value = readString(reader);
            if (first == null) {
                first = value;
            }
            if (name.equalsIgnoreCase(language + "_" + country) || name.equalsIgnoreCase(language + "-" + country)) {
                full = value;
            } else if (name.equalsIgnoreCase(language)) {
                lang = value;
            } else if (name.equalsIgnoreCase("default")) {
                fallback = value;
            }
        }
        reader.endObject();
        return full != null ? full : lang != null ? lang : fallback != null ? fallback : first;
    }
}
