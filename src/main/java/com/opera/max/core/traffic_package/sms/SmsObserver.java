/*
 * Watches the SMS content store and, after changes, checks the newest inbox row against the owning
 * SmsMonitor's prefix and subscription. onChange coalesces notifications and posts a delayed check
 * on the monitor's handler. The check calls queryRecord, maps the row's phone-id value to a slot
 * through CoreSettings, and either finishes the monitor with the body or resets slot detection.
 * register and unregister are paired by the monitor.
 */
package com.opera.max.core.traffic_package.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.SystemClock;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.db.ProjectionHelper;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.util.StreamUtils;

final class SmsObserver extends ContentObserver {
    final SmsMonitor owner;

    public SmsObserver(SmsMonitor owner) {
        super(owner.handler);
        this.owner = owner;
    }

    void register() {
        // Passing true also reports changes to descendant URIs of SMS_URI.
        ApplicationEnvironment.getAppContext().getContentResolver()
                .registerContentObserver(SmsConstants.SMS_URI, true, this);
    }

    void unregister() {
        ApplicationEnvironment.getAppContext().getContentResolver().unregisterContentObserver(this);
    }

    /**
     * Query the newest inbox record from SMS database
     * @return an instance of SmsRecord which stores the last sms information
     */
    SmsRecord queryRecord() {
        Cursor cursor = null;
        try {
            final Context context = ApplicationEnvironment.getAppContext();
            final ContentResolver resolver = context.getContentResolver();

            cursor = resolver.query(SmsConstants.SMS_URI, owner.getProjection(),
                    SmsMonitor.inboxSelection, null, SmsMonitor.sortOrder);
            if ((null == cursor) || !cursor.moveToFirst()) {
                // An empty or unavailable inbox yields a placeholder record with id -1, an empty
                // address and the default phone id, so callers need no null check.
                return new SmsRecord(-1, -1, SmsMonitor.smsProtocol, "", "", SmsMonitor.defaultValue);
            }

            final int id = ((Number) ProjectionHelper.readValue(cursor, SmsMonitor.projectionColumns.get(0))).intValue();
            final int type = ((Number) ProjectionHelper.readValue(cursor, SmsMonitor.projectionColumns.get(1))).intValue();
            final String address = (String) ProjectionHelper.readValue(cursor, SmsMonitor.projectionColumns.get(2));
            final String body = (String) ProjectionHelper.readValue(cursor, SmsMonitor.projectionColumns.get(3));
            final int protocol = ((Number) ProjectionHelper.readValue(cursor, SmsMonitor.projectionColumns.get(4))).intValue();
            // The extra value falls back to the default phone id when there is no extra column or
            // when the fixed projection, which lacks it, was used.
            final Object extra = null == owner.extraColumn ? Integer.valueOf(CoreSettings.defaultPhoneId) :
                ((owner.getProjection() == SmsMonitor.defaultProjection) ? Integer.valueOf(CoreSettings.defaultPhoneId) :
                    ProjectionHelper.readValue(cursor, owner.extraColumn));
            return new SmsRecord(id, type, protocol, address, body, extra);
        } catch (final Exception e) {
            // Any query or cast failure also returns the placeholder, and finally closes the
            // cursor on every path.
            return new SmsRecord(-1, -1, SmsMonitor.smsProtocol, "", "", SmsMonitor.defaultValue);
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        final long changeTime = SystemClock.uptimeMillis();
        // Example: notifications at 5000, 5400 and 6200 ms uptime schedule checks for the first
        // and third only, since 400 is not over 1000 but 1200 is.
        if ((changeTime - owner.lastChangeTime) > 1000L) {
            owner.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    final SmsRecord record = queryRecord();
                    final int subscriptionId = CoreSettings.getInstance().getSlotByPhoneId(record.extra);
                    if ((subscriptionId == owner.subscriptionId)
                            && record.address.startsWith(owner.senderPrefix)) {
                        owner.finish(true, null,
                                SmsMonitor.isOverrideEnabled() ? SmsMonitor.getOverrideValue() : record.body, -1L);
                    } else if (CoreSettings.isSlotUndetected(subscriptionId)
                            && record.address.startsWith(owner.senderPrefix)) {
                        CoreSettings.getInstance().resetSlotDetection();
                        CoreSettings.getInstance().setSmsExtrasDump(null);
                    }
                }
            }, 1000L);
            owner.lastChangeTime = SystemClock.uptimeMillis();
        }
    }
}
