/*
 * Refreshes a PassInfoItem's tile when a download starts or finishes for the single app its pass
 * group offers. Both callbacks apply the same test: the group must not have multiple apps, and the
 * request URL must equal the first app's download URL. Other downloads are ignored.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.PassApp;
import com.opera.max.download.DownloadListener;
import com.opera.max.download.DownloadRequest;

final class PassDownloadListener implements DownloadListener {
    final PassInfoItem owner;

    PassDownloadListener(final PassInfoItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onDownloadStarted(final DownloadRequest request) {
        if (!this.owner.passInfo.source.hasMultipleApps()) {
            final String url = request.getUrl();
            final PassApp firstEntry = this.owner.passInfo.source.getFirstApp();
            final String app = (firstEntry != null) ? firstEntry.downloadUrl : null;
            // Calling equals on the request URL means a missing first app (null) never matches,
            // and a null request URL is skipped.
            if (url != null && url.equals(app)) {
                this.owner.refresh();
            }
        }
    }

    @Override
    public final void onDownloadFinished(final DownloadRequest request) {
        if (!this.owner.passInfo.source.hasMultipleApps()) {
            final String url = request.getUrl();
            final PassApp firstEntry = this.owner.passInfo.source.getFirstApp();
            final String app = (firstEntry != null) ? firstEntry.downloadUrl : null;
            if (url != null && url.equals(app)) {
                this.owner.refresh();
            }
        }
    }
}
