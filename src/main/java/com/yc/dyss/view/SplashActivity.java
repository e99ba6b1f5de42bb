/*
 * Runs the app's launch sequence. The user first agrees to the privacy terms. A preferences
 * request then decides whether runtime permissions are asked, a device identifier is resolved, and
 * a splash ad is shown under timeouts. A signed bootstrap request finally opens the main screen or
 * an error screen. LocalStore flags record which one-time steps have happened, such as consent,
 * the first preferences action, first-run init and the shortcut, while server settings and the
 * device id go into static AppConfig fields. Several async callbacks can race, so the started,
 * jumped and resumed flags decide which call actually proceeds.
 */
package com.yc.dyss.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.splashad.api.ATSplashAd;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.hume.readapk.HumeSDK;
import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.bytedance.pangrowthsdk.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.custom.CustomApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * mContext, mActivity and setText are used here without being declared, so they are inherited;
 * onLoadContentView and onLoad are hooks overridden from BaseActivity.
 */
public class SplashActivity extends BaseActivity {

    /**
     * True while the activity is in the foreground; enterMain also sets it when called while
     * paused, so that the next onResume can finish the jump.
     */
    private boolean resumed;
    /**
     * Guards startSplash, which can be reached from the OnSupport callback, from the return-code
     * switch and from fallbackTimer.
     */
    private boolean started = false;
    /**
     * Three-second fallback that calls enterMain if no ad callback does; restarted when the ad
     * loads, cancelled when it shows, in enterMain and in onDestroy.
     */
    private CountDownTimer adTimeoutTimer;
    /**
     * Armed by initDeviceId while the identifier SDK may still call back; startSplash cancels it,
     * so whichever of callback and timer comes first proceeds.
     */
    private CountDownTimer fallbackTimer;
    private ATSplashAd atSplashAd;// ad对象
    /**
     * Created in loadSplashAd and destroyed in onDestroy.
     */
    private GMSplashAd splashAd;

    private boolean pendingAdShow;

