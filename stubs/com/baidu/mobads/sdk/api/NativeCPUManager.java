// Stand-in for Baidu Mobads NativeCPUManager: loads a page of the channel's generated feed at once
// (empty for a channel the SDK does not list); an item's landing page reports its events to the
// CPUAdListener.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import standin.AdBox;

public class NativeCPUManager {
    private final CPUAdListener listener;
    private int pageSize = 10;

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> list);

        void onAdError(String message, int code);

        void onLpCustomEventCallBack(HashMap<String, Object> eventData, DataPostBackListener callback);

        void onDisLikeAdClick(int position, String reason);

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();

        void onExitLp();
    }

    public interface DataPostBackListener {
    }

    public NativeCPUManager(Context context, String appId, CPUAdListener listener) {
        this.listener = listener;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    /**
     * Request settings and the timeout below are dropped in this stub, whereas the Baidu SDK
     * applies them to its content request.
     */
    public void setRequestParameter(CPUAdRequest request) {
    }

    public void setRequestTimeoutMillis(int millis) {
    }

    public void loadAd(int page, int channelId, boolean showAd) {
        AppActivity.Lp lp = new AppActivity.Lp() {
            @Override
            public void status(String act) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("act", act);
                listener.onLpCustomEventCallBack(data, null);
            }

            @Override
            public void exit() {
                listener.onExitLp();
            }
        };
        int first = (Math.max(page, 1) - 1) * pageSize + 1;
        boolean listed = java.util.Arrays.stream(CpuChannelListManager.CHANNELS).anyMatch(c -> c == channelId);
        AdBox.post(() -> listener.onAdLoaded(CpuItem.page(channelId, first, listed ? pageSize : 0, lp)));
    }
}
