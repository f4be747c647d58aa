/*
 * Reports the end of a usage-report upload to BoostDebugActivity: it marks the upload finished in
 * every case, refreshes the last upload time only on success, and then shows the result along with
 * any error.
 */
package com.opera.max.ui.v2;

import com.opera.max.core.analytics.UploadListener;
import com.opera.max.core.analytics.UsageReport;

final class BoostDebugCallback implements UploadListener {
    final BoostDebugActivity activity;

    BoostDebugCallback(BoostDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUploadComplete(boolean success, UsageReport usageReport, Throwable error) {
        BoostDebugActivity.onUploadFinished(activity);
        if (success) {
            activity.showLastUploadTime();
        }
        BoostDebugActivity.showUploadResult(activity, success, usageReport, error);
    }
}
