/*
 * Login screen that lets the user start WeChat authorization only after agreeing to the user
 * agreement and privacy policy. The agreed flag starts from AppConfig.agreedPolicy and is flipped
 * by the checkbox image. A WeChat tap without agreement opens a dialog whose OK sets the flag and
 * taps the WeChat button again. The WeChat path checks that WeChat is installed, shows loading,
 * logs an analytics event and sends a SendAuth request with a random state. Completion is checked
 * in onResume through AppConfig.loginSuccess, and the other-login dialog can open phone login or
 * close this screen with RESULT_OK.
 */
package com.yc.dyss.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangrowthsdk.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.activity.PhoneLoginActivity;
import com.yc.dyss.view.dialog.ConfirmListener;
import com.yc.dyss.view.dialog.StartupDialog;

import java.security.SecureRandom;

public class WxLoginActivity extends BaseActivity {
    /**
     * Overwritten from AppConfig.agreedPolicy in onLoad, so this true holds only before that.
     */
    private boolean agreed = true;

    private void showAgreementDialog() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            Window window = dialog.getWindow();
            // The layout is set after show(), because showing the AlertDialog installs its own
            // content, which would replace a layout set earlier.
            dialog.show();
            window.setContentView(R.layout.startup_agree);
            window.findViewById(R.id.ok).setOnClickListener(v -> {
                agreed = true;
                ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.agree);
                findViewById(R.id.wx_login).performClick();
                dialog.dismiss();
            });
            window.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
            TextView tv = (TextView) window.findViewById(R.id.tips);
            // A transparent highlight stops a tapped link from painting a background.
            tv.setHighlightColor(getResources().getColor(android.R.color.transparent));

            SpannableString span = new SpannableString("已阅读并同意《用户协议》以及《隐私政策》，我们将严格保护你的个人信息安全。");
            // Offsets are UTF-16 indices with an exclusive end: 6 to 12 covers 《用户协议》 and 14 to 20
            // covers 《隐私政策》, brackets included.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan click0 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("ref", "https://app.example/license");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan click1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("ref", "https://app.example/privacy");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false);
                }
            };
            // The clickable spans reuse the colored ranges. Their updateDrawState also sets the
            // color and drops the default underline.
            span.setSpan(click0, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(click1, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // Any failure is only logged, and the dialog may stay partly set up.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xieyi:
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("ref", "https://app.example/license");
                startActivity(intent);
                break;
            case R.id.yinsi:
                Intent intent0 = new Intent(mContext, WebActivity.class);
                intent0.putExtra("title", "隐私政策");
                intent0.putExtra("ref", "https://app.example/privacy");
                startActivity(intent0);
                break;
            case R.id.imageView:
                agreed = !agreed;
                ((ImageView) v).setImageResource(agreed ? R.drawable.agree : R.drawable.disagree);
                break;
            case R.id.wx_login:
                if (!agreed) {
                    showAgreementDialog();
                    return;
                }
                // When the install check fails, the flow returns before the loading indicator
                // appears.
                if (!AppUtils.checkWxInstalled(mContext, false, "登陆失败，请先安装微信")) {
                    return;
                }
                // The indicator stays up while WeChat is open and is hidden again in onResume.
                AppUtils.showLoading(mContext);
                MobclickAgent.onEvent(mContext, "wx_login");
                // Random state value that WeChat returns with the auth response.
                String state = (AppConfig.wxLoginState = "ydqapp_login_" + (100000000 + new SecureRandom().nextInt(899999999)));
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = state;
                AppUtils.getWxApi(mContext).sendReq(req);
                break;
            case R.id.other_login:
                new StartupDialog(mContext, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(mContext, PhoneLoginActivity.class));
                    }

                    @Override
                    public void onSuccess() {
                        // updateuser runs before RESULT_OK is set and the screen closes.
                        updateuser();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }).show();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_login);
        setStatusBarFullTransparent(true);
        TextView statusBarSpace = (TextView) findViewById(R.id.status_bar_space);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
        // The spacer is sized to getStatusBarHeight() right after the bar is made fully
        // transparent, so the content starts below that strip.
        lp.height = getStatusBarHeight();
        statusBarSpace.setLayoutParams(lp);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        agreed = AppConfig.agreedPolicy;
        ((ImageView) findViewById(R.id.imageView)).setImageResource(agreed ? R.drawable.agree : R.drawable.disagree);
        new StartupDialog(mContext, null).prepare();
        setOnClickListener(new int[]{R.id.back, R.id.imageView, R.id.xieyi, R.id.yinsi, R.id.wx_login, R.id.other_login});
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.hideLoading();
        // If AppConfig.loginSuccess is already true on return to this screen, it closes with
        // RESULT_OK. Otherwise only the loading indicator from the WeChat step is dropped.
        if (AppConfig.loginSuccess) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
