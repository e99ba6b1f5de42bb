// Stand-in for Baidu Mobads CpuChannelResponse: one content channel.
package com.baidu.mobads.sdk.api;

public class CpuChannelResponse {
    private final int channelId;

    CpuChannelResponse(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }
}
