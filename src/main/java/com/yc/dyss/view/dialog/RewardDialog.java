/*
 * Shows a non-cancelable reward pop-up through one shared instance, with each show() building a
 * new AlertDialog. The coin line always shows, while the coupon and fragment lines appear only for
 * positive amounts. Either button dismisses the dialog. Dismissing clears AppConfig.dialogShowing
 * and then calls the listener.
 */
package com.yc.dyss.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;

import java.math.BigDecimal;

// reward pop-up: coins, coupons, fragments and a title
public class RewardDialog {
    private static final RewardDialog INSTANCE = new RewardDialog();

    public static class RewardDialogListener {
        public void onDismiss() {
        }
    }

    public static RewardDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context, int doubleFlag, int coin, float fragment, int coupon, String ticket,
                            String title, RewardDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            // the reward ends a pop-up chain: release the shared pop-up lock
            AppConfig.dialogShowing = false;
            if (listener != null) listener.onDismiss();
        });
        // The dialog is shown first, because AlertDialog installs its own layout on first show and
        // would replace content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_reward);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) window.findViewById(R.id.reward_title)).setText(title == null || title.isEmpty() ? "恭喜获得" : title);
        ((TextView) window.findViewById(R.id.reward_coin)).setText("+" + coin + "金币");
        line(window, R.id.reward_coupon, coupon > 0, "+" + coupon + "张提现券");
        // Going through Float.toString keeps the short decimal form: 0.5f prints as 0.5 and 2.0f
        // as 2. Passing the float to BigDecimal directly would print its full binary value.
        line(window, R.id.reward_fragment, fragment > 0,
                "+" + new BigDecimal(Float.toString(fragment)).stripTrailingZeros().toPlainString() + "碎片");
        window.findViewById(R.id.reward_ok).setOnClickListener(v -> dialog.dismiss());
        window.findViewById(R.id.reward_close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Fills one optional line and either shows it or hides it; a hidden line (GONE) takes no
     * space.
     */
    private static void line(Window window, int id, boolean shown, String text) {
        TextView v = window.findViewById(id);
        v.setText(text);
        v.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
