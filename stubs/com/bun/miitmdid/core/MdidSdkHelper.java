// Stand-in for the MSA OAID SDK MdidSdkHelper: answers 1008610 (ids follow through the listener) and
// posts the listener a supplier whose OAID is a random id made once per install.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, () -> id));
        return 1008610;
    }
}
