/*
 * Fetches active-pass usage for another uid on a background thread and converts it into the
 * {"data":[...]} json that the manager serves. fetchUsage reads the passes_datausage array through
 * parseUsage into json. onPostExecute, on the main thread, then stores json in
 * owner.usageJsonByUid and reports it through notifyPassUpdated.
 */
package com.opera.max.core.purchase;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.opera.max.core.update.UsageRecord;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.OperaHttpClient;
import com.opera.max.core.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PassUsageTask extends AsyncTask<Object, Void, Void> {
	private final String uid;
	private final Carrier operator;
	/**
	 * Starts as "{}", so a failed request or a response without passes_datausage stores "{}" for
	 * the uid and replaces any earlier cached usage.
	 */
	private String json = "{}";
	final PassUsageManager owner;

	PassUsageTask(PassUsageManager owner, String uid, String carrier) {
		assert uid.length() == 32;
		this.owner = owner;
		this.uid = uid;
		this.operator = DeviceInfo.parseCarrierType(carrier);
	}

	@Override
	protected Void doInBackground(Object[] objects) {
		return fetchUsage();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		owner.usageJsonByUid.put(uid, json);
		owner.notifyPassUpdated(uid, json);
	}

	/**
	 * Each record becomes {passid,type,total,used}. type is 1 when duration is positive, so a
	 * record with duration 3600 gets 1 and one with 0 gets 0.
	 */
	private void parseUsage(JsonReader jr) throws IOException, JSONException {
		List<UsageRecord> recordList = new ArrayList<UsageRecord>();
		jr.beginArray();
		while (jr.hasNext()) {
			recordList.add(new UsageRecord(jr));
		}
		jr.endArray();

		JSONObject all = new JSONObject();
		JSONArray array = new JSONArray();
		for (UsageRecord record : recordList) {
			JSONObject json = new JSONObject();
			int type = record.duration > 0? 1 : 0;
			json.put("passid", record.passId);
			json.put("type", type);
			json.put("total", record.dataCap);
			json.put("used", record.usage);
			array.put(json);
		}
		all.put("data", array);
		json = all.toString();
	}

	private Void fetchUsage() {
		// the client is created with the uid repeated twice
		OperaHttpClient httpClient = new OperaHttpClient(uid + uid);
		InputStream is = null;
		InputStreamReader isr = null;
		JsonReader jr = null;
		try {
			httpClient.requestByOperator("/activePassesUsage?verbose=1", 1, operator);
			// Any other response code leaves json at "{}".
			if (httpClient.getResponseCode() == 200) {
				is = httpClient.getConnection().getInputStream();
				isr = new InputStreamReader(is, "UTF-8");
				jr = new JsonReader(isr);
				jr.beginObject();
				while (jr.hasNext()) {
					String key = jr.nextName();
					if (key.equals("passes_datausage")) {
						parseUsage(jr);
					} else {
						jr.skipValue();
					}
				}
				jr.endObject();
			}
		} catch (Exception ignored) {

		} finally {
			// The client is closed in finally whether the request succeeded or threw.
			httpClient.close();
			StreamUtils.closeQuietly(isr);
			StreamUtils.closeQuietly(is);
			StreamUtils.closeQuietly(jr);
		}
		return null;
	}
}
