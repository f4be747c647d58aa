package com.opera.max.core.util;

/**
 * The app's user id, the digest of the device id it was made on, and whether that id was random
 * because the device had none.
 */
final class UserIdentity {
    final String uid;
    String deviceId;
    boolean randomUuid;

    UserIdentity(String uid, String deviceId, boolean randomUuid) {
        this.uid = uid;
        this.deviceId = deviceId;
        this.randomUuid = randomUuid;
    }

    /** A new identity on this device. */
    UserIdentity(String uid) {
        this(uid, DeviceInfo.getDeviceIdDigest(), false);
        this.randomUuid = deviceId.isEmpty();
    }
}
