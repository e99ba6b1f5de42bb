// Stand-in for AnyThink AdError: the error handed to failure callbacks.
package com.anythink.core.api;

public class AdError {
    public final String code, desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
