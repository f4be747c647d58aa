/*
 * Immutable snapshot of one SMS row as read by SmsObserver.queryRecord, with extra holding the
 * phone-id value that is later mapped to a slot; toString renders the fields through ObjectDumper.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.util.ObjectDumper;

public final class SmsRecord {
    public final int id;
    public final int type;
    public final int protocol;
    public final String address;
    public final String body;
    public final Object extra;

    public SmsRecord(int id, int type, int protocol, String address, String body, Object extra) {
        this.id = id;
        this.type = type;
        this.protocol = protocol;
        this.address = address;
        this.body = body;
        this.extra = extra;
    }

    @Override
    public final String toString() {
        return ObjectDumper.dump(this);
    }
}
