/*
 * Closes streams, readers and HTTP connections without letting their failures escape, and drains a
 * Reader or InputStream to its end into one String or byte array. The plain and quiet variants
 * share one path: every close ends in close(Closeable) and every disconnect in disconnect(). None
 * of the read methods closes what it reads, so the caller keeps ownership of it.
 */
package com.opera.max.core.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;

/**
 * Closing and reading helpers for streams, readers and connections.
 */
public class StreamUtils {

    /** Closes it if there is one; a failure to close is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    public static void closeQuietly(HttpURLConnection connection) {
        disconnectQuietly(connection);
    }

    public static void closeAll(Closeable[] closeables) {
        // Null elements are skipped, and one failing close does not stop the rest; a null array
        // itself throws NullPointerException from the loop.
        for (Closeable closeable : closeables) {
            close(closeable);
        }
    }

    public static void closeAllQuietly(Closeable[] closeables) {
        closeAll(closeables);
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static void disconnectQuietly(HttpURLConnection connection) {
        // Also swallows any RuntimeException that disconnect() throws.
        try {
            disconnect(connection);
        } catch (RuntimeException e) {
        }
    }

    public static String readFully(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads up to 4096 chars at a time until read() returns -1, so an empty reader yields "".
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    public static String readText(Reader reader) throws IOException {
        return readFully(reader);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readToString(Reader reader) throws IOException {
        return readFully(reader);
    }
}
