/*
 * Wraps one private SharedPreferences file for the SDK's stored values and posts cached event data
 * to SdkConfig.uploadUrl. Each write commits synchronously. upload gzip-compresses the body and
 * posts it, stores any Set-Cookie header under "acookie" for getAcookie to read, and reports
 * success only for HTTP 200. isUploadNeeded checks the same two cache file names that DeviceHelper
 * reads.
 */
package com.talrezo.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * The SDK's stored values, and the upload of the cached event files to SdkConfig.uploadUrl.
 */
final class Preferences {
	private static final String NAME = "alifenxi";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	static void putString(Context context, String key, String value) {
		// commit writes to disk before it returns, so callers block on the write.
		prefs(context).edit().putString(key, value).commit();
	}

	static int getInt(Context context, String key) {
		// A key that has never been set reads as 0.
		return prefs(context).getInt(key, 0);
	}

	static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** The cookie the upload server last set, or null. */
	static String getAcookie() {
		return getString(SdkConfig.context, "acookie", null);
	}

	/** True while either event cache file holds data. */
	static boolean isUploadNeeded(Context context) {
		// A missing file has length 0, so it counts the same as an empty one.
		return context.getFileStreamPath("alifenxi_predata").length() > 0
				|| context.getFileStreamPath("alifenxi_predata_custom").length() > 0;
	}

	static boolean uploadPredata(String data) {
		return upload(data);
	}

	static boolean uploadCustomPredata(String data) {
		// Both upload kinds go to the same URL and are handled the same way.
		return upload(data);
	}

	/**
	 * Posts the data gzip-compressed to the upload url. True only for an HTTP 200 answer; a null
	 * data posts nothing and is false.
	 */
	private static boolean upload(String data) {
		if (data == null) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(body);
			gzip.write(data.getBytes("UTF-8"));
			// The gzip stream has to be closed here, because its trailer is written on close and
			// only after that does body hold the complete data.
			gzip.close();

			conn = (HttpURLConnection) new URL(SdkConfig.uploadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Encoding", "gzip");
			OutputStream out = conn.getOutputStream();
			out.write(body.toByteArray());
			out.close();

			int code = conn.getResponseCode();
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// The cookie is kept whatever the status code, including failed answers.
				putString(SdkConfig.context, "acookie", cookie);
			}
			// Error answers (400 and above) come through the error stream. Either stream is closed
			// unread.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			// Any other status, such as 204, counts as a failure.
			return code == 200;
		} catch (IOException e) {
			return false;
		} finally {
			// The connection is disconnected on every path once it has been opened, including
			// after an IOException.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
