/*
 * Sends the typed phone number and the stored "invit" value to the phone-login endpoint. On
 * success the answer is saved as the login through WXEntryActivity.saveLogin, and the screen
 * closes with RESULT_OK so the caller can react. Any other click closes the screen without a
 * result.
 */
package com.yc.dyss.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.yc.dyss.R;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.wxapi.WXEntryActivity;

/**
 * Logs in with a phone number and closes with RESULT_OK.
 */
public class PhoneLoginActivity extends TitleActivity {
    public PhoneLoginActivity() {
        super("手机号登录");
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_phone_login);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // The back button is already wired by super.onLoad, so clicks on both buttons arrive in
        // onClick below.
        setOnClickListener(new int[]{R.id.login});
    }

    @Override
    public void onClick(View v) {
        // Any id other than the login button, which in practice is the back button, just closes
        // the screen.
        if (v.getId() != R.id.login) {
            finish();
            return;
        }
        // Trimmed so that spaces around the number are not sent.
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        new HttpRequest(mContext, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                WXEntryActivity.saveLogin(mContext, data);
                // RESULT_OK with an empty Intent tells the caller that the login was saved before
                // this screen goes away.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }).request("https://app.example/api/v2/user/login/phone", "phone=" + phone + "&invit=" + LocalStore.getInstance(this).get("invit"));
    }
}
