package com.opera.max.core.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers for the app's private cache files.
 */
public final class BlowfishUtils {
    private static final byte[] KEY = "com.opera.max.cache".getBytes();

    /** A Blowfish cipher for encrypting, or else decrypting; null if the platform lacks one. */
    public static Cipher createCipher(boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"));
            return cipher;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
