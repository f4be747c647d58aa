/*
 * Sends a HEAD request to /ping on a background thread through AsyncTask, then hands the parsed
 * PingResult to the callback in onPostExecute. A non-200 response, a missing info string, an
 * unparsable value or any exception yields null.
 */
package com.opera.max.core.web;

import android.os.AsyncTask;

import com.opera.max.core.util.ServerRequest;

import java.net.HttpURLConnection;

final class PingTask2 extends AsyncTask<Object, Object, PingResult> {
	private final PingCallback callback;

	public PingTask2(PingCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final PingResult doInBackground(Object[] arguments) {
		return ping();
	}

	@Override
	protected final void onPostExecute(PingResult result) {
		this.callback.onResult(result);
	}


	private static PingResult ping() {
		PingResult result = null;

		final ServerRequest client = new ServerRequest();
		try {
			client.open("/ping", 8);
			client.getConnection().setRequestMethod("HEAD");

			// Only HTTP 200 is parsed; every other code leaves the result null.
			switch (client.getResponseCode()) {
			case HttpURLConnection.HTTP_OK: {
				String info = client.getInfo();
				if (info != null) {
					result = parseResponse(info);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			return result;
		} finally {
			// The request is closed on every path, including the early return after an exception.
			client.close();
		}
		return result;
	}

	/**
	 * Takes the first comma-separated part whose trimmed key is t and multiplies its value by
	 * 1000. Example: "a=1, t=30" gives 30000 ms, while "t=x" gives null.
	 */
	private static PingResult parseResponse(String response) {
		String t = null;
		for (String part : response.split(",")) {
			int index = part.indexOf('=');
			if (index >= 0) {
				String key = part.substring(0, index).trim();
				if (key.equals("t")) {
					t = part.substring(index + 1).trim();
					break;
				}
			}
		}
		try {
			if (t != null) {
				return new PingResult(Long.parseLong(t) * 1000L);
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}
}
