/*
 * Background run of one update pass for a ServerChannelUpdater. doInBackground fetches each
 * channel in order through fetchChannel, which posts a device-info JSON body with the stored hash
 * as If-None-Match and maps the HTTP reply to an UpdateStatus. The first failing channel ends the
 * pass; otherwise the changed channels are returned together as SUCCESS_CHANGED. onPostExecute, on
 * the main thread, clears the owner's task and hands the result to onUpdateResult, which saves the
 * changed channels.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.ProxyUtils;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

final class UpdateTask extends AsyncTask<Void, Void, UpdateResult2> {
    private static final boolean ASSERTIONS_DISABLED = !ServerChannelUpdater.class.desiredAssertionStatus();
    /**
     * Detail for the failure being reported, used as the result message; it stays null for
     * ERROR_SERVER_PENDING_ORDER and for exceptions.
     */
    private String errorMessage;
    final ServerChannelUpdater owner;

    @Override
    protected final UpdateResult2 doInBackground(Void params[]) {
        // One slot per channel, in the owner's channel order.
        ChannelUpdate channelUpdates[] = new ChannelUpdate[owner.channels.length];
        for (int j = 0; j < owner.channels.length; j++) {
            channelUpdates[j] = new ChannelUpdate(owner.channels[j]);
        }

        int count = 0;
        UpdateStatus status;
        // Channels are fetched one after another; with three channels where the second returns
        // ERROR_SERVER, the third is never fetched.
        for (ChannelUpdate channelUpdate : channelUpdates) {
            status = fetchChannel(channelUpdate);
            if (status.isSuccess()) {
                if (status.isChanged()) {
                    count++;
                }
            } else {
                // Flushes the store, which Channel.fetch was given, before the error is reported;
                // the changed slots are not returned, so onUpdateResult saves no state for them.
                if (count > 0) {
                    owner.store.flush();
                }
                return new UpdateResult2(status, errorMessage);
            }
        }

        if (count > 0) {
            // All slots go back, including unchanged ones with a null hash, which onUpdateResult
            // skips.
            return new UpdateResult2(channelUpdates);
        }
        return new UpdateResult2(UpdateStatus.SUCCESS_UP_TO_DATE, errorMessage);
    }

    @Override
    protected final void onPostExecute(UpdateResult2 updateResult2) {
        if (!ASSERTIONS_DISABLED) {
            if (owner.task == null) {
                throw new AssertionError();
            }
        }

        // Clearing task before onUpdateResult lets a check requested during result handling start
        // a new task; if stop already cleared task, the result is dropped.
        if (owner.task != null) {
            owner.task = null;
            owner.onUpdateResult(updateResult2, "channel-server.example");
        }
    }

    public UpdateTask(ServerChannelUpdater serverchannelupdater) {
        super();
        owner = serverchannelupdater;
    }

    private UpdateStatus fetchChannel(ChannelUpdate channelUpdate) {
        HttpURLConnection urlConnection = null;
        UpdateStatus updateStatus;
        OutputStream outputStream = null;
        try {
            URL url;
            url = new URL(channelUpdate.channel.getUrl());
            urlConnection = ProxyUtils.openConnection(ApplicationEnvironment.getAppContext(), url);
            // Sets 20000 ms connect and read limits; a timeout is thrown as an exception and so
            // becomes ERROR_NETWORK.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);

            // Sending the stored hash lets the server answer 304 when nothing changed.
            String hash = owner.store.getChannelHash(channelUpdate.channel);
            if (!TextUtils.isEmpty(hash)) {
                urlConnection.setRequestProperty("If-None-Match", hash);
            }

            JSONObject body = ServerChannelUpdater.buildRequestBody();
            // A null body, from a JSONException, means no request body is written.
            String jsonBody = body == null ? "" : body.toString();

            if (!TextUtils.isEmpty(jsonBody)) {
                urlConnection.setDoOutput(true);
                outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                byte buffer[] = jsonBody.getBytes();
                outputStream.write(buffer, 0, buffer.length);
                outputStream.flush();
            }

            // Sends the request, with the body if one was written, and waits for the status line.
            int code = urlConnection.getResponseCode();
            //success
            if (code == 200) {
                //prioritize hash, secondarily fallback
                String newHash = null;
                // The stored hash is discarded here; a 200 reply takes its hash from the ETag
                // header, or else from the store's fallback.
                hash = null;
                if (urlConnection != null) {
                    hash = urlConnection.getHeaderField("Etag");
                }

                newHash = hash;
                if (StringUtils.isEmpty(newHash)) {
                    newHash = owner.store.getFallbackHash();
                }

                // With neither hash available, the response is treated as malformed.
                if (StringUtils.isEmpty(newHash)) {
                    errorMessage = "Empty hash for channel=" + channelUpdate.channel.getName();
                    updateStatus = UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                    return updateStatus;
                }
                channelUpdate.hash = newHash;

                UpdateStatus updateStatus1 = null;
                // Channel.fetch turns the response into the data that onUpdateResult later saves;
                // null means it failed.
                channelUpdate.data = channelUpdate.channel.fetch(urlConnection, channelUpdate.hash, "channel-server.example", owner.store);
                if (channelUpdate.data == null) {
                    errorMessage = "saveChannelState failed";
                    updateStatus = UpdateStatus.ERROR_SERVER_RESPONSE_FORMAT;
                    return updateStatus;
                }
                updateStatus1 = UpdateStatus.SUCCESS_CHANGED;

                //process PassSnapshot data
                Channel channel = channelUpdate.channel;
                // Entries from addEntry are removed when a pass carries their tradeNo, and the
                // shortened list is saved back. For example, list [A, B] with a pass for A leaves
                // [B] and gives ERROR_SERVER_PENDING_ORDER, while passes for A and B empty it and
                // give SUCCESS_CHANGED.
                List<String> list = owner.getList(channel);
                if (list != null && !list.isEmpty()) {
                    // Channels that have a pending list must produce PassSnapshot data for this
                    // cast.
                    List<Pass> passes = ((PassSnapshot) channelUpdate.data).passes;
                    Pass pass;
                    for (int j = 0, N = passes.size(); j < N; j++) {
                        pass = passes.get(j);
                        String tradeNo = pass.tradeNo;
                        if (list != null) {
                            int k = list.indexOf(tradeNo);
                            if (k >= 0) {
                                list.remove(k);

                                String keyValue = channel.getName();
                                UserSettings.getInstance().putString(keyValue, TextUtils.join(",", list));
                            }
                        }
                    }

                    // Remaining entries make this pass a failure, so doInBackground stops, this
                    // data is not saved, and checkForUpdate retries after retryDelay.
                    if (!list.isEmpty()) {
                        updateStatus1 = UpdateStatus.ERROR_SERVER_PENDING_ORDER;
                    }
                }
                updateStatus = updateStatus1;
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                updateStatus = UpdateStatus.SUCCESS_UP_TO_DATE;
            } else {
                errorMessage = "HTTP CODE "+code;
                updateStatus = UpdateStatus.ERROR_SERVER;
            }
        } catch (Exception ex) {
            // Any exception in the try, from opening, writing, reading or handling the data, is
            // reported as ERROR_NETWORK with no message.
            updateStatus = UpdateStatus.ERROR_NETWORK;
        } finally {
            // Runs on every path, including the early returns inside the 200 branch.
            StreamUtils.disconnect(urlConnection);
            StreamUtils.closeQuietly(outputStream);
        }
        return updateStatus;
    }
}
