/*
 * A dialog whose layout is built once by prepare(), which show() calls, so it can also be prepared
 * early. The phone button only calls onConfirm and leaves the dialog open. When the dialog regains
 * focus while showing and AppConfig.isLoggedIn is true, it closes itself and calls onSuccess.
 */
package com.yc.dyss.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.Window;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;

// "other login" chooser: phone login leads to onConfirm; a login done meanwhile to onSuccess
public class StartupDialog extends Dialog {
    private final ConfirmListener listener;
    private boolean prepared;

    public StartupDialog(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    public void prepare() {
        // requestWindowFeature must run before setContentView and only once, so the flag stops a
        // second call from reaching it.
        if (prepared) return;
        prepared = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_startup);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.startup_phone).setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
        });
        findViewById(R.id.startup_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        prepare();
        super.show();
    }

    // back from the phone login screen
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns when a screen opened over the dialog closes. The isShowing check ignores
        // focus changes that come after the dialog was dismissed.
        if (hasFocus && isShowing() && AppConfig.isLoggedIn) {
            dismiss();
            if (listener != null) listener.onSuccess();
        }
    }
}
