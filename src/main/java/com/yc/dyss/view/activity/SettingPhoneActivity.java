/*
 * A plain TitleActivity screen with a fixed title, whose back button closes it.
 */
package com.yc.dyss.view.activity;

public class SettingPhoneActivity extends TitleActivity {
    public SettingPhoneActivity() {
        super("绑定手机号");
    }
}
