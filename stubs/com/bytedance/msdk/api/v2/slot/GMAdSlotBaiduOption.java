// Stand-in for GroMore GMAdSlotBaiduOption: Baidu settings of a slot; the stand-in keeps none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {
    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
