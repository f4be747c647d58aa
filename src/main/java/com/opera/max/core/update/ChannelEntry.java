package com.opera.max.core.update;

final class ChannelEntry {
    final String name;
    final String hash;
    final Object value;

    ChannelEntry(String name, String hash, Object value) {
        this.name = name;
        this.hash = hash;
        this.value = value;
    }

    /**
     * True only for a non-null entry whose value is set.
     */
    static boolean hasValue(ChannelEntry channel) {
        return channel != null && channel.value != null;
    }
}
