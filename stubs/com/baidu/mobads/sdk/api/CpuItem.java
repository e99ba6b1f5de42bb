// Part of the Baidu Mobads content stand-in: item n of a channel's feed, generated from the channel
// id and the item number (every 5th a video, every 3rd with three pictures, every 7th text only).
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CpuItem implements IBasicCPUData {
    final String title, url;
    private final int channel, n;
    private final AppActivity.Lp lp;

    CpuItem(int channel, int n, AppActivity.Lp lp) {
        this.channel = channel;
        this.n = n;
        this.lp = lp;
        title = "资讯 " + channel + " 第" + n + "条";
        url = "https://cpu.baidu.example/" + channel + "/" + n;
    }

    /** Items first..first+count-1 of a channel. */
    static List<IBasicCPUData> page(int channel, int first, int count, AppActivity.Lp lp) {
        List<IBasicCPUData> list = new ArrayList<>();
        for (int n = first; n < first + count; n++) list.add(new CpuItem(channel, n, lp));
        return list;
    }

    @Override
    public String getType() {
        return n % 5 == 0 ? "video" : "news";
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAuthor() {
        return "频道" + channel;
    }

    private List<String> pictures(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) list.add(url + "/" + i + ".jpg");
        return list;
    }

    @Override
    public List<String> getImageUrls() {
        return (n % 3 == 0 || n % 7 == 0) && n % 5 != 0 ? Collections.emptyList() : pictures(1);
    }

    @Override
    public List<String> getSmallImageUrls() {
        return n % 3 == 0 && n % 5 != 0 ? pictures(3) : Collections.emptyList();
    }

    @Override
    public String getVUrl() {
        return n % 5 == 0 ? url + ".mp4" : "";
    }

    @Override
    public void onImpression(View view) {
    }

    @Override
    public void handleClick(View view) {
        AppActivity.open(view.getContext(), this, lp);
    }
}
