// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): base of an answer from the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
