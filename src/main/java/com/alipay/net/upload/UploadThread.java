/*
 * Background thread that holds an uploader plus endPoint, post and ver strings, and on start
 * passes all four to Uploader.access$300, away from the calling thread.
 */
package com.alipay.net.upload;

final class UploadThread extends Thread
{
    UploadThread(Uploader uploader, String endPoint, String post, String ver)
    {
        super();
        this.uploader = uploader;
        this.endPoint = endPoint;
        this.post = post;
        this.ver = ver;
    }

    @Override
    public final void run()
    {
        Uploader.access$300(uploader, endPoint, post, ver);
    }

    final Uploader uploader;
    final String endPoint;
    final String post;
    final String ver;
}
