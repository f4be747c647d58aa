/*
 * Reads back a file written by FileBackedUpdater.saveToFile on a background thread, removing the
 * Base64 and cipher layers in reverse order, and hands a JsonReader to the subclass's readData.
 * readData runs on the background thread. A missing file or any error leaves nothing loaded and
 * raises no error.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.JsonReader;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public abstract class FileLoadTask extends AsyncTask<Void, Void, Void> {
	private final String fileName;
	private final Cipher cipher;

	protected FileLoadTask(String fileName, Cipher cipher) {
		this.fileName = fileName;
		this.cipher = cipher;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadFromFile();
	}

	protected abstract void readData(JsonReader reader) throws IOException;

	private Void loadFromFile() {
		File file = ApplicationEnvironment.getAppContext().getFileStreamPath(fileName);
		// A missing file is normal before the first successful save.
		if (!file.exists()) return null;

		JsonReader jsonReader = null;
		InputStreamReader in = null;
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			input = new BufferedInputStream(input);
			// use Base64 Encoding
			input = new Base64InputStream(input, Base64.NO_WRAP);
			// A null cipher means the file holds plain Base64 JSON, which matches saveToFile when
			// ciphers were unavailable.
			if (cipher != null) {
				input = new CipherInputStream(input, cipher);
			}

			in = new InputStreamReader(input, "UTF-8");
			// Only the outermost open stream is kept for closing
			input = null;
			jsonReader = new JsonReader(in);
			in = null;
			readData(jsonReader);
		} catch (Throwable e) {
			// Loading is best effort; a failed read is dropped.
		} finally {
			// After setup only jsonReader is non-null; if setup fails partway, in or input holds
			// the outermost open stream, and closing it closes the rest.
			StreamUtils.closeQuietly(jsonReader);
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(input);
		}
		return null;
	}

}
