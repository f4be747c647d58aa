/*
 * Base for server-fed channels: a subclass supplies parse and process, while this class tracks the
 * content hash and server, reads HTTP responses and notifies listeners. A download goes through
 * fetch, which reads the body as UTF-8, to load, which saves it through the ChannelStore, parses
 * it and checks it. load returns null when parsing or the check fails. updateWith and refresh then
 * run process on the parsed state and, if asked, post a change to every registered listener.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.Looper;
import android.util.JsonReader;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.ListenerCall;
import com.opera.max.core.util.ListenerRegistry;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.Task;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.Locale;

public abstract class Channel {
    protected final ListenerRegistry<ChangeListener, ListenerNotifier> listeners = new ListenerRegistry<>();
    private final String defaultHash;
    final String name;
    final String path;
    private String currentHash;
    /**
     * Starts empty and is set only by updateWith.
     */
    private String server = "";

    protected Channel(String name, String defaultHash, String path) {
        this.name = name;
        this.defaultHash = defaultHash;
        this.currentHash = defaultHash;
        this.path = path;
    }

    /**
     * Derives the path from the name, so name "passes" gives path "/passes".
     */
    private Channel(String name, String defaultHash) {
        this(name, defaultHash, "/" + name);
    }

    /**
     * Channels built this way start with an empty default hash, so isHashChanged turns true once
     * any non-empty hash is applied.
     */
    protected Channel(String name) {
        this(name, "");
    }

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.path;
    }

    public String getUrl() {
        return "https://pass-service.example" + this.path;
    }

    public final String getCurrentHash() {
        return this.currentHash;
    }

    public final String getServer() {
        return this.server;
    }

    public final boolean isHashChanged() {
        return !StringUtils.equalsNullSafe(this.currentHash, this.defaultHash);
    }

    public final Task addListener(ChangeListener listener) {
        // Each listener is registered together with the Looper of the thread that calls this
        // method.
        Looper looper = Looper.myLooper();
        this.listeners.addListenerTask(new ListenerNotifier(listener, looper));
        return new ListenerCall<>(this.listeners, listener);
    }

    void onReset() {
    }

    public final void removeListener(ChangeListener listener) {
        this.listeners.removeListener(listener);
    }

    public final Object updateWith(Object o, String hash, String server, boolean notifyListeners) {
        // These checks run only when assertions are enabled; otherwise a null hash or server is
        // stored as given.
        assert (o != null && hash != null && server != null);

        this.currentHash = hash;
        this.server = server;
        // The hash and server are recorded before process runs, so a subclass can already read
        // them while processing.
        o = process(o);

        if (notifyListeners) {
            this.listeners.postAll();
        }

        return o;
    }

    public final Object refresh(Object o, boolean notifyListeners) {
        assert (o != null);

        o = process(o);

        if (notifyListeners) {
            this.listeners.postAll();
        }

        return o;
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Falls back to "en" when the locale's language code is missing or not two letters long,
        // for example a three-letter code.
        if (language == null || language.length() != 2) {
            language = "en";
        }
        return language;
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        InputStream inputStream = conn.getInputStream();
        // Closed directly only when the reader could not be created
        InputStream stream = inputStream;
        Closeable readerChain = null;

        try {
            readerChain = new InputStreamReader(inputStream, "UTF-8");
            // Once the reader wraps the stream, closing the reader closes the stream as well.
            stream = null;

            return StreamUtils.readFully((Reader) readerChain);
        } finally {
            StreamUtils.closeQuietly(readerChain);
            StreamUtils.closeQuietly(stream);
        }
    }

    private Object parseJson(String json, String channelPath) {
        assert (json != null);
        Closeable readerChain = null;
        StringReader stringReader = null;

        Object channelState = null;

        try {
            stringReader = new StringReader(json);
            readerChain = new JsonReader(stringReader);
            // The JsonReader now owns the StringReader, so in the normal path only readerChain
            // needs closing.
            stringReader = null;
            // Any Throwable from parse is swallowed and leaves channelState null, which load
            // treats as a failed parse.
            channelState = parse((JsonReader) readerChain, channelPath);

        } catch (Throwable t) {
        } finally {
            StreamUtils.closeQuietly(readerChain);
            StreamUtils.closeQuietly(stringReader);
        }

        return channelState;
    }

    protected final Object fetch(HttpURLConnection connection, String channelPath, String logName,
            ChannelStore channelStore) throws IOException {
        String responseBuffer = readResponse(connection);
        return load(responseBuffer, channelPath, logName, channelStore);
    }

    final Object load(String json, String channelPath, String logName, ChannelStore channelStore) {
        // Everything below works on the text returned by the store rather than the text passed in.
        String savedJson = channelStore.saveChannelHash(this, json);

        // parse receives logName as its path argument, not channelPath.
        Object channelState = parseJson(savedJson, logName);

        // A null parse result skips the check and is returned as is. A parsed state that fails
        // checkChannelState flushes the store and yields null.
        if (channelState != null) {
            if (!channelStore.checkChannelState(this, savedJson, channelPath, logName)) {
                channelStore.flush();
                return null;
            }
        }

        return channelState;
    }

    abstract Object parse(JsonReader reader, String path);

    /**
     * Reads one JSON object and returns its "hash" member, skipping all other members. It returns
     * "" when the member is absent or the JSON is malformed, and a later duplicate key overwrites
     * an earlier one.
     */
    final String parseHash(JsonReader reader) {
        String hash = "";

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String dir = reader.nextName();
                if (dir.equals("hash")) {
                    hash = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
        }

        return hash;
    }

    /**
     * Same scan as parseHash but for the "server" member, with the same "" fallback.
     */
    final String parseServer(JsonReader reader) {
        String server = "";

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String dir = reader.nextName();
                if (dir.equals("server")) {
                    server = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
        }

        return server;
    }

    public void clearCache() {
        // Resetting to "" makes isHashChanged false again for channels whose default hash is
        // empty.
        this.currentHash = "";

        Context applicationContext = ApplicationEnvironment.getAppContext();
        // The cached copy is a file named after the channel in the app's private files directory.
        File file = applicationContext.getFileStreamPath(this.name);
        if (file.exists()) {
            file.delete();
        }
    }

    protected abstract Object process(Object snapshot);

    public String getDescription() {
        return "";
    }
}
