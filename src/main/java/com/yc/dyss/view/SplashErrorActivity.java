/*
 * Shows a startup error screen from which the user retries a signed bootstrap request. Either
 * button calls fetchBootstrap, which builds a query string of app, device and storage values, has
 * signRequest compute an HMAC-SHA1 signature over the key-sorted pairs, and posts both to the
 * bootstrap endpoint. On success the response fields are copied into static AppConfig settings and
 * MainActivity replaces this screen. On error or failure only the loading indicator is hidden, so
 * the screen stays up for another try. The back key exits the app unless ExitHelper consumes the
 * press.
 */
package com.yc.dyss.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Base64;

import com.bytedance.pangrowthsdk.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpCallback;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.util.ExitHelper;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SplashErrorActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_main_error);
    }

    @Override
    public void onBackPressed() {
        if (!ExitHelper.handleBackPress(this)) {
            exitApp();
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setStatusBarFullTransparent(true);
        // Both the btn and v2 views run the same retry.
        findViewById(R.id.btn).setOnClickListener(v -> {
            fetchBootstrap();
        });
        findViewById(R.id.v2).setOnClickListener(v -> {
            fetchBootstrap();
        });
    }


    private void fetchBootstrap() {
        AppUtils.showLoading(mContext);
        // The timestamp makes each retry's string, and so its signature, differ. This exact string
        // is both signed and sent, and the signature is appended only afterwards, so it is not
        // part of its own input.
        String arg = "platform=1&store=" + AppConfig.channel + "&version=" + AppUtils.getVersionName() + "&ssaid=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "&device=" + AppConfig.deviceId + "&timestamp=" + System.currentTimeMillis()
                + "&"
                + AppUtils.getDeviceParams(mContext) + "&cs=" + AppUtils.getDirSize(mContext.getCacheDir()) + "&ds=" + AppUtils.getDirSize(mContext.getFilesDir());
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onError() {
                AppUtils.hideLoading();
            }

            @Override
            public void onFailure(ArrayMap<String, Object> err, Context mcontext) {
                super.onFailure(err, mcontext);
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                AppUtils.hideLoading();
                // A missing key becomes the text "null": it reads as false for the flags, and as
                // 0 (the layout's size) for the font size.
                AppConfig.premiumTip = String.valueOf(map.get("premium_tip"));
                AppConfig.useSdk = Boolean.parseBoolean(String.valueOf(map.get("usesdk")));
                AppConfig.newsCustomRender = Boolean.parseBoolean(String.valueOf(map.get("news_custom_render")));
                AppConfig.zhuanCustomRender = Boolean.parseBoolean(String.valueOf(map.get("zhuan_custom_render")));
                AppConfig.storeName = String.valueOf(map.get("store"));
                AppConfig.fontSize = parseint(map.get("font_size"));
                AppConfig.zxAdv = Boolean.parseBoolean(String.valueOf(map.get("zx_adv")));
                AppConfig.zxzAdv = Boolean.parseBoolean(String.valueOf(map.get("zxz_adv")));
                // AppConfig is filled before MainActivity starts, and the zero transition after
                // finish() removes the switch animation.
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        }, "POST").request("https://app.example/api/v2/app/bootstrap", arg + "&signature=" + URLEncoder.encode(signRequest(arg)));
    }

    // Signs the key-sorted request parameters with HMAC-SHA1 and returns the Base64 result.
    private String signRequest(String param) {
        try {
            // A pair with no '=' is kept with an empty value. A pair with two '=' keeps only the
            // text between them, so 'a=b=c' stores b under a. A repeated key keeps its last value.
            String[] pairs = param.split("&");
            Map<String, String> sorted = new TreeMap<>(String::compareTo);
            for (String str : pairs) {
                String[] pair = str.split("=");
                if (pair.length > 1)
                    sorted.put(pair[0], pair[1]);
                else sorted.put(pair[0], "");
            }
            // Each entry adds a leading '&', so for keys cs, device and ds the signed text reads
            // 'post&app.example/api/v2/app/bootstrap&cs=...&device=...&ds=...', in
            // String.compareTo order.
            String value = "";
            for (String key : sorted.keySet()) {
                value += "&" + key + "=" + sorted.get(key);
            }
            Mac hmacSHA1 = Mac.getInstance("HmacSHA1");
            SecretKeySpec secretKeySpec = new SecretKeySpec("YOUR_SIGNING_KEY".getBytes(), "HmacSHA1");
            hmacSHA1.init(secretKeySpec);
            byte[] rawHmac = hmacSHA1.doFinal(("post&app.example/api/v2/app/bootstrap" + value).getBytes());

            // Base64.DEFAULT ends the output with a line break, which trim() removes before the
            // value is URL-encoded.
            return new String(Base64.encode(rawHmac, Base64.DEFAULT)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the signature parameter is sent empty.
            return "";
        }
    }
}
