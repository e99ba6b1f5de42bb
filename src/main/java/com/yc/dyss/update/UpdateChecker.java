/*
 * Starts two independent GET requests. The app config is fetched only while AppConfig.adConfig is
 * null. The profile is fetched only when a token is stored, and that token is copied into
 * AppConfig first so the request carries it. The caller's callback hears only about the profile
 * request, never about the config request.
 */
package com.yc.dyss.update;

import android.content.Context;
import android.util.ArrayMap;

import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.util.AppUtils;

// loads the ad config once, and refreshes the logged-in user's profile into AppConfig.userInfo
public class UpdateChecker {
    public static final String PROFILE_URL = "https://app.example/api/v2/user/profile";
    public static final String CONFIG_URL = "https://app.example/api/v2/app/config";
    private final Context context;
    private final RequestCallback callback;

    public UpdateChecker(Context context) {
        this(context, null);
    }

    public UpdateChecker(Context context, RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void update() {
        if (AppConfig.adConfig == null) {
            new HttpRequest(context, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    AppConfig.appKey = String.valueOf(data.get("app_key"));
                    // True only for "true" in any case; a missing or other value gives false.
                    AppConfig.adEnabled = Boolean.parseBoolean(String.valueOf(data.get("ad_enabled")));
                    // Storing the whole response makes adConfig non-null, so later update calls
                    // skip this request.
                    AppConfig.adConfig = data;
                }
            }, "GET").request(CONFIG_URL, null);
        }
        String token = LocalStore.getInstance(context).get("access_token");
        // With no stored token, no profile request is made and the caller's callback is never
        // called.
        if (AppUtils.isEmpty(token)) return;
        // Set before the request runs, because HttpRequest reads it to build the Authorization
        // header.
        AppConfig.accessToken = token;
        new HttpRequest(context, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AppConfig.userInfo = data;
                // Only set to true here; a failed profile request does not clear it.
                AppConfig.isLoggedIn = true;
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context ctx) {
                // Overriding without calling super means no toast is shown unless the caller's
                // callback shows one.
                if (callback != null) callback.onFailure(data, ctx);
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError();
            }
        }, "GET").request(PROFILE_URL, null);
    }
}
