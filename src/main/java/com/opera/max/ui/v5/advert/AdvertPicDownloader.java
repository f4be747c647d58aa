/*
 * Background thread that downloads one URL to a local file. Only after the whole body is written
 * and closed does it record the file's path under pic_path_local in the adver_pic_path
 * preferences, where AdvertUtil.loadAdvertInfo reads it.
 */
package com.opera.max.ui.v5.advert;

import android.os.Build;

import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class AdvertPicDownloader extends Thread {

    private final String url;
    private final String destPath;

    public AdvertPicDownloader(String url, String destPath)
    {
        this.url = url;
        this.destPath = destPath;
    }

    @Override
    public final void run()
    {
        OutputStream fileStream = null;
        InputStream webStream = null;
        try {
            URL url_ = new URL(url);
            HttpURLConnection webCon = (HttpURLConnection) url_.openConnection();
            webCon.connect();

            String contentEncoding = webCon.getHeaderField("Content-Encoding");
            // Decodes the body by Content-Encoding: gzip is unwrapped, deflate only from
            // Gingerbread on, and anything else, including a missing header, is copied as
            // received.
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                webStream = new GZIPInputStream(webCon.getInputStream());
            } else if ("deflate".equalsIgnoreCase(contentEncoding) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                webStream = new InflaterInputStream(webCon.getInputStream());
            } else {
                webStream = webCon.getInputStream();
            }

            byte[] buffer = new byte[4096];
            fileStream = new BufferedOutputStream(new FileOutputStream(destPath));

            int readSize;
            while ((readSize = webStream.read(buffer)) != -1) {
                fileStream.write(buffer, 0, readSize);
            }
            // Closing here flushes the buffered bytes, so the path is stored only after the data
            // is on disk.
            fileStream.close();
            // Any of the caught exceptions skips this step, so a failed download stores no path
            // and the advert is not shown.
            AppPreferences preferences = new AppPreferences("adver_pic_path");
            preferences.setString("pic_path_local", destPath);
        } catch (UnsupportedOperationException ex) {
        } catch (IllegalArgumentException ex) {
        } catch (ClassCastException ex) {
        } catch (IOException ex) {
        } finally {
            StreamUtils.close(fileStream);
            StreamUtils.close(webStream);
        }
    }
}
