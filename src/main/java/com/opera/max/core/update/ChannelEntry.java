/*
 * Holds a hash, server and value in final fields; isValid accepts only a non-null entry whose
 * value is also non-null.
 */
package com.opera.max.core.update;

final class ChannelEntry {
    final String hash;
    final String server;
    final Object value;

    ChannelEntry(String hash, String server, Object value) {
        this.hash = hash;
        this.server = server;
        this.value = value;
    }

    static boolean isValid(ChannelEntry channel) {
        return channel != null && channel.value != null;
    }
}
