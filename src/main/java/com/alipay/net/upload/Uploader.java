package com.alipay.net.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one body to an endpoint on its own thread, with the data version in a request header.
 */
public final class Uploader
{
    /** Starts the upload and returns at once. */
    public void upload(String endPoint, String post, String ver)
    {
        new UploadThread(this, endPoint, post, ver).start();
    }

    static boolean access$300(Uploader uploader, String endPoint, String post, String ver)
    {
        return uploader.send(endPoint, post, ver);
    }

    /** True for an HTTP 200 answer. */
    private boolean send(String endPoint, String post, String ver)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(endPoint).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("ver", ver);
            OutputStream out = conn.getOutputStream();
            out.write(post.getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode() == 200;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
