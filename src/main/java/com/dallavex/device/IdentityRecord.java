package com.dallavex.device;

/**
 * One device identity as DeviceIdentity builds it: the stored token, the device facts, and an
 * Adler-32 checksum over them.
 */
public final class IdentityRecord
{
    public String token;
    public String hardwareId;
    public String deviceId;
    public String macAddress;
    public long timestamp;
    public long checksum;
}
