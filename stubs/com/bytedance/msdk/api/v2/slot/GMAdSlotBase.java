// Stand-in for GroMore GMAdSlotBase: the common type of the ad slot settings.
package com.bytedance.msdk.api.v2.slot;

public abstract class GMAdSlotBase {
}
