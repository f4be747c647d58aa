package com.opera.max.core.update;

import java.util.Set;

/**
 * 通道内容存储接口
 */
public interface ChannelStore {
    /**
     * Get hash value to use when the response carries no ETag
     *
     * @return Returns the hash value
     */
    public String getFallbackHash();

    /**
     * Get the local cache channel hash value
     *
     * @param channel 通道key
     */
    public String getChannelHash(Channel channel);

    /**
     * update channel hash
     *
     * @param channel 通道key
     * @param hash     hash value
     */
    public String saveChannelHash(Channel channel, String hash);

    /**
     * get the channel version
     *
     * @param channel 通道key
     */
    public String getChannelVersion(Channel channel);

    /**
     * check the channel state
     *
     * @param channel 通道key
     * @param hash     hash
     * @param version  version
     * @param server   server address
     */
    public boolean checkChannelState(Channel channel, String hash, String version, String server);

    /**
     * save the channel state
     *
     * @param channel 通道key
     * @param snapshot snapshot
     * @param hash     hash
     * @param server   server address
     */
    public void saveChannelState(Channel channel, Object snapshot, String hash, String server);

    /**
     * save currently all updated channel
     *
     * @param channels channel set
     */
    public void notifyChannelsUpdated(Set<Channel> channels);

    /**
     * Empty the write operation
     */
    public void flush();
}
