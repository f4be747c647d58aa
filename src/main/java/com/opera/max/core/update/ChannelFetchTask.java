/*
 * Runs one channel update on an AsyncTask background thread and hands the result back to the
 * owning ChannelUpdater on the main thread. A HEAD request for the activePasses channel first
 * compares the server's hash, and the current proxy host:port, with what the store last saved. If
 * either differs, each channel that received a hash is downloaded. The trafficRouting channel is
 * then built locally as JSON rules from the downloaded active passes and loaded under the same
 * hash. Only the hash query is retried through the proxy session's reconfiguration; errorMsg is
 * shared state that whichever step failed leaves for the error result.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.util.Pair;

import com.opera.max.core.util.ProxyRouter;
import com.opera.max.core.util.OperaHttpClient;
import com.opera.max.core.util.ServerBusyException;
import com.opera.max.core.util.ServerHttpException;
import com.opera.max.core.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelFetchTask extends AsyncTask<Void, Void, UpdateResult2> {

    /**
     * Assertion checks here follow the assertion setting of ChannelUpdater, not of this class, so
     * they run only when assertions are enabled for ChannelUpdater.
     */
    private static final boolean assertionsDisabled =
            !ChannelUpdater.class.desiredAssertionStatus();
    private final UpdatePriority config;
    final ChannelUpdater owner;
    private final ProxyRouter session;
    /**
     * Proxy host:port captured at construction; it is passed to each channel fetch and load and
     * compared with the saved channel version, so switching proxy forces a refetch even when the
     * server hash is unchanged.
     */
    private final String currentHash;
    /**
     * Written by the failing step and read when an error result is built; it stays null on paths
     * that set none, such as a missing activePasses channel or a geo-IP block.
     */
    private String errorMsg;

    public ChannelFetchTask(ChannelUpdater owner) {
        this.owner = owner;
        config = owner.priority.priority;
        session = new ProxyRouter();
        currentHash = session.configuredProxy.toHostPort();
    }

    /**
     * Maps every app package of each activated, unfinished pass to that pass's slot and id, then
     * emits {"rules":[...]}; e.g. pass 7 in slot 2 with app "a" gives
     * {"app":"a","slot":2,"pass":[7]}. Rule order follows HashMap iteration and is not fixed.
     */
    private static String buildRulesJson(List<Pass> passes) {
        Map<String, Pair<Integer, Long>> rules = new HashMap<String, Pair<Integer, Long>>();
        for (Pass pass : passes) {
            if (!pass.isActivated() || pass.getState().isFinished()) {
                continue;
            }
            int slot = pass.slot;
            for (PassApp appInfo : pass.appsInfo) {
                // A package listed by several qualifying passes keeps only the last pass seen,
                // because put replaces the earlier pair.
                rules.put(appInfo.packageName, new Pair<Integer, Long>(slot, Long.valueOf(pass.passId)));
            }
        }
        JSONArray ja = new JSONArray();
        for (Map.Entry<String, Pair<Integer, Long>> e : rules.entrySet()) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("app", e.getKey());
                jo.put("slot", e.getValue().first);
                JSONArray ja2 = new JSONArray();
                ja2.put(e.getValue().second);
                jo.put("pass", ja2);
                ja.put(jo);
            } catch (JSONException e1) {
                // Ignore
            }
        }
        try {
            // A fixed catch-all rule (pass "0", slot 0, the listed ports) is appended after all
            // per-app rules, so it is present even when no pass qualifies.
            ja.put(new JSONObject("{\"pass\":[\"0\"],\"port\":\"80,81,8000,8080-8090\",\"slot\":0}"));
        } catch (JSONException e1) {
            // Ignore
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("rules", ja);
        } catch (JSONException e) {
            // Ignore
        }
        return jo.toString();
    }

    @Override
    protected final UpdateResult2 doInBackground(Void... params) {
        return fetch();
    }

    @Override
    protected final void onPostExecute(UpdateResult2 result) {
        if (!assertionsDisabled && owner.task == null) {
            throw new AssertionError();
        }
        // If the owner already dropped this task, the result is discarded rather than delivered.
        if (owner.task != null) {
            // Cleared before the callback, so owner.task is already null while onUpdateResult
            // runs.
            owner.task = null;
            owner.onUpdateResult(result, currentHash);
        }
    }

    private UpdateResult2 fetch() {
        ChannelUpdate activePassesChannel = null;
        ChannelUpdate trafficRoutingChannel = null;
        ChannelUpdate[] updateArray = new ChannelUpdate[owner.channels.length];
        for (int i = 0; i < owner.channels.length; i++) {
            updateArray[i] = new ChannelUpdate(owner.channels[i]);
        }

        // Unless the hash query reports a change, the run ends here with that status and any
        // errorMsg.
        UpdateStatus status = fetchWithRetry(updateArray);
        if (!status.isChanged()) {
            return new UpdateResult2(status, errorMsg);
        }

        int updatedCount = 0;
        for (ChannelUpdate update : updateArray) {
            // trafficRouting is never downloaded; it is only remembered so it can be derived from
            // activePasses below.
            if (update.channel.getName().equals("trafficRouting")) {
                trafficRoutingChannel = update;
            } else {
                // Only channels holding a hash are downloaded; the hash query assigns one only to
                // activePasses.
                if (update.hash != null) {
                    status = fetchChannel(update);
                    if (status.isSuccess()) {
                        if (status.isChanged()) {
                            ++updatedCount;
                        }
                        if (update.channel.getName().equals("activePasses")) {
                            activePassesChannel = update;
                        }
                    } else {
                        // Channels already written in this run are flushed to the store before the
                        // failure is returned.
                        if (updatedCount > 0) {
                            owner.store.flush();
                        }
                        return new UpdateResult2(status, errorMsg);
                    }
                }
            }
        }
        // Traffic routing rules are derived from the active passes
        if (activePassesChannel != null && trafficRoutingChannel != null) {
            // Assumes the activePasses channel loaded a PassSnapshot; any other data type would
            // throw ClassCastException here.
            String json = buildRulesJson(((PassSnapshot) activePassesChannel.data).passes);
            // Sharing the activePasses hash ties the derived rules to the pass data they came
            // from.
            trafficRoutingChannel.hash = activePassesChannel.hash;
            try {
                // A failing load is swallowed, leaving trafficRouting's data as it was, and the
                // run still returns the full update array.
                trafficRoutingChannel.data = trafficRoutingChannel.channel.load(json,
                        trafficRoutingChannel.hash, currentHash, owner.store);
            } catch (Exception e) {
                // ignore
            }
        }
        return new UpdateResult2(updateArray);
    }

    private UpdateStatus fetchWithRetry(ChannelUpdate[] updateArray) {
        // Loops until the query returns or the session declines to reconfigure after an error; a
        // recoverable failure repeats the whole query.
        while (true) {
            try {
                return queryChannelHashes(updateArray);
            } catch (ServerHttpException e) {
                // Retry while the session can recover from the error
                if (session.reconfigureOnError(e)) {
                    continue;
                }
                errorMsg = "HTTP CODE " + e.statusCode;
                return UpdateStatus.ERROR_SERVER;
            } catch (Throwable t) {
                if (session.reconfigureOnError(t)) {
                    continue;
                }
                errorMsg = t.toString();
                return UpdateStatus.ERROR_NETWORK;
            }
        }
    }

    private UpdateStatus queryChannelHashes(ChannelUpdate[] updateArray) throws IOException {
        OperaHttpClient client = new OperaHttpClient(session);
        try {
            StringBuilder b = new StringBuilder();
            b.append("/channels");
            ChannelUpdate activePasses = null;
            // Only the activePasses channel is queried; without it no request is sent and
            // ERROR_SERVER is returned.
            for (int i = 0; i < updateArray.length; i++) {
                if (updateArray[i].channel.getName().equals("activePasses")) {
                    activePasses = updateArray[i];
                    break;
                }
            }
            if (activePasses == null) {
                return UpdateStatus.ERROR_SERVER;
            }
            b.append(activePasses.channel.getPath());
            client.getWithFlags(b.toString(), 1);
            // The connection prepared by getWithFlags is switched to HEAD, since only the response
            // headers are used below.
            client.getConnection().setRequestMethod("HEAD");

            client.checkResponseCode();

            String hash = ChannelFetchTask.extractHash(client, activePasses.channel.getName());

            // An empty or absent hash in the response falls back to the hash the store supplies.
            if (StringUtils.isEmpty(hash)) {
                hash = owner.store.getFallbackHash();
            }

            if (StringUtils.isEmpty(hash)) {
                errorMsg = "Empty hash for channel=" + activePasses.channel.getName();
                return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
            }
            // matches needs the whole string to fit, so a hash with one whitespace run such as "ab
            // cd" is rejected.
            if (hash.matches("\\S*\\s+\\S*")) {
                errorMsg = "Whitespaces in hash for channel=" + activePasses.channel.getName();
                return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
            }

            String savedHash = StringUtils.nullToEmpty(owner.store.getChannelHash(activePasses.channel));
            String savedVersion = StringUtils.nullToEmpty(owner.store.getChannelVersion(activePasses.channel));

            // Up to date only when both the server hash and the proxy host:port equal the saved
            // values; a change in either one counts as a change.
            if (hash.equals(savedHash) && currentHash.equals(savedVersion)) {
                return UpdateStatus.SUCCESS_UP_TO_DATE;
            }
            // The hash is recorded only on change; fetch uses its presence to decide which
            // channels to download.
            activePasses.hash = hash;

            return UpdateStatus.SUCCESS_CHANGED;
        } catch (ServerBusyException e) {
            return UpdateStatus.ERROR_SERVER_GEO_IP;
        } finally {
            client.close();
        }
    }

    private UpdateStatus fetchChannel(ChannelUpdate channel) {
        // Only channels that the hash query marked can be fetched here.
        if (!assertionsDisabled && channel.hash == null) {
            throw new AssertionError();
        }

        OperaHttpClient client = new OperaHttpClient(session);
        try {
            client.getWithFlags("/channels" + channel.channel.getPath(), 1);

            int responseCode = client.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The hash in this response is checked the same way as in the HEAD query, with the
                // same fallback, but the channel data is fetched under channel.hash from that
                // query.
                String hash = ChannelFetchTask.extractHash(client, channel.channel.getName());

                if (StringUtils.isEmpty(hash)) {
                    hash = owner.store.getFallbackHash();
                }

                if (StringUtils.isEmpty(hash)) {
                    errorMsg = "Empty hash for channel=" + channel.channel.getName();
                    return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                }
                if (hash.matches("\\S*\\s+\\S*")) {
                    errorMsg = "Whitespaces in hash for channel=" + channel.channel.getName();
                    return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                }

                // A null result means the channel could not be stored; it is reported as a
                // response-format error.
                channel.data = channel.channel.fetch(client.getConnection(), channel.hash, currentHash, owner.store);
                if (channel.data == null) {
                    errorMsg = "saveChannelState failed";
                    return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                }

                return UpdateStatus.SUCCESS_CHANGED;
            } else if (responseCode == 503) {
                boolean geoBlocked = false;
                String info = client.getInfo();
                if (info != null) {
                    // A 503 whose info contains "e=3" is treated as a geo-IP block; any other 503
                    // is a plain server error.
                    if (info.contains("e=3")) {
                        geoBlocked = true;
                    }
                }
                if (geoBlocked) {
                    return UpdateStatus.ERROR_SERVER_GEO_IP;
                } else {
                    errorMsg = "HTTP CODE " + responseCode;
                    return UpdateStatus.ERROR_SERVER;
                }
            } else {
                errorMsg = "HTTP CODE " + responseCode;
                return UpdateStatus.ERROR_SERVER;
            }
        } catch (Throwable t) {
            errorMsg = t.toString();
            return UpdateStatus.ERROR_NETWORK;
        } finally {
            client.close();
        }
    }

    /**
     * Reads "name=value" from the channels header; e.g. "activePasses=abc,trafficRouting=def"
     * gives "abc" for activePasses. The value ends at a space, a comma or the end of the string;
     * the result is null when the header or the name is absent.
     */
    private static String extractHash(OperaHttpClient client, String channelName) {
        String channels = client.getChannels();
        if (channels != null) {
            String searchValue = channelName + "=";
            int indexName = channels.indexOf(searchValue);
            if (indexName >= 0) {
                int end = indexName + searchValue.length();
                int start = end;
                while (end < channels.length()
                        && channels.charAt(end) != ' '
                        && channels.charAt(end) != ',') {
                    ++end;
                }
                return channels.substring(start, end);
            }
        }
        return null;
    }
}
