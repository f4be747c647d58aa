/*
 * Reads SMS broadcasts for an SmsMonitor and finishes the wait when one matches. Message parts
 * from the pdus extra are joined into one body, and sender and timestamp come from the first part.
 * A non-empty body from a prefixed sender on the monitor's subscription reports a match.
 */
package com.opera.max.core.traffic_package.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.util.ObjectDumper;

final class SmsReceiver extends BroadcastReceiver {
    final SmsMonitor owner;

    SmsReceiver(SmsMonitor owner) { this.owner = owner; }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            final int slot = CoreSettings.getInstance().getSlotFromIntent(intent);
            final Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            final SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            final StringBuilder content = new StringBuilder();
            // Bodies are joined in pdus order, so a message split into parts is reported whole.
            for (final SmsMessage msg : msgs) {
                content.append(msg.getMessageBody());
            }
            final String body = content.toString();
            final String sender = msgs[0].getOriginatingAddress().trim();
            final long when = msgs[0].getTimestampMillis();
            final String extraDump = ObjectDumper.dumpBundle(intent.getExtras());
            // When the slot could not be determined, slot detection is reset and the intent extras
            // are saved, even if the message does not match.
            if (CoreSettings.isSlotUndetected(slot)) {
                CoreSettings.getInstance().resetSlotDetection();
                CoreSettings.getInstance().setSmsExtrasDump(extraDump);
            }

            if (!TextUtils.isEmpty(body)
                    && sender.startsWith(owner.senderPrefix)
                    && (slot == owner.subscriptionId)) {
                // finish gets the real sender and the PDU timestamp here, whereas SmsObserver
                // passes null and -1.
                owner.finish(true, sender,
                        SmsMonitor.isOverrideEnabled() ? SmsMonitor.getOverrideValue() : body, when);
            }
        } catch (final NullPointerException e) {
            // broadcast without usable pdus, ignore it
        }
    }
}
