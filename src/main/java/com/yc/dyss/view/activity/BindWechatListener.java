/*
 * When the user confirms and WeChat is installed, starts a WeChat userinfo authorisation request
 * for binding, and marks the withdraw screen as waiting for it.
 */
package com.yc.dyss.view.activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.dialog.ConfirmListener;

import java.security.SecureRandom;

// "去绑定" in the withdraw prompt: the same WeChat authorisation as the bind row
public class BindWechatListener extends ConfirmListener {
    private final TiXianActivity activity;

    public BindWechatListener(TiXianActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (AppUtils.checkWxInstalled(activity.mContext, false, "绑定失败，请先安装微信")) {
            // The flag on the withdraw screen is set before the request is sent.
            activity.awaitingWechatBind = true;
            AppUtils.showLoading(activity.mContext);
            // nextInt(899999999) + 100000000 gives a nine-digit number from 100000000 to
            // 999999998. It is kept in AppConfig.wechatState and sent as the request state.
            AppConfig.wechatState = "ydqapp_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = AppConfig.wechatState;
            AppUtils.getWxApi(activity.mContext).sendReq(req);
        }
    }
}
