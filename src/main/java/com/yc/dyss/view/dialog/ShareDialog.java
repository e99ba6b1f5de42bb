/*
 * An activity with no screen of its own. onCreate builds a plain-text share intent holding the
 * invitation text and the user's uuid, opens the system chooser and finishes at once. Without
 * userInfo or a uuid, the code part of the text is empty.
 */
package com.yc.dyss.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yc.dyss.config.AppConfig;

// shares the invitation text through the system share sheet, then closes
public class ShareDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = AppConfig.userInfo == null || AppConfig.userInfo.get("uuid") == null ? ""
                : String.valueOf(AppConfig.userInfo.get("uuid"));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "¥ydqapp_" + code + " 复制本条消息打开多赚，走路就能领红包！");
        startActivity(Intent.createChooser(send, "分享给好友"));
        finish();
    }
}
