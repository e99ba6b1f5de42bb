// Stand-in for Baidu Mobads CpuChannelListManager: answers the app's content channels at once
// (video first, then recommended and entertainment).
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.AdBox;

public class CpuChannelListManager {
    static final int[] CHANNELS = {1057, 1022, 1001};
    private final CpuChannelListListener listener;

    public interface CpuChannelListListener {
        void onChannelListLoaded(List<CpuChannelResponse> list);

        void onChannelListError(String message, int code);
    }

    public CpuChannelListManager(Context context, CpuChannelListListener listener) {
        this.listener = listener;
    }

    /**
     * appId and subChannelId are ignored; the answer is always these three channel ids, and
     * onChannelListError is never called.
     */
    public void loadChannelList(String appId, String subChannelId) {
        AdBox.post(() -> {
            List<CpuChannelResponse> list = new ArrayList<>();
            for (int id : CHANNELS) list.add(new CpuChannelResponse(id));
            listener.onChannelListLoaded(list);
        });
    }
}
