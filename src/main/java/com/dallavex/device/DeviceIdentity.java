/*
 * Builds and caches an identity record for the device from a token kept in IdStore, plus the
 * current device id, MAC address and time, sealed with an Adler-32 checksum. getIdentity is the
 * entry point: it returns the cached record, or builds one through buildIdentity when a context is
 * given. When no token is stored nothing is cached, so each later call tries again.
 */
package com.dallavex.device;

import android.content.Context;

import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.StringUtils;

import java.util.zip.Adler32;

public final class DeviceIdentity
{
    
    /**
     * Package-visible monitor held while the stored token is read and the record built, so other
     * classes in this package can synchronize on the same object.
     */
    static final Object lock = new Object();
    
    static String appKey = "YOUR_APP_KEY";
    /**
     * Filled only by a non-null build; its timestamp and checksum then stay fixed for the life of
     * the process.
     */
    private static IdentityRecord cachedIdentity = null;
    
    
    /**
     * Returns null when the context is null or the stored token is empty; otherwise returns a new
     * record whose hardwareId and deviceId both hold the same DeviceInfo id.
     */
    private static IdentityRecord buildIdentity(Context context)
    {
        if (context != null)
        {
            IdentityRecord id = new IdentityRecord();
            
            synchronized (lock)
            {
                IdStore idStore = IdStore.getInstance(context);
                String storedAppToken = idStore.readToken();
                
                if (!StringUtils.isEmpty(storedAppToken))
                {
                    // Drops one trailing newline only, so "abc\n" becomes "abc" but "abc\n\n"
                    // keeps one newline.
                    if (storedAppToken.endsWith("\n"))
                    {
                        storedAppToken = storedAppToken.substring(0, storedAppToken.length() - 1);
                    }
                    IdentityRecord tempid = new IdentityRecord();
                    
                    // The build time is part of the checksum input, so two builds with the same
                    // token give different checksums.
                    long currentTime = System.currentTimeMillis();
                    String currentDeviceId = DeviceInfo.getDeviceId();
                    String currentMACAddress = DeviceInfo.getMacAddress();
                    
                    tempid.hardwareId = currentDeviceId;
                    tempid.deviceId = currentDeviceId;
                    tempid.timestamp = currentTime;
                    tempid.macAddress = currentMACAddress;
                    tempid.token = storedAppToken;
                    
                    // Fields are joined with no separator, and a null field is written as the text
                    // "null" by String.format.
                    String hashString =
                        String
                            .format("%s%s%s%s%s", tempid.token, tempid.hardwareId, tempid.timestamp,
                                tempid.macAddress, tempid.deviceId);
                    long checksumValue = 0;
                    
                    // Adler-32 checksum over the concatenated fields
                    if (!StringUtils.isEmpty(hashString))
                    {
                        Adler32 adler32 = new Adler32();
                        adler32.reset();
                        adler32.update(hashString.getBytes());
                        checksumValue = adler32.getValue();
                    }
                    
                    tempid.checksum = checksumValue;
                    
                    return tempid;
                }
                
            }
        }
        
        return null;
    }
    
    /**
     * <div>
     * getIdentity(). Use this to retrieve the identification information for
     * the current device.
     * </div>
     */
    public static synchronized IdentityRecord getIdentity(Context context)
    {
        IdentityRecord rID = null;
        if (cachedIdentity != null)
        {
            rID = cachedIdentity;
        }
        else
        {
            // With a null context and no cached record, null is returned and the cache is left
            // untouched.
            if (context != null)
            {
                cachedIdentity = buildIdentity(context);
                rID = cachedIdentity;
            }
        }
        return rID;
    }
    
   
}
