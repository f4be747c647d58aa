package com.opera.max.core.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.StreamUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps a profile fetched from a URL: the last good one is stored and served by getProfile; an
 * update fetches it again once the profile's update interval has passed, or when forced, and tells
 * the listener whether it changed.
 */
public class ProfileSyncer {
    static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    private final String url;
    private final Class<? extends ProfileBase> entityClass;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SyncListener listener;
    private ProfileBase profile;
    protected boolean inProgress;

    public ProfileSyncer(String url, Class<? extends ProfileBase> entityClass) {
        this.url = url;
        this.entityClass = entityClass;
        this.prefs = ApplicationEnvironment.getAppContext().getSharedPreferences("profile_syncer", Context.MODE_PRIVATE);
        ProfileBase stored = parse(prefs.getString(key("content"), null));
        this.profile = stored != null ? stored : newEntity();
    }

    /** A profile with the entity's own defaults, served until one is fetched. */
    private ProfileBase newEntity() {
        try {
            return entityClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(entityClass.getName(), e);
        }
    }

    private String key(String name) {
        return entityClass.getName() + "." + name;
    }

    private ProfileBase parse(String json) {
        if (json == null) {
            return null;
        }
        ProfileBase entity = newEntity();
        try {
            return entity.parse(json) ? entity : null;
        } catch (RuntimeException | Error e) {
            // a profile that can't be read is no profile
            return null;
        }
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /** The last valid profile fetched (the defaults before any), or null once it expired. */
    public synchronized ProfileBase getProfile() {
        return profile.isExpired(System.currentTimeMillis()) ? null : profile;
    }

    /** Fetches the profile when forced or when the profile's update interval (else a day) has passed. */
    public synchronized void scheduleUpdate(boolean force) {
        long last = prefs.getLong(key("time"), 0);
        long now = System.currentTimeMillis();
        long interval = profile != null ? profile.getUpdateInterval() : UPDATE_INTERVAL;
        if (!inProgress && (force || now - last >= interval || now < last)) {
            inProgress = true;
            requestUpdate();
        }
    }

    protected synchronized void requestUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                finish(fetch());
            }
        }, "ProfileSyncer").start();
    }

    private String fetch() {
        HttpURLConnection conn = null;
        InputStreamReader reader = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            return StreamUtils.readFully(reader);
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(reader);
            StreamUtils.disconnectQuietly(conn);
        }
    }

    private void finish(String json) {
        final SyncResult result;
        synchronized (this) {
            ProfileBase fetched = parse(json);
            if (fetched != null) {
                boolean changed = !json.equals(prefs.getString(key("content"), null));
                prefs.edit().putString(key("content"), json).putLong(key("time"), System.currentTimeMillis()).apply();
                profile = fetched;
                result = changed ? SyncResult.HAVE_UPDATE : SyncResult.NO_UPDATE;
            } else {
                result = SyncResult.NO_UPDATE;
            }
            inProgress = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSyncResult(result);
                }
            }
        });
    }
}
