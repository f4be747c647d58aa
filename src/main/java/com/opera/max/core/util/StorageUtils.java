/*
 * Resolves one data directory per process and offers small stream and file helpers.
 * getDataDirectory always requests internal storage, yet whichever call resolves first fixes the
 * cached path for every later call to either method.
 */
package com.opera.max.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageUtils {
	private static String cachedDirectory;
	
	public static synchronized String getDataDirectory(Context context) {
		return resolveDataDirectory(context, true);
	}
	
	// The directory is resolved once and cached; external storage is used only when not restricted to internal storage.
	public static synchronized String resolveDataDirectory(Context context, boolean internalOnly) {
		// Once a path is cached, internalOnly is ignored: resolveDataDirectory(ctx, false) with
		// mounted external storage, followed by getDataDirectory, returns the external path.
		if (cachedDirectory != null) {
			return cachedDirectory;
		}
		
		if (!internalOnly && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cachedDirectory = Environment.getExternalStorageDirectory().getPath() + '/'
					+ context.getPackageName();
		} else {
			cachedDirectory = context.getFilesDir().getAbsolutePath();
		}
		
		File dir = new File(cachedDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (!dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		
		return cachedDirectory;
	}
	
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		 byte[] buf = new byte[8096];
		while (true) {
			int read = input.read(buf);
			// Ends at end of stream (-1) and also on a 0-byte read; each chunk of up to 8096 bytes
			// is flushed at once, and neither stream is closed here.
			if (read <= 0) {
				break;
			}
			output.write(buf, 0, read);
			output.flush();
		}
	}
	
	public static boolean fileExists(String fileName) {
		return new File(fileName).exists();
	}
}
