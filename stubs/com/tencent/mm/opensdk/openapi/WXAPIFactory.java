// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). The real SDK hands a SendAuth.Req to the
// WeChat app, which signs the user in and answers through <app package>.wxapi.WXEntryActivity. Here this
// class plays the WeChat app: the answer carries the request's state and the code
// "wxcode_<openid>_<nonce>", where openid is a random id kept per install (the server reads it from the code).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.UUID;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandIn(context);
    }

    private static class StandIn implements IWXAPI {
        private final Context context;

        StandIn(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) return false;
            SharedPreferences prefs = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
            String openid = prefs.getString("openid", null);
            if (openid == null) {
                openid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("openid", openid).apply();
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .putExtra("wx_code", "wxcode_" + openid + "_" + Long.toHexString(new SecureRandom().nextLong()))
                    .putExtra("wx_state", ((SendAuth.Req) req).state)
                    .putExtra("wx_err", BaseResp.ErrCode.ERR_OK);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_code")) return false;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = intent.getStringExtra("wx_code");
            resp.state = intent.getStringExtra("wx_state");
            resp.errCode = intent.getIntExtra("wx_err", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
