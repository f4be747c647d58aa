/*
 * Reacts to DownloadManager broadcasts registered by DownloadController.init. A notification click
 * starts the activity from PassNotification.createDrarinoIntent and ignores any failure. A
 * completed download is resolved from its id to its source URI, stripped, and processed only if a
 * record exists. On success the local URI is stored as DOWNLOADED and opened; any other result
 * deletes the record. The matching pending request is then removed, marked enabled on success,
 * tagged with the local URI and passed to the finished listeners.
 */
package com.opera.max.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.opera.max.ui.v6.notification.PassNotification;

final class DownloadReceiver extends BroadcastReceiver {
    final DownloadController owner;

    DownloadReceiver(DownloadController dm) {
        this.owner = dm;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            try {
                Intent notificationIntent = PassNotification.createDrarinoIntent(DownloadController.appContext, (Integer) null, (String) null);
                DownloadController.appContext.startActivity(notificationIntent);
            } catch (Exception ignored) { }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra gives -1, which queryUri cannot find, so the method returns early.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            String downloadUri = owner.queryUri(downloadId);
            if (TextUtils.isEmpty(downloadUri)) {
                return;
            }
            String url = DownloadController.stripVersionQuery(downloadUri);
            int savedDownloadId = owner.dbHelper.getDownloadId(url);
            if (savedDownloadId > 0) {
                DownloadInfo status = owner.queryStatus(downloadId);
                if (status.status == DownloadManager.STATUS_SUCCESSFUL) {
                    owner.dbHelper.updateStatus(url, DownloadStatus.DOWNLOADED, status.localPath);
                    DownloadController.openDownloadedFile(status.localPath);
                } else {
                    owner.dbHelper.deleteDownload(url);
                }

                for (DownloadRequest task : owner.pendingTasks) {
                    if (task.getDownloadId() == downloadId) {
                        // Breaking right after the remove keeps the for-each loop from advancing
                        // over the changed list.
                        owner.pendingTasks.remove(task);
                        task.setEnabled(status.status == DownloadManager.STATUS_SUCCESSFUL);
                        task.setTag(status.localPath);
                        owner.notifyListeners(task, false);
                        break;
                    }
                }
            }
        }
    }
}
