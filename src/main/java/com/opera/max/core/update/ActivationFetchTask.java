/*
 * Performs one server activation request off the main thread and reports its outcome to the owning
 * ServerActivation. doFetch sends a GET to /activatePassCms, adding the pass id when there is one,
 * and maps the reply to a result. The AsyncTask callbacks then clear the owner's fetchTask and
 * call its complete method.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.opera.max.core.util.OperaHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;

final class ActivationFetchTask extends AsyncTask<Void, Void, ActivationResult> {
    private final String passId;
    final ServerActivation owner;
    /**
     * Whether the HTTP client reported channels for the request; it is passed on to complete.
     */
    private boolean proxied;

    @Override
    protected final ActivationResult doInBackground(Void... params) {
        return doFetch();
    }

    public ActivationFetchTask(ServerActivation serverActivation, String key) {
        this.owner = serverActivation;
        this.passId = key;
    }

    private ActivationResult doFetch() {
        String urlPath = "/activatePassCms";
        OperaHttpClient httpClient = new OperaHttpClient();
        try {
            if (!TextUtils.isEmpty(this.passId)) {
                urlPath = urlPath + "?id=" + this.passId;
            }
            httpClient.get(urlPath);
            int responseCode = httpClient.getResponseCode();
            this.proxied = httpClient.hasChannels();
            String responseMessage = readResponseMessage(httpClient);
            // The message text looks like "HTTP CODE 404 Not Found". Only 200 counts as success,
            // and any other code is SERVER_ERROR.
            String result = new StringBuilder().append("HTTP CODE ").append(responseCode).append(" ").append(responseMessage).toString();
            if (responseCode == 200) {
                return new ActivationResult(ResultStatus.OK, result);
            }
            return new ActivationResult(ResultStatus.SERVER_ERROR, result);
        } catch (Throwable e) {
            return new ActivationResult(ResultStatus.NETWORK_ERROR, e.toString());
        } finally {
            httpClient.close();
        }
    }

    /**
     * Returns the connection's status phrase, or an empty string when there is no connection,
     * reading it fails, or the phrase is null.
     */
    private static String readResponseMessage(OperaHttpClient client) {
        String result = null;
        HttpURLConnection connection = client.getConnection();
        if (connection != null) {
            try {
                result = connection.getResponseMessage();
            } catch (IOException e) {
            }
        }
        return result == null ? "" : result;
    }

    @Override
    protected final void onPostExecute(ActivationResult result) {
        // This is cleared first, so isFetching is false and a new request can start while complete
        // runs.
        this.owner.fetchTask = null;
        this.owner.complete(this.passId, result, this.proxied);
    }

    @Override
    protected final void onCancelled(ActivationResult result) {
        // Runs instead of onPostExecute after a cancel, and reports CANCEL with no channel info.
        this.owner.fetchTask = null;
        this.owner.complete(this.passId, new ActivationResult(ResultStatus.CANCEL), false);
    }
}
