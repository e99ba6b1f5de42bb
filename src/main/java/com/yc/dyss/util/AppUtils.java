/*
 * Static helpers used across the app, covering string and query building, directory sizes,
 * clipboard referral codes, a loading dialog, WeChat checks, toasts, unit and number formatting,
 * BigDecimal arithmetic and an MD5 hex digest. The only state they share is the one loading dialog
 * that showLoading and hideLoading track.
 */
package com.yc.dyss.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.view.custom.CustomApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static final String WX_APP_ID = "wx_app_id";
    /**
     * Only the most recent loading dialog is tracked.
     */
    private static Dialog loading;

    public static boolean isEmpty(String s) {
        // Whitespace-only text does not count as empty.
        return s == null || s.isEmpty();
    }

    public static String getVersionName() {
        try {
            // Any lookup failure gives an empty version.
            Context c = CustomApplication.getInstance();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceParams(Context context) {
        // Brand and model are URL-encoded; the OS release and SDK level are added as they are.
        return "brand=" + enc(Build.BRAND) + "&model=" + enc(Build.MODEL) + "&os=" + Build.VERSION.RELEASE
                + "&sdk=" + Build.VERSION.SDK_INT;
    }

    public static String getCommonParams(Context context) {
        // The device id and store channel are URL-encoded; platform is fixed at 1.
        return "platform=1&version=" + getVersionName() + "&device=" + enc(AppConfig.deviceId)
                + "&store=" + enc(AppConfig.channel);
    }

    private static String enc(String s) {
        try {
            // null encodes to "".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDirSize(File dir) {
        return String.valueOf(size(dir));
    }

    /**
     * Recursive sum of file lengths; a missing path counts 0, and a directory that cannot be
     * listed adds nothing.
     */
    private static long size(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long total = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) total += size(c);
        return total;
    }

    // invitation code shared as clipboard text "<prefix><code> ..."
    public static String getReferrerCode(Context context, String prefix) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return "";
            CharSequence text = clip.getItemAt(0).getText();
            if (text == null) return "";
            String s = text.toString().trim();
            // Example: prefix "ABC" and clipboard "  ABC7X9K2 join now" trim to "ABC7X9K2 join
            // now" and give "7X9K2". Text equal to the prefix gives "", and any exception, such as
            // a null prefix, also gives "".
            return s.startsWith(prefix) ? s.substring(prefix.length()).split("\\s+")[0] : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void showLoading(Context context) {
        // Closes any earlier dialog first, so at most one loading dialog is tracked.
        hideLoading();
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(new ProgressBar(context));
        // Back and outside taps cannot close it; only hideLoading does.
        d.setCancelable(false);
        if (d.getWindow() != null) d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        loading = d;
    }

    public static void hideLoading() {
        Dialog d = loading;
        // The reference is cleared before dismissing, so a failing dismiss still leaves no stale
        // dialog behind.
        loading = null;
        try {
            if (d != null && d.isShowing()) d.dismiss();
        } catch (Exception ignored) {
        }
    }

    public static boolean checkWxInstalled(Context context, boolean silent, String msg) {
        // A new API object is created on every check.
        boolean installed = getWxApi(context).isWXAppInstalled();
        if (!installed && !silent) showToast(context, msg);
        return installed;
    }

    public static IWXAPI getWxApi(Context context) {
        return WXAPIFactory.createWXAPI(context, WX_APP_ID);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds positive values to the nearest px: 10 dp at density 2.75 gives 27.5 +
        // 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // countdown text: mm:ss, or HH:mm:ss from one hour
    public static String formatTime(int millis) {
        // Negative input shows as zero. Example: 3725000 ms is 3725 s, giving "01:02:05"; 125000
        // ms gives "02:05".
        int s = Math.max(0, millis / 1000);
        if (s >= 3600) return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String formatCount(int n) {
        if (n < 10000) return String.valueOf(n);
        // Truncates to one decimal: 12345 gives "1.2万", 19999 gives "1.9万", and 10000 gives "1.0",
        // stripped to "1万".
        return new BigDecimal(n).divide(new BigDecimal(10000), 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "万";
    }

    public static String formatNow(String pattern) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static boolean isScrollLoadEnabled(Context context) {
        // Always true, whatever the context.
        return true;
    }

    public static double divide(float a, int b, int scale) {
        // Division by zero returns 0.
        if (b == 0) return 0;
        // Float.toString keeps the short decimal form, so 0.1f becomes 0.1 rather than its binary
        // expansion; divide(1f, 3, 2) gives 0.33.
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double multiply(double a, double b) {
        // Going through Double.toString makes 0.1 × 3 give 0.3 instead of 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    // lower-case hex MD5
    public static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff and formatting with %02x gives two hex digits per byte, 32
            // characters in all.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null input, gives "".
            return "";
        }
    }

    public static String sign(String s) {
        // Identical to hash; no key or salt is added.
        return hash(s);
    }
}
