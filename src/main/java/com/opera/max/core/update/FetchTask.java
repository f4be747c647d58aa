/*
 * Runs one HTTP request for a FileBackedUpdater on a background thread and hands the filled
 * UpdateResult3 back on the main thread. The owner supplies the URL, the body and the parsing; its
 * stored ETag is sent as If-None-Match. A 200 reply is parsed and saved together with the new
 * ETag, a 304 means up to date, other codes mean a network error, and any exception means an
 * unknown error.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.ProxyUtils;
import com.opera.max.core.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class FetchTask extends AsyncTask<Void, Void, Void> {
	final FileBackedUpdater owner;
	/**
	 * Filled only in doInBackground and read only in onPostExecute, so each task reports exactly
	 * one result.
	 */
	private final UpdateResult3 result = new UpdateResult3();

	FetchTask(FileBackedUpdater parent) {
		this.owner = parent;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return fetch();
	}

	@Override
	protected final void onPostExecute(Void param) {
		super.onPostExecute(param);
		// onFetchResult clears the owner's task slot, which lets the next startUpdate create a new
		// FetchTask.
		owner.onFetchResult(result);
	}

	private Void fetch() {
		HttpURLConnection conn = null;
		BufferedOutputStream ous = null;
		InputStream ins = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(owner.getUrl());
			conn = ProxyUtils.openConnection(ApplicationEnvironment.getAppContext(), url);
			// Both the connect and the read limit are 20 × 1000 = 20 000 ms.
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (!TextUtils.isEmpty(owner.etag)) {
				conn.setRequestProperty("If-None-Match", owner.etag);
			}
			String body = owner.buildRequestBody();
			if (body != null) {
				// Enabling output makes HttpURLConnection send a POST; without a body the request
				// stays a GET.
				conn.setDoOutput(true);
				ous = new BufferedOutputStream(conn.getOutputStream());
				// getBytes() uses the platform default charset.
				ous.write(body.getBytes());
				ous.flush();
			}
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				ins = conn.getInputStream();
				in = new InputStreamReader(ins, "UTF-8");
				String jsonText = StreamUtils.readToString(in);
				JSONObject rootObj = new JSONObject(jsonText);
				owner.parseResponse(rootObj, result);

				String etag = conn.getHeaderField("Etag");
				result.etag = etag;
				// The ETag, not result.hash, is passed as saveToFile's hash argument, so the saved
				// "hash" field holds the ETag; saving happens after parsing whatever status
				// parseResponse set.
				owner.saveToFile(result.payload, result.etag);

			} else if (responseCode == 304) {
				result.status = UpdateStatus2.SUCCESS_UPDATE_TO_DATE;
			} else {
				result.status = UpdateStatus2.ERROR_NETWORK;
			}
		} catch (Exception e) {
			// Covers a bad URL, connection failures and JSON that does not parse; saveToFile
			// handles its own errors.
			result.status = UpdateStatus2.ERROR_UNKNOWN;
		} finally {
			StreamUtils.disconnect(conn);
			StreamUtils.closeQuietly(ous);
			StreamUtils.closeQuietly(ins);
			StreamUtils.closeQuietly(in);
		}
		return null;
	}
}
