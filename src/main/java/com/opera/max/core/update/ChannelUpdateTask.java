/*
 * Fetches one channel in the background over HTTP, using a stored hash as a conditional-request
 * tag, and reports the outcome back to its runner. doInBackground builds a ChannelUpdate for the
 * runner's first channel and hands it to fetchWithRetry, which calls requestChannel again each
 * time the shared ProxyRouter agrees to reconfigure after an exception. requestChannel maps the
 * response code to an UpdateStatus and, on 200, stores the hash and fetched data into the update.
 * onPostExecute then clears the runner's task reference and passes the result, with the proxy
 * string captured at construction, to the runner.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.opera.max.core.util.OperaHttpClient;
import com.opera.max.core.util.ProxyRouter;
import com.opera.max.core.util.ServerBusyException;
import com.opera.max.core.util.ServerHttpException;
import com.opera.max.core.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class ChannelUpdateTask extends AsyncTask<Void, Void, UpdateResult2> {
    final ChannelUpdateRunner owner;

    /**
     * Set by the failure paths and carried into the UpdateResult2; it stays null when no path sets
     * it.
     */
    private String errorMessage;

    private final String userAgent;

    /**
     * Shared by every attempt: each new OperaHttpClient is built from it, and reconfigureOnError
     * decides whether another attempt follows.
     */
    private final ProxyRouter retryPolicy = new ProxyRouter();

    static private final boolean assertionsDisabled = !ChannelUpdateRunner.class.desiredAssertionStatus();

    public ChannelUpdateTask(ChannelUpdateRunner parent) {
        this.owner = parent;
        this.userAgent = retryPolicy.configuredProxy.toHostPort();
    }

    @Override
    protected final UpdateResult2 doInBackground(Void... params) {
        ChannelUpdate update = new ChannelUpdate(this.owner.channels[0]);
        UpdateStatus updateStatus = fetchWithRetry(update);
        // Any failure flushes the store before returning the status and the last error message.
        if (!updateStatus.isSuccess()) {
            this.owner.store.flush();
            return new UpdateResult2(updateStatus, this.errorMessage);
        }

        // A success that did not change the channel is reported as SUCCESS_UP_TO_DATE, with no
        // update attached.
        if (!updateStatus.isChanged()) {
            return new UpdateResult2(UpdateStatus.SUCCESS_UP_TO_DATE, this.errorMessage);
        }
        return new UpdateResult2(new ChannelUpdate[]{update});
    }

    @Override
    protected final void onPostExecute(UpdateResult2 result) {
        if (!assertionsDisabled && this.owner.task == null) {
            throw new AssertionError();
        }
        // The result is delivered only while the runner still holds a task, and the reference is
        // cleared first so owner.task is already null when onUpdateResult runs.
        if (this.owner.task != null) {
            this.owner.task = null;
            this.owner.onUpdateResult(result, this.userAgent);
        }
    }

    // Retries as long as the retry policy can reconfigure after an error.
    private UpdateStatus fetchWithRetry(ChannelUpdate channelUpdate) {
        UpdateStatus result = null;
        while (true) {
            try {
                result = requestChannel(channelUpdate);
                return result;
            } catch (ServerHttpException e) {
                if (!this.retryPolicy.reconfigureOnError(e)) {
                    this.errorMessage = "HTTP CODE " + e.statusCode;
                    result = UpdateStatus.ERROR_SERVER;
                    return result;
                }
            } catch (Throwable t) {
                // Any other exception ends as ERROR_NETWORK with its text once the policy declines
                // to reconfigure; while the policy keeps agreeing, the loop keeps retrying.
                if (!this.retryPolicy.reconfigureOnError(t)) {
                    this.errorMessage = t.toString();
                    result = UpdateStatus.ERROR_NETWORK;
                    return result;
                }
            }
        }
    }

    private UpdateStatus requestChannel(ChannelUpdate update) throws IOException {
        OperaHttpClient client = new OperaHttpClient(this.retryPolicy);
        try {
            Map<String, String> params = null;
            // With no stored hash the header map stays null; otherwise the stored hash is sent as
            // If-None-Match so the server can answer 304.
            if (!TextUtils.isEmpty(this.owner.store.getChannelHash(update.channel))) {
                params = new HashMap<>();
                params.put("If-None-Match", this.owner.store.getChannelHash(update.channel));
            }
            client.getWithHeaders(update.channel.getPath(), params);
            int code = client.getResponseCode();
            if (code == 200) {
                String responseHash = client.getHeader("Etag");
                // A missing Etag falls back to the store's fallback hash; if that is empty too the
                // response is rejected, since the update must carry a hash.
                if (StringUtils.isEmpty(responseHash)) {
                    responseHash = this.owner.store.getFallbackHash();
                }
                if (StringUtils.isEmpty(responseHash)) {
                    this.errorMessage = "Empty hash for channel=" + update.channel.getName();
                    return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                }
                update.hash = responseHash;
                // The channel reads the body from the open connection; a null result is treated as
                // a format error.
                update.data = update.channel.fetch(client.getConnection(), update.hash, this.userAgent, this.owner.store);
                if (update.data == null) {
                    this.errorMessage = "saveChannelState failed";
                    return UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                }
                return UpdateStatus.SUCCESS_CHANGED;
            }
            if (code == 304) {
                return UpdateStatus.SUCCESS_UP_TO_DATE;
            }
            // A 503 whose info carries "e=3" means the request was blocked by geo IP.
            String info = code == 503 ? client.getInfo() : null;
            boolean geoIpBlock = info != null && info.contains("e=3");
            if (geoIpBlock) {
                return UpdateStatus.ERROR_SERVER_GEO_IP;
            }
            // Any other code, including a 503 without the marker, ends as ERROR_SERVER.
            this.errorMessage = "HTTP CODE " + code;
            return UpdateStatus.ERROR_SERVER;
        } catch (ServerBusyException e) {
            return UpdateStatus.ERROR_SERVER_GEO_IP;
        } finally {
            // Runs on every path, including the early returns and propagated exceptions.
            client.close();
        }
    }
}
