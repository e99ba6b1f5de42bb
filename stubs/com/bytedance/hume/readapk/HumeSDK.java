// Stand-in for the Hume channel reader: there is no channel block in an apk here, so the channel is
// the system property "hume.channel", or "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return System.getProperty("hume.channel", "");
    }
}
