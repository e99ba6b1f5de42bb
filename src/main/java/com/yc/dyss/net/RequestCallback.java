package com.yc.dyss.net;

import android.content.Context;
import android.util.ArrayMap;
import android.widget.Toast;

public class RequestCallback {
    // 2xx with a JSON object: the whole object
    public void onSuccess(ArrayMap<String, Object> data) {
    }

    // server error body {code, message, details}
    public void onFailure(ArrayMap<String, Object> data, Context context) {
        Object message = data == null ? null : data.get("message");
        if (context != null && message != null && !String.valueOf(message).isEmpty()) {
            Toast.makeText(context, String.valueOf(message), Toast.LENGTH_SHORT).show();
        }
    }

    // no answer
    public void onError() {
    }
}
