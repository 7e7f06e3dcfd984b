package com.velvonex.core.parse.channel;

import com.velvonex.channel.VelvoNexSDK;

/**
 * Holds the one channel of this SDK, VelvoNexSDK, made on first use.
 */
public class ChannelManager {
    private static ChannelManager mInstance;
    private Channel mChannel;

    private ChannelManager() {

    }

    public static ChannelManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChannelManager();
        }
        return mInstance;
    }

    public Channel getChannel() {
        if (mChannel == null) {
            mChannel = new VelvoNexSDK();
        }
        return mChannel;
    }
}
