/*
 * Encrypts a string by padding it with NUL characters to at least 32 and packing its UTF-8 bytes
 * into little-endian 64-bit blocks. The blocks are mixed with key blocks over 6 + 52/n rounds, and
 * each block is written as 16 hex digits. decrypt reverses each step and strips trailing zero
 * bytes, so a plaintext's own trailing NULs are lost. Both directions must use the same key
 * string.
 */
package com.opera.max.core.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class used to encrypt and decrypt string using Tea algorithm
 */
public final class TeaCipher {

    /**
     * Encrypts specified string with given key
     *
     * @param input Origin string
     * @param key   Encryption key
     * @return Encrypted string as hex
     */
    public static String encrypt(String input, String key) {
        // Padding guarantees at least four data blocks: "abc" becomes 32 bytes, four blocks, 19
        // rounds and 64 hex digits.
        input = padRight(input, rounds);
        // A key padded to at least 32 characters yields at least four key blocks, so the index (p
        // & 3) ^ e, always 0 to 3, stays in range.
        String keyAsString = padRight(key, rounds);
        long[] longs = toLongBlocks(input.getBytes(Charset.forName("UTF8")));
        long[] longsKey = toLongBlocks(keyAsString.getBytes(Charset.forName("UTF8")));
        int n = longs.length;
        if (n > 0) {
            // z starts as the last block so the first block is mixed with its wrap-around
            // neighbour.
            long z = longs[longs.length - 1];
            long y;
            long sum = 0;
            long e;
            long p;
            long mx;
            // Fewer blocks get more rounds: one block gets 58, four get 19.
            long q = 6 + 52 / n;
            while (q-- > 0) {
                sum += delta;
                e = (sum >> 2) & 3;
                for (p = 0; p < n - 1; p++) {
                    y = longs[(int) p + 1];
                    // Each block is updated from its already updated left neighbour z, its right
                    // neighbour y, the running sum and one key block; decryptBlocks uses the same
                    // expression to undo it.
                    mx = ((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4))
                            ^ ((y ^ sum) + (longsKey[(int) ((p & 3) ^ e)] ^ z));
                    z = longs[(int) p] += mx;
                }
                // The last block wraps around and takes the first block as its right neighbour.
                y = longs[0];
                mx = ((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4))
                        ^ ((y ^ sum) + (longsKey[(int) ((p & 3) ^ e)] ^ z));
                z = longs[n - 1] += mx;
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < longs.length; i++) {
            String longAsString = Long.toHexString(longs[i]);
            builder.append(padHex(longAsString));
        }

        return builder.toString();
    }

    /**
     * Decrypts specified string with given key
     *
     * @param input Encrypted string
     * @param key   Encryption key
     * @return Decrypted string
     */
    public static String decrypt(String input, String key) {
        // Strings shorter than 32 characters are shorter than any encrypt output and are returned
        // unchanged, null included.
        if (input == null || input.length() < rounds) {
            return input;
        }
        // Each 16 hex digits form one block; leftover digits beyond a multiple of 16 are ignored.
        int longBlockCount = input.length() / 16;
        long[] longBlocks = new long[longBlockCount];
        for (int i = 0; i < longBlocks.length; i++) {
            String longAsString = input.substring(i * 16, i * 16 + 16);
            // BigInteger accepts hex values above the signed range and longValue keeps the low 64
            // bits, so "ffffffffffffffff" returns to -1 as encrypt wrote it.
            BigInteger bigInteger = new BigInteger(longAsString, 16);
            longBlocks[i] = bigInteger.longValue();
        }
        String keyAsString = padRight(key, rounds);
        long[] longsKey = toLongBlocks(keyAsString.getBytes(Charset.forName("UTF8")));
        long[] longs = decryptBlocks(longBlocks, longsKey);
        byte[] bytes = toBytes(longs);
        return new String(bytes, Charset.forName("UTF8"));
    }

    private static long[] decryptBlocks(long[] longs, long[] longsKey) {
        int n = longs.length;
        if (n > 0) {
            long z;
            long sum;
            long y = longs[0];
            long e;
            long q = 6 + 52 / n;
            long p;
            long mx;
            // sum starts at the value encrypt ended with and drops by delta each pass, so the loop
            // runs exactly q passes, undoing the rounds in reverse order.
            sum = q * delta;
            while (sum != 0) {
                e = sum >> 2 & 3;
                for (p = n - 1; p > 0; p--) {
                    z = longs[(int) p - 1];
                    mx = ((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4))
                            ^ ((y ^ sum) + (longsKey[(int) (p & 3) ^ (int) e] ^ z));
                    y = longs[(int) p] -= mx;
                }
                z = longs[n - 1];
                mx = ((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4))
                        ^ ((y ^ sum) + (longsKey[(int) (p & 3) ^ (int) e] ^ z));
                y = longs[0] -= mx;
                sum -= delta;
            }
        }
        return longs;
    }

    private static long[] toLongBlocks(byte[] input) {
        // Rounds up: 33 bytes give five blocks, the last holding one byte and seven zero bytes.
        int count = input.length / 8 + ((input.length % 8 == 0) ? 0 : 1);
        long[] longs = new long[count];
        for (int i = 0; i < longs.length - 1; i++) {
            longs[i] = readLong(input, i * 8);
        }
        byte[] bytes = new byte[8];
        int k = 0;
        for (int i = (count - 1) * 8; i < input.length; i++) {
            bytes[k] = input[i];
            k++;
        }
        longs[count - 1] = readLong(bytes, 0);

        return longs;
    }

    private static byte[] toBytes(long[] values) {
        List<Byte> byteList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            long value = values[i];
            byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(value).array();

            for (int j = 0; j < bytes.length; j++) {
                byteList.add(bytes[j]);
            }
        }
        // Removes the zero bytes added by padding, along with any zero bytes that ended the
        // original text.
        while (byteList.get(byteList.size() - 1) == padChar) {
            byteList.remove(byteList.size() - 1);
        }
        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = byteList.get(i);
        }
        return bytes;
    }

    private static long readLong(byte[] bytes, int startPosition) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes, startPosition, 8);
        return buffer.getLong(0);
    }

    private static String padRight(String string, int length) {
        while (string.length() < length) {
            string = string + padChar;
        }
        return string;
    }

    private static String padHex(String hexLongAsString) {
        while (hexLongAsString.length() < 16) {
            hexLongAsString = "0" + hexLongAsString;
        }
        return hexLongAsString;
    }

    private static long delta = 0x9E3779B9L;
    private static int rounds = 32;
    private static char padChar = 0;
}
