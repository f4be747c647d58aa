/*
 * Fetches another user's list of available passes on a background thread and hands the result back
 * to PassUsageManager. The constructor receives that user's cached json, and fetch posts a request
 * that carries the stored etag as If-None-Match. Only a 200 response whose result field reads 1000
 * replaces json and etag. onPostExecute then stores the etag/json pair in owner.etagJsonByUid and
 * reports json through owner.notifyPassRemoved, so a failed or unchanged request reports the
 * cached json again.
 */
package com.opera.max.core.purchase;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Pair;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.util.ProxyUtils;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AvailableListTask extends AsyncTask<Object, Void, Void> {
	private final String apiUrl = "https://pss.example/api/odr/available_list";

	private final String uid;
	private final Carrier operator;
	/**
	 * Starts as the cached json passed by the caller and keeps that value unless fetch takes over
	 * a new response.
	 */
	private String json;
	/**
	 * Stays "" unless a 200 response with result 1000 arrives; a missing Etag header makes it null.
	 */
	private String etag = "";
	final PassUsageManager owner;


	AvailableListTask(PassUsageManager owner, String uid, String carrier, String json) {
		assert uid.length() == 32;
		this.owner = owner;
		this.uid = uid;
		this.operator = DeviceInfo.parseCarrierType(carrier);
		this.json = json;
	}

	@Override
	protected Void doInBackground(Object[] objects) {
		return fetch();
	}

	/**
	 * Runs on the main thread after fetch. An empty json is not cached, but listeners are still
	 * notified with it. When fetch took nothing over, etag is still "", so the stored pair is
	 * rewritten with an empty etag and the next request goes out without If-None-Match.
	 */
	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (!TextUtils.isEmpty(json)) {
			owner.etagJsonByUid.put(uid, Pair.create(etag, json));
		}
		owner.notifyPassRemoved(uid, json);
	}

	/**
	 * Reads the orders array into PassInfo objects and rewrites it as
	 * {"data":[{passid,type,total}]}. type is 1 when durationMs is positive and 0 otherwise, so a
	 * pass with duration 0 or no duration key gets type 0.
	 */
	private static String parseOrders(JsonReader jr) throws IOException, JSONException {
		List<PassInfo> orders = new ArrayList<PassInfo>();
		jr.beginArray();
		while (jr.hasNext()) {
			orders.add(new PassInfo(jr));
		}
		jr.endArray();

		JSONObject all = new JSONObject();
		JSONArray array = new JSONArray();
		for (PassInfo info : orders) {
			JSONObject json = new JSONObject();
			int type = info.durationMs > 0 ? 1 : 0;
			json.put("passid", info.passId);
			json.put("type", type);
			json.put("total", info.dataCap);
			array.put(json);
		}
		all.put("data", array);
		return all.toString();
	}

	/**
	 * Returns null if JSONObject rejects a value; fetch then writes no body.
	 */
	private String buildRequestBody() {
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("cid", StringUtils.nullToEmpty(DeviceInfo.getChannel()));
			json.put("operator", operator.name());
			json.put("pv", 2);
			json.put("limit", 0);
			json.put("skip", 0);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	private Void fetch() {
		HttpURLConnection connection = null;
		InputStream is = null;
		InputStreamReader isr = null;
		JsonReader jr = null;
		BufferedOutputStream out = null;
		try {
			URL url = new URL(apiUrl);
			connection = ProxyUtils.openConnection(ApplicationEnvironment.getAppContext(), url);
			// Connect and read each time out after 20000 ms, that is 20 seconds.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);

			// Runs on the background thread and reads the map that onPostExecute writes. A missing
			// entry or an empty etag means no conditional header is sent.
			String localEtag = owner.etagJsonByUid.containsKey(uid)? owner.etagJsonByUid.get(uid).first : null;
			if (!TextUtils.isEmpty(localEtag)) {
				connection.setRequestProperty("If-None-Match", localEtag);
			}

			String body = buildRequestBody();
			if (!TextUtils.isEmpty(body)) {
				// With a body, setDoOutput makes HttpURLConnection send a POST; without one the
				// request stays a GET.
				connection.setDoOutput(true);
				out = new BufferedOutputStream(connection.getOutputStream());
				byte[] bytes = body.getBytes();
				out.write(bytes, 0, bytes.length);
				out.flush();
			}

			String json = null;
			// Any other code, including a 304 for an unchanged etag, and any exception leave
			// this.json and etag as they were.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The etag is read before the body is parsed and is kept only together with the
				// json it came with.
				String newEtag = connection.getHeaderField("Etag");
				is = connection.getInputStream();
				isr = new InputStreamReader(is, "UTF-8");
				jr = new JsonReader(isr);
				jr.beginObject();
				int iResult = 0;
				// Keys may arrive in any order, so result is checked only after the whole object
				// has been read.
				while (jr.hasNext()) {
					String key = jr.nextName();
					if (key.equals("result")) {
						iResult = JsonStrings.readInt(jr, 1000);
					} else if (key.equals("orders")) {
						json = parseOrders(jr);
					} else {
						jr.skipValue();
					}
				}
				jr.endObject();
				// the orders are only taken over when the server reports result 1000
				if (iResult == 1000) {
					this.json = json;
					etag = newEtag;
				}
			}
		} catch (Exception e) {

		} finally {
			StreamUtils.closeQuietly(out);
			StreamUtils.closeQuietly(is);
			StreamUtils.closeQuietly(isr);
			StreamUtils.closeQuietly(jr);
		}
		return null;
	}
}
