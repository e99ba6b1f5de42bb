// Stand-in for GroMore GMPreloadRequestInfo: one slot template and the unit ids to preload with it.
package com.bytedance.msdk.api.v2;

import com.bytedance.msdk.api.v2.slot.GMAdSlotBase;

import java.util.List;

public class GMPreloadRequestInfo {
    public final GMAdSlotBase slot;
    public final List<String> unitIds;

    public GMPreloadRequestInfo(GMAdSlotBase slot, List<String> unitIds) {
        this.slot = slot;
        this.unitIds = unitIds;
    }
}
