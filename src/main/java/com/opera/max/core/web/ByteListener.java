/*
 * Callback receiving the byte growth the rate monitor reports between updates.
 */
package com.opera.max.core.web;

public interface ByteListener {
    void onBytes(long bytes);
}
