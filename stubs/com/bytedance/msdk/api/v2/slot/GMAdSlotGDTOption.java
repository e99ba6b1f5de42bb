// Stand-in for GroMore GMAdSlotGDTOption: GDT settings of a slot; the stand-in keeps none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotGDTOption {
    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
