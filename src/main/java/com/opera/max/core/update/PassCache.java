/*
 * Keeps a bounded on-disk history of pass JSON objects and loads it back as Pass objects.
 * cacheJson writes each pass of a response to a file named by the MD5 of its JSON and tags the
 * pass with that name. cachePasses records those names with timestamps and schedules a
 * CacheLoadTask. The task and the helpers here share state: the id list in preferences, trimmed by
 * trimEntries to the 25 newest entries, and entries, the Pass list filled after each load.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.JsonReader;
import android.util.Pair;

import com.opera.max.core.util.BlowfishUtils;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PassCache {

	private final Context context;
	private final File cacheDir;
	final List<Pass> entries;
	final SharedPreferences prefs;
	private final SharedPreferences.Editor prefsEditor;
	final CacheListener listener;
	String currentKey;
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	CacheState state;

	public PassCache(Context context, CacheListener listener) {
		this.currentKey = OperatorPasses.getLanguage();
		this.entries = new ArrayList<Pass>();
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.prefs = this.context.getSharedPreferences("passes.history", Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();

		final Cipher encryptCipher = BlowfishUtils.createCipher(true);
		final Cipher decryptCipher = BlowfishUtils.createCipher(false);
		// If either cipher cannot be created both are dropped, so writing and reading use the same
		// plain Base64 layering.
		boolean ok = encryptCipher != null && decryptCipher != null;
		this.encryptCipher = ok ? encryptCipher : null;
		this.decryptCipher = ok ? decryptCipher : null;
		
		this.cacheDir = new File(context.getFilesDir(), "pass_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		// Loading of the stored history starts as soon as the cache is built.
		runUpdate();
	}

	public final void cachePasses(List<Pair<Pass, Long>> newEntries) {
		if (!newEntries.isEmpty()) {
			int count = 0;
			for (Pair<Pass, Long> e : newEntries) {
				// Passes without a localCache name are skipped; if none remain, no task is
				// started.
				count = !StringUtils.isEmpty(e.first.localCache) ? count + 1 : count;
			}
			if (count > 0) {
				int index = 0;
				CacheEntry[] entries = new CacheEntry[count];
				for (Pair<Pass, Long> e : newEntries) {
					if (!StringUtils.isEmpty(e.first.localCache)) {
						entries[index++] = new CacheEntry(e.first.localCache, e.second);
					}
				}
				runUpdate(entries);
			}
		}
	}

	public final String cacheJson(String json) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");

			JSONObject result = new JSONObject(json);
			JSONArray passes = result.getJSONArray("passes");
			int len = passes.length();
			for (int i = 0; i < len; i++) {
				JSONObject p = passes.getJSONObject(i);
				byte[] data = p.toString().getBytes("UTF-8");
				// BigInteger drops leading zero digits, so %032x pads the hex back to 32
				// characters; a digest whose first byte is zero would otherwise give a shorter
				// name.
				String id = String.format("%032x", new BigInteger(1, digest.digest(data)));
				final File cacheFile = getCacheFile(id);
		        // The same JSON always gives the same name, so an existing file is reused and not
		        // rewritten.
		        if (!cacheFile.exists()) {
					OutputStream os = null;
					try {
						os = new FileOutputStream(cacheFile);
						os = new Base64OutputStream(os, Base64.NO_WRAP);
						if (encryptCipher != null) {
							// Bytes pass through the cipher, then Base64, then into the file;
							// readPass unwinds these in reverse.
							os = new CipherOutputStream(os, encryptCipher);
						}
						os.write(data);
						os.close();
						// os is set to null only after a successful close, so a non-null os in
						// finally marks a failed write and the partial file is deleted.
						os = null;
					} finally {
						StreamUtils.close(os);
						if (os != null) {
							// FAILED
							cacheFile.delete();
						}
			        }
				}
				p.put("__local_cache", id);
			}
			
			// json is replaced only after every pass is processed; any exception returns the input
			// unchanged.
			json = result.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	final void runUpdate(CacheEntry... params) {
		new CacheLoadTask(this).execute(params);
	}

	final boolean trimEntries() {
		Collections.sort(state.entries);
		boolean result = false;
		// After the newest-first sort, dropping from the tail keeps the 25 most recent; with 27
		// entries the two oldest go and true is returned.
		while (!state.entries.isEmpty() && state.entries.size() > 25) {
			result = true;
			state.entries.remove(state.entries.size() - 1);
		}
		return result;
	}

	final void persistEntries() {
		StringBuilder sb = new StringBuilder();
		for (CacheEntry entry : state.entries) {
			// Two entries give "a,100;b,50;", the form loadState splits on ';' and then ','.
			sb.append(entry.id).append(',').append(entry.timestamp).append(';');
		}
		prefsEditor.putString("entries", sb.toString()).apply();
	}

	final File getCacheFile(String id) {
		return new File(cacheDir, id);
	}

	final Pass readPass(File cacheFile, String key, long timestamp) {
		if (cacheFile.exists()) {
			InputStream is = null;
			InputStreamReader rd = null;
			JsonReader reader = null;
			try {
				is = new FileInputStream(cacheFile);
				is = new BufferedInputStream(is);
				is = new Base64InputStream(is, Base64.NO_WRAP);
				if (decryptCipher != null) {
					is = new CipherInputStream(is, decryptCipher);
				}
				rd = new InputStreamReader(is, "UTF-8");
				is = null;
				reader = new JsonReader(rd);
				rd = null;
				// Any failure falls through to null, and CacheLoadTask leaves such passes out of
				// the list.
				return new Pass(reader, key, timestamp);
			} catch (Throwable t) {
				// unreadable cache entry, treated as missing
			} finally {
				StreamUtils.close(reader);
				StreamUtils.close(rd);
				StreamUtils.close(is);
			}
		}

		return null;
	}
}
