/*
 * Receives the WeChat SDK's callback intent and turns a successful sign-in answer into a login or
 * bind request, choosing between them by the state string. onCreate hands the intent to the SDK,
 * which calls back onResp. saveLogin stores the token in AppConfig and LocalStore, then refreshes
 * the profile. The activity finishes whether the server answers with success, a failure or a
 * network error.
 */
package com.yc.dyss.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.util.AppUtils;

/**
 * Takes WeChat's sign-in answer: the code is exchanged for a login (state of WxLoginActivity) or
 * binds WeChat to the account (state of TiXianActivity); closes when the server has answered.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getWxApi(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an OK SendAuth answer is kept; any other response type or error code leaves auth
        // null.
        SendAuth.Resp auth = resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK ? (SendAuth.Resp) resp : null;
        boolean login = auth != null && AppConfig.wxLoginState.equals(auth.state);
        // No auth, or a state matching neither stored value, ends the activity without a request.
        // For example, a cancelled sign-in has a non-OK errCode and finishes at once.
        if (!login && (auth == null || !AppConfig.wechatState.equals(auth.state))) {
            finish();
            return;
        }
        new HttpRequest(getApplicationContext(), new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (login) saveLogin(getApplicationContext(), data);
                finish();
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                finish();
            }

            @Override
            public void onError() {
                finish();
            }
        }).request("https://app.example/api/v2/user/" + (login ? "login" : "bind") + "/wechat", "code=" + auth.code + "&invit=" + LocalStore.getInstance(this).get("invit"));
    }

    // a login answer (WeChat or phone): keeps its token, marks the user logged in, refreshes the profile
    public static void saveLogin(Context context, ArrayMap<String, Object> data) {
        AppConfig.accessToken = String.valueOf(data.get("access_token"));
        LocalStore.getInstance(context).put("access_token", AppConfig.accessToken);
        AppConfig.isLoggedIn = AppConfig.loginSuccess = true;
        // Runs only after the token is saved, so the refresh starts from the new session.
        new UpdateChecker(context).update();
    }
}
