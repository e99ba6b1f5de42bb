// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): base of a request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