    /**
     * Second half of the launch, reached only after the device id is resolved; it arms the ad
     * timeout before loading the ad so that a hanging load still ends in enterMain.
     */
    private void startSplash() {
        // Set before any work, so a later caller returns even while this call is still running.
        if (started) return;
        started = true;
        if (fallbackTimer != null) {
            fallbackTimer.cancel();
            fallbackTimer = null;
        }
        // Starts the update check; its outcome does not gate anything below.
        new UpdateChecker(mContext).update();

        //赋予权限
        if (AppUtils.isEmpty(LocalStore.getInstance(mContext).get("haspermission"))) {
            // First pass only: the flag is stored, then the application's initAfterPermission step
            // runs; later launches skip both.
            LocalStore.getInstance(mContext).put("haspermission", "1");
            ((CustomApplication) this.getApplicationContext()).initAfterPermission();
        }

        // Fire-and-forget; its result is only stored in AppConfig and nothing here waits for it.
        loadStepsEnv();
        // Total of 3000 ms; the 1000 ms tick does nothing. If no ad callback reaches enterMain by
        // then, the timer does.
        adTimeoutTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // enterMain starts activities and touches views, so it is posted to the UI thread.
                SplashActivity.this.runOnUiThread(() -> enterMain());
            }
        };
        adTimeoutTimer.start();

        loadSplashAd();
    }

    /**
     * Leaves the splash screen by sending the bootstrap request, then opens MainActivity on
     * success or SplashErrorActivity on error or failure.
     */
    private void enterMain() {
        // Cancelling here stops a pending timeout from calling back in after an ad callback
        // already did.
        if (adTimeoutTimer != null) {
            adTimeoutTimer.cancel();
            adTimeoutTimer = null;
        }
        // Trace: the user taps the ad and leaves, so onPause sets resumed false. A skip or dismiss
        // then calls this method, which only sets resumed true and returns. When the user comes
        // back, onResume sees resumed true and calls enterMain again, which now passes.
        if (!resumed) {
            resumed = true;
            return;
        }

        // Dismiss, skip, show failure, load failure, load timeout and both timers can all call
        // this method; only the first caller sends the bootstrap request.
        if (jumped) return;
        jumped = true;
        // Values are appended without URL encoding; a null ANDROID_ID becomes the text "null"
        // through string concatenation.
        String para = "platform=1&store=" + AppConfig.channel + "&version=" + AppUtils.getVersionName() + "&ssaid=" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + "&device=" + AppConfig.deviceId + "&timestamp=" + System.currentTimeMillis() + "&" + AppUtils.getDeviceParams(this.mContext);
        // Sizes of the cache and files directories are sent along with the device parameters.
        String cs = AppUtils.getDirSize(mContext.getCacheDir());
        String ds = AppUtils.getDirSize(mContext.getFilesDir());
        para += "&cs=" + cs + "&ds=" + ds;

        // The device id is kept under the "imei" key only when it is non-empty.
        if (!AppUtils.isEmpty(AppConfig.deviceId))
            LocalStore.getInstance(this.mContext).put("imei", AppConfig.deviceId);

        // POST request; onError and onFailure both end on the error screen and finish this
        // activity.
        HttpRequest request = new HttpRequest(mContext, new RequestCallback() {
            @Override
            public void onError() {
                startActivity(new Intent(mContext, SplashErrorActivity.class));
                SplashActivity.this.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onFailure(ArrayMap<String, Object> maps, Context context) {
                startActivity(new Intent(mContext, SplashErrorActivity.class));
                SplashActivity.this.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> maps) {
                // String.valueOf turns a missing key into "null", and parseBoolean("null") is
                // false, so absent flags read as false and premiumTip becomes the text "null".
                AppConfig.premiumTip = String.valueOf(maps.get("premium_tip"));
                // Set to false whatever the response holds.
                AppConfig.hasPremium = false;
                AppConfig.useSdk = Boolean.parseBoolean(String.valueOf(maps.get("usesdk")));
                AppConfig.newsCustomRender = Boolean.parseBoolean(String.valueOf(maps.get("news_custom_render")));
                AppConfig.zhuanCustomRender = Boolean.parseBoolean(String.valueOf(maps.get("zhuan_custom_render")));
                AppConfig.storeName = String.valueOf(maps.get("store"));
                AppConfig.fontSize = parseint(maps.get("font_size"));
                AppConfig.zxAdv = Boolean.parseBoolean(String.valueOf(maps.get("zx_adv")));
                AppConfig.zxzAdv = Boolean.parseBoolean(String.valueOf(maps.get("zxz_adv")));

                // finish keeps the back key from returning here, and overridePendingTransition(0,
                // 0) removes the switch animation.
                startActivity(new Intent(mContext, MainActivity.class));
                SplashActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        }, "POST");
        // The signature is computed over the unencoded para, and only the signature itself is
        // URL-encoded before it is appended.
        String sign = signRequest(para);
        request.request("https://app.example/api/v2/app/bootstrap", para + "&signature=" + URLEncoder.encode(sign));
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_splash);
    }

    /**
     * One-shot guard for enterMain.
     */
    private boolean jumped = false;

    @Override
    protected void onLoad(Bundle state) {
        // The channel is resolved only while it is still "unknown": it first takes the default,
        // and the SDK-reported channel replaces the default if non-empty.
        if (AppConfig.channel.equals("unknown")) {
            AppConfig.channel = AppConfig.defaultChannel;
            String ch = HumeSDK.getChannel(this);
            if (!AppUtils.isEmpty(ch)) {
                AppConfig.channel = ch;
            }
        }
        ImageView itemImageView = (ImageView) findViewById(R.id.item_img);
        itemImageView.setImageResource(R.drawable.gdt_download_app_logo4);
        // Called on every launch; createShortcut itself checks a stored flag and acts once.
        createShortcut();
        // A non-empty "hasshowxieyi" means consent was given earlier, so the privacy dialog is
        // skipped.
        if (!AppUtils.isEmpty(LocalStore.getInstance(mContext).get("hasshowxieyi"))) {
            fetchPreferences();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * SDK_INT > P means API 29 or later, where activity recognition is a runtime permission, so 4
     * permissions are asked there and 3 on older systems.
     */
    private void requestRequiredPermissions() {
        String[] pList;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            pList = new String[4];
            pList[0] = Manifest.permission.READ_PHONE_STATE;
            pList[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            pList[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            pList[3] = Manifest.permission.ACTIVITY_RECOGNITION;
        } else {
            pList = new String[3];
            pList[0] = Manifest.permission.READ_PHONE_STATE;
            pList[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            pList[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        this.requestPermissionsWithHint(pList);
    }
    /**
     * Rebuilt on every requestPermissionsWithHint call, so it only holds the permissions missing
     * at that moment.
     */
    private List<String> deniedPermissions = new ArrayList<>();

    /**
     * Checks each permission and builds one hint line per missing kind, joined with <br/>. It then
     * either goes straight to initDeviceId or shows the hint overlay and asks the system for the
     * missing permissions.
     */
    public void requestPermissionsWithHint(String[] permissions) {
        boolean allPermissionsGranted = true;

        //没有权限--申请
        deniedPermissions.clear();
        String por = "";
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;

                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Both storage permissions share one line: with READ and WRITE both missing,
                    // the second one finds "存储空间" already in the text and adds nothing.
                    if (!por.contains("存储空间")) {
                        por = por + ((strempty(por)) ? "" : "<br/>") + "存储空间：缓存数据，降低流量消耗";
                    }
                } else if (permissions[i].equals(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    if (!por.contains("健身运动")) {
                        por = por + ((strempty(por)) ? "" : "<br/>") + "健身运动：记录步数，步数换红包";
                    }
                } else {
                    // Every other permission adds the phone line with no duplicate check; in the
                    // lists built here only READ_PHONE_STATE reaches this branch.
                    por = por + ((strempty(por)) ? "" : "<br/>") + "手机/电话权限：校验IMEI码，保障账号安全";
                }
                deniedPermissions.add(permissions[i]);
            }
        }

        // When nothing is missing, no overlay or system prompt appears.
        if (allPermissionsGranted) {
            initDeviceId();
        } else {
            //声明权限-
            this.setText(R.id.por, por);
            // The overlay stays visible until the ad loads, when loadSplashAd hides it.
            this.findViewById(R.id.permissionWindow).setVisibility(View.VISIBLE);
            String[] ps = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            // Request code 1 is what onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, ps, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permissions array here holds only the ones that were missing, because only those
        // were requested.
        if (requestCode == 1) {
            boolean allPermissionsGranted = true;
            boolean canAskAgain = false;
            try {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allPermissionsGranted = false;
                        // canAskAgain becomes true if any denied permission still allows another
                        // system prompt; it stays false when every denied one is blocked from
                        // further prompts.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            canAskAgain = true;
                        }
                    }
                }
                if (allPermissionsGranted) {
                    initDeviceId();
                } else {
                    showPermissionRationale(permissions, canAskAgain);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog that lists the still-missing permissions. "Open" asks again when the system allows it
     * and otherwise opens the app's settings page; "Cancel" carries on with whatever was granted.
     */
    private void showPermissionRationale(String[] permissions, boolean canAskAgain) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // The window content is replaced after show(), since the dialog lays out its own default
        // view when first shown.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_request_permission);

        // A row is made visible only if its permission was in the request and is still not granted
        // at this moment.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    window.findViewById(R.id.phone).setVisibility(View.VISIBLE);
            }

            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    window.findViewById(R.id.storage).setVisibility(View.VISIBLE);
            }
            if (permissions[i].equals(Manifest.permission.ACTIVITY_RECOGNITION)) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED)
                    window.findViewById(R.id.step).setVisibility(View.VISIBLE);
            }
        }

        window.findViewById(R.id.open).setOnClickListener(view -> {
            if (canAskAgain) {
                requestPermissionsWithHint(permissions);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri url = Uri.fromParts("package", getPackageName(), null);
                intent.setData(url);
                // Request code 0 makes onActivityResult rerun fetchPreferences on return, which
                // again decides whether to ask for permissions.
                startActivityForResult(intent, 0);
            }
            dialog.dismiss();
        });
        // 设置对话框消失事件

        window.findViewById(R.id.txtCancel).setOnClickListener(view -> {
            // Declining still moves on to initDeviceId, which falls back to ANDROID_ID where
            // needed.
            dialog.dismiss();
            initDeviceId();
        });
        // Not cancelable, so only the two buttons close it and the flow always continues through
        // one of them.
        dialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings-page return (code 0) restarts the preferences step.
        switch (requestCode) {
            case 0:
                fetchPreferences();
                break;
        }

    }

    /**
     * Asks the server whether permissions should be requested, then routes to
     * requestRequiredPermissions or initDeviceId; every callback of the request leads to one of
     * the two.
     */
    private void fetchPreferences() {
        AppConfig.accessToken = LocalStore.getInstance(mContext).get("access_token");
        // Without a stored access token, a referrer code found with a fixed prefix is saved as
        // "invit" after 1 s, but only if no code was saved before.
        if (AppUtils.isEmpty(AppConfig.accessToken)) {
            new Handler().postDelayed(() -> {
                String prefix = "¥ydqapp_";
                String refId = AppUtils.getReferrerCode(SplashActivity.this.mContext, prefix);
                String localId = LocalStore.getInstance(SplashActivity.this.mContext).get("invit");
                if (!AppUtils.isEmpty(refId) && AppUtils.isEmpty(localId)) {
                    LocalStore.getInstance(SplashActivity.this.mContext).put("invit", refId);
                }
            }, 1000);
        }
        //允许
        int action = 2;
        // action is 1 on the first call ever and 2 afterwards; the flag is stored before the
        // request, so a failed first request still counts as the first.
        if (AppUtils.isEmpty(LocalStore.getInstance(mContext).get("hassetpermissions"))) {
            LocalStore.getInstance(mContext).put("hassetpermissions", "1");
            action = 1;
        }
        HttpRequest request = new HttpRequest(mContext, new RequestCallback() {
            @Override
            public void onError() {

                // Network errors fall back to asking for permissions.
                requestRequiredPermissions();
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context mContext) {

                requestRequiredPermissions();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {

                // A missing or non-"true" value skips the permission prompt and goes to
                // initDeviceId.
                boolean showAccess = Boolean.parseBoolean(tostring(data.get("showAccess")));

                if (showAccess) {
                    requestRequiredPermissions();
                } else {
                    initDeviceId();
                }
            }
        }, "GET");

        request.request("https://app.example/api/v2/app/preferences?action=" + action, null);
    }

    /**
     * Consent dialog: agreeing records consent and continues to fetchPreferences, while cancelling
     * opens the exit confirmation.
     */
    private void showPrivacyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();

        dialog.show();
        window.setContentView(R.layout.dialog_privacy);

        dialog.setCancelable(false);
        // A transparent highlight hides the press background when the linked spans are tapped.
        TextView con1 = (TextView) window.findViewById(R.id.conent2);
        con1.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableString xieyi = new SpannableString("请您在使用本软件前充分阅读《用户协议》和《隐私政策》各条款，了解我们对您个人信息的处理规则及申请权限的目的。点击“同意”按钮代表您已同意前述协议及本指引。\n在您使用软件服务的过程中，我们会申请\n1.手机/电话权限：校验IMEI码，保障账号安全\n2.存储空间：缓存数据，降低流量消耗\n3.健身运动：记录步数，步数换红包\n上述权限均不会默认或强制开启收集信息。");

        // Offsets count characters in the text above: 13 to 19 (end exclusive) covers 《用户协议》 and
        // 20 to 26 covers 《隐私政策》; they must change if the text does.
        xieyi.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xieyi.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 20, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each clickable span opens WebActivity with a title and a page address as extras;
        // updateDrawState keeps the color and drops the default underline.
        xieyi.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(Color.parseColor("#4660F5"));
                paint.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("title", "用户协议");
                i.putExtra("ref", "https://app.example/license");
                startActivity(i);
            }
        }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xieyi.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(Color.parseColor("#4660F5"));
                paint.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("title", "隐私政策");
                i.putExtra("ref", "https://app.example/privacy");
                startActivity(i);
            }
        }, 20, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        con1.setText(xieyi);

        //movementmethod不设置将导致spannablestring点击事件不响应
        con1.setMovementMethod(LinkMovementMethod.getInstance());

        // Cancelling opens the exit confirmation, which can reopen this dialog.
        window.findViewById(R.id.txtCancel).setOnClickListener(view -> {
            showExitDialog();
            dialog.dismiss();
        });

        window.findViewById(R.id.ok).setOnClickListener(view -> {
            // Consent is stored before the application's initAfterAgreement and fetchPreferences,
            // so later launches skip this dialog.
            LocalStore.getInstance(mContext).put("hasshowxieyi", "1");
            ((CustomApplication) this.getApplicationContext()).initAfterAgreement();
            dialog.dismiss();
            fetchPreferences();
        });
    }

    /**
     * Confirms leaving: one button ends the process, the other returns to the privacy dialog, so
     * the user loops until they agree or exit.
     */
    private void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();

        dialog.show();
        window.setContentView(R.layout.dialog_exit);

        dialog.setCancelable(false);
        window.findViewById(R.id.txtCancel).setOnClickListener(view -> {
            dialog.dismiss();
            // System.exit(0) ends the whole process, not only this activity.
            System.exit(0);
        });

        window.findViewById(R.id.ok).setOnClickListener(view -> {
            showPrivacyDialog();
            dialog.dismiss();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as backgrounded so that enterMain defers leaving.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both timers are cancelled so that neither fires startSplash or enterMain on a destroyed
        // activity.
        if (fallbackTimer != null) {
            fallbackTimer.cancel();
            fallbackTimer = null;
        }
        if (adTimeoutTimer != null) {
            adTimeoutTimer.cancel();
            adTimeoutTimer = null;
        }
        if (atSplashAd != null) {
            atSplashAd.setAdListener(null);
            atSplashAd.setAdDownloadListener(null);
            atSplashAd.setAdSourceStatusListener(null);
        }
        if (splashAd != null) {
            // Releases the mediation ad created in loadSplashAd.
            splashAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume resumed is false, so nothing runs; it is only true here after
        // enterMain was called while paused (see enterMain).
        if (resumed) {
            enterMain();
        }
        resumed = true;

        if (pendingAdShow) {
            pendingAdShow = false;
            if (atSplashAd.isAdReady()) {
                atSplashAd.show(this, findViewById(R.id.splash_ad_container));
            }
        }
    }

    /**
     * Resolves AppConfig.deviceId, then calls startSplash. On API 29 and later it uses the cached
     * or SDK-provided OAID and falls back to ANDROID_ID; on older systems it uses the IMEI when
     * READ_PHONE_STATE is granted, else ANDROID_ID.
     */
    @SuppressLint("MissingPermission")
    public void initDeviceId() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // The cached value gives a usable id at once, before the identifier SDK answers.
            String oid = LocalStore.getInstance(mContext).get("oaid");
            if (!AppUtils.isEmpty(oid)) {
                // "-1" is stored by the callback below when the SDK returned no id, so ANDROID_ID
                // is used directly on later launches.
                if (oid.equals("-1")) {
                    AppConfig.deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    AppConfig.deviceId = oid;
                    AppConfig.oaidValue = oid;
                }
            } else {
                AppConfig.deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            int errno = -1;
            try {
                // InitSdk returns a status code; the listener may run later on another thread,
                // which is why it hops to the UI thread.
                errno = MdidSdkHelper.InitSdk(mContext, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        // With a null supplier, the id chosen above is kept.
                        if (supplier != null) {
                            String oaid = supplier.getOAID();
                            AppConfig.deviceId = oaid;
                            AppConfig.oaidValue = oaid;
                            LocalStore.getInstance(mContext).put("oaid", oaid);
                        }
                        // An empty OAID is cached as "-1" and replaced with ANDROID_ID.
                        if (AppUtils.isEmpty(AppConfig.deviceId)) {
                            LocalStore.getInstance(mContext).put("oaid", "-1");
                            AppConfig.deviceId = Settings.Secure.getString(SplashActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                        runOnUiThread(() -> {
                            startSplash();
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 这些返回码不会再回调 OnSupport，直接继续
            switch (errno) {
                case 1008611:
                case 1008612:
                case 1008613:
                case 1008615:
                    runOnUiThread(() -> {
                        startSplash();
                    });
                    break;
                // Every other code, including the -1 left when InitSdk throws, arms a 3 s timer in
                // case OnSupport never arrives; startSplash runs once whichever comes first.
                default:
                    fallbackTimer = new CountDownTimer(3000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(() -> startSplash());
                        }
                    };
                    fallbackTimer.start();
                    break;
            }

        } else {
            // Below API 29 there is no SDK call, so startSplash runs right away.
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                AppConfig.deviceId = tm.getDeviceId();
            }
            if (AppUtils.isEmpty(AppConfig.deviceId)) {
                AppConfig.deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            runOnUiThread(() -> {
                startSplash();
            });
        }
    }

    /**
     * Only success is handled: the response map is stored whole in AppConfig.
     */
    public void loadStepsEnv() {
        HttpRequest request = new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AppConfig.stepRedEnvData = data;
            }
        }, "GET");
        request.request("https://app.example/api/v2/steps/redenv", null);
    }

    /**
     * Loads a full-screen splash ad. Every ending (load timeout, load failure, show failure, skip,
     * dismiss) calls enterMain, and click and show events are reported to the server.
     */
    private void loadSplashAd() {
        splashAd = new GMSplashAd(this, "YOUR_SPLASH_AD_UNIT_ID");//广告位id
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                // Both values are empty when getShowEcpm is null.
                String ecpm = splashAd.getShowEcpm() != null ? splashAd.getShowEcpm().getPreEcpm() : "";
                String platformName = splashAd.getShowEcpm() != null ? splashAd.getShowEcpm().getAdnName() : "";
                HttpRequest request = new HttpRequest(mContext, null, "GET");
                request.request("https://app.example/api/v2/ads/action/clicked?class=10003&channel=" + AppConfig.adChannel + "&type=13&ecpm=" + ecpm + "&tid=0&platformname=" + platformName, null);
            }

            @Override
            public void onAdDismiss() {
                enterMain();
            }

            @Override
            public void onAdShow() {
                // Once the ad is on screen, the timeout is dropped so that the ad's own skip or
                // dismiss decides when to leave.
                if (adTimeoutTimer != null) {
                    adTimeoutTimer.cancel();
                    adTimeoutTimer = null;
                }
                String ecpm = splashAd.getShowEcpm() != null ? splashAd.getShowEcpm().getPreEcpm() : "";
                String platformName = splashAd.getShowEcpm() != null ? splashAd.getShowEcpm().getAdnName() : "";
                HttpRequest request = new HttpRequest(mContext, null, "GET");
                request.request("https://app.example/api/v2/ads/action/showed?class=10003&channel=" + AppConfig.adChannel + "&type=13&ecpm=" + ecpm + "&tid=0&platformname=" + platformName, null);
                // The binding flag is consumed once and replaced by "adnName|ecpm|millis", both
                // empty when getShowEcpm is null.
                try {
                    if (!AppUtils.isEmpty(LocalStore.getInstance(mContext).get("BaiduCustomerSplashBindding"))) {
                        LocalStore.getInstance(mContext).delete("BaiduCustomerSplashBindding");
                        LocalStore.getInstance(mContext).put("BaiduCustomerSplash", platformName + "|" + ecpm + "|" + System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdShowFail(@NonNull AdError adError) {
                enterMain();
            }

            @Override
            public void onAdSkip() {
                enterMain();
            }
        });
        //设置广告参数
        GMAdSlotSplash gMAdSlotAppOpen = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this))
                .build();
        PangleNetworkRequestInfo gmNetworkRequestInfo = new PangleNetworkRequestInfo("YOUR_PANGLE_APP_ID", "YOUR_PANGLE_CODE_ID");
        // The load may call back after the 3 s timer has already fired; the jumped guard in
        // enterMain makes the later call return.
        splashAd.loadAd(gMAdSlotAppOpen, gmNetworkRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onAdLoadTimeout() {
                enterMain();
            }

            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                enterMain();
            }

            @Override
            public void onSplashAdLoadSuccess() {
                // A successful load restarts the timeout, giving the ad a fresh 3 s to report
                // onAdShow before enterMain runs anyway.
                if (adTimeoutTimer != null) {
                    adTimeoutTimer.cancel();
                    adTimeoutTimer = null;
                }

                adTimeoutTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        SplashActivity.this.runOnUiThread(() -> enterMain());
                    }
                };
                adTimeoutTimer.start();

                // The permission overlay is hidden and the container emptied so that the ad fills
                // the screen.
                findViewById(R.id.permissionWindow).setVisibility(View.GONE);
                RelativeLayout container = findViewById(R.id.splash_ad_container);
                container.removeAllViews();
                splashAd.showAd(container);
            }
        });
    }

    // 每个需要签名的请求

    private String signRequest(String arg) {
        // Returns an empty string when anything in the signing throws.
        String s = "";
        try {
            // A pair is cut at every "=", and only the part between the first and second "=" is
            // kept as its value.
            String[] pairs = arg.split("&");
            // Keys are sorted in natural string order, and a repeated key keeps its last value.
            Map<String, String> smap = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.compareTo(b);
                }
            });

            for (int i = 0; i < pairs.length; i++) {

                String[] pair = pairs[i].split("=");
                // "ssaid=".split("=") gives one element, since trailing empty strings are dropped,
                // so empty values land here and are signed as "ssaid=".
                if (pair.length > 1) {
                    smap.put(pair[0], pair[1]);
                } else {
                    smap.put(pair[0], "");
                }
            }

            String params = "";
            Set<String> keys = smap.keySet();
            Iterator<String> key = keys.iterator();
            String k;
            while (key.hasNext()) {
                k = key.next();
                // Each pair is prefixed with "&": for "b=2&a=1&c" the result is "&a=1&b=2&c=".
                params += "&" + k + "=" + smap.get(k);
            }
            Mac sha1Mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec signingKey = new SecretKeySpec("YOUR_SIGNING_KEY".getBytes(), "HmacSHA1");
            sha1Mac.init(signingKey);
            // The sorted pairs follow a fixed method-and-path prefix; the server must build the
            // same text to check the signature.
            String source = "post&app.example/api/v2/app/bootstrap" + params;
            byte[] rawHmac = sha1Mac.doFinal(source.getBytes());
            // HMAC-SHA1 gives 20 bytes, which Base64 encodes as 28 characters; the DEFAULT flag
            // adds a trailing newline, which trim removes.
            s = new String(android.util.Base64.encode(rawHmac, android.util.Base64.DEFAULT));
            s = s.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {


    }

    /**
     * 在app的应用列表中创建快捷方式
     */
    private void createShortcut() {
        try {
            // The "addShortcut" flag limits the broadcast to once per install.
            if (AppUtils.isEmpty(LocalStore.getInstance(this).get("addShortcut"))) {
                // The shortcut is requested through the launcher's install broadcast; "duplicate"
                // false asks the launcher not to add a second copy.
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));//快捷方式名称
                shortcut.putExtra("duplicate", false);//不允许重复创建
                Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);//启动的activity
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));//快捷方式的图标
                sendBroadcast(shortcut);
                // The flag is stored right after sending, whether or not the launcher acted on the
                // broadcast.
                LocalStore.getInstance(this).put("addShortcut", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
