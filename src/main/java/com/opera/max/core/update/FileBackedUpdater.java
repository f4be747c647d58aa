/*
 * Base for updaters that fetch JSON, keep it in a private file that is Base64-encoded and, when
 * Blowfish ciphers exist, encrypted, and reload it at startup. The constructor either loads the
 * existing file through the subclass's load task or starts a fetch when there is none. It also
 * registers a connectivity listener that retries while the last status is a failure. The task
 * field allows one FetchTask at a time: startUpdate sets it and onFetchResult clears it.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.JsonWriter;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.BlowfishUtils;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.core.web.NetworkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.json.JSONObject;

public abstract class FileBackedUpdater {
	protected final String fileName;
	FetchTask task;
	String etag;
	/**
	 * Starts as a failure, so even after a file load the first connection event triggers a fetch.
	 */
	UpdateStatus2 status = UpdateStatus2.ERROR_UNKNOWN;

	protected final Cipher encryptor;
	protected final Cipher decryptor;

	FileBackedUpdater(String fileName) {
		this.fileName = fileName;
		Cipher encryptor = BlowfishUtils.createCipher(true);
		Cipher decryptor = BlowfishUtils.createCipher(false);
		// Both ciphers are used or neither; if either cannot be created, data is stored
		// Base64-encoded only, and FileLoadTask gets the same null cipher.
		boolean available = encryptor != null && decryptor != null;
		this.encryptor = available ? encryptor : null;
		this.decryptor = available ? decryptor : null;
		File file = ApplicationEnvironment.getAppContext().getFileStreamPath(this.fileName);
		// An existing file is only loaded, not refetched; fresh data comes later from refresh or
		// the connectivity listener.
		if (file == null || !file.exists()) {
			startUpdate();
		} else {
			FileLoadTask fileLoadTask = createLoadTask(this.fileName, this.decryptor);
			if (fileLoadTask != null) {
				fileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		}
		ConnectivityReceiver.getInstance().addListener(new NetworkListener() {

			@Override
			public void onNetworkChanged(NetworkInfo networkInfo) {
				if (networkInfo != null && networkInfo.isConnected()) {
					// Also matches the initial ERROR_UNKNOWN, so an updater that has not fetched
					// successfully retries on each reconnect.
					if (status != null && !status.isSuccess()) {
						startUpdate();
					}
				}
			}
		});

	}

	protected abstract String getUrl();

	protected abstract FileLoadTask createLoadTask(String fileName, Cipher decryptor);

	protected abstract String buildRequestBody();

	protected abstract void parseResponse(JSONObject response, UpdateResult3 result);

	protected abstract void writeData(JsonWriter writer, Object payload, String hash) throws IOException;

	protected boolean isNetworkReady() {
		return ConnectivityReceiver.getInstance().isConnected();
	}

	public final boolean startUpdate() {
		// While a fetch is running, this returns true without starting another.
		if (task == null) {
			if (!isNetworkReady()) {
				// Recording a failure here makes the connectivity listener retry once a network
				// connects.
				status = UpdateStatus2.ERROR_NETWORK;
				return false;
			}
			task = new FetchTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
		return true;
	}

	protected final void saveToFile(Object payload, String hash) {
		FileOutputStream fileOut = null;
		Base64OutputStream base64Out = null;
		OutputStream cipherOutputStream = null;
		JsonWriter writer = null;
		try {
			// MODE_PRIVATE replaces any existing file, so a failed write can leave a partial file
			// behind.
			fileOut = ApplicationEnvironment.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			// Write data to file use Base64 Encoding
			base64Out = new Base64OutputStream(fileOut, Base64.NO_WRAP);
			// Layers from outside in: JsonWriter, UTF-8, cipher, Base64, file; FileLoadTask peels
			// them in reverse order.
			cipherOutputStream = encryptor != null ? new CipherOutputStream(base64Out, encryptor) : base64Out;

			writer = new JsonWriter(new OutputStreamWriter(cipherOutputStream, "UTF-8"));
			writeData(writer, payload, hash);
		} catch (Throwable e) {
			// Saving is best effort; a failed write is dropped.
		} finally {
			// Closing the outermost stream also closes the streams it wraps.
			if (writer != null) {
				StreamUtils.closeQuietly(writer);
			} else if (cipherOutputStream != null) {
				StreamUtils.closeQuietly(cipherOutputStream);
			} else if (base64Out != null) {
				StreamUtils.closeQuietly(base64Out);
			} else {
				StreamUtils.closeQuietly(fileOut);
			}
		}
	}

	/**
	 * A result without an ETag (304 or failure) keeps the old one, so the next request still sends
	 * If-None-Match.
	 */
	void onFetchResult(UpdateResult3 result) {
		status = result.status;
		if (!TextUtils.isEmpty(result.etag)) {
			etag = result.etag;
		}
		task = null;
	}
}
