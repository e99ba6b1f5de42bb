/*
 * Hands one URL to the system download manager as soon as the object is built. The file is saved
 * under the given name in the app's external Downloads folder, and a toast tells the user whether
 * queuing worked.
 */
package com.yc.dyss.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadTask {
    /**
     * Stays -1 when enqueuing fails; otherwise it holds the id that the download manager returned.
     */
    public long downloadId = -1;

    // starts the download at once through the system download manager
    public DownloadTask(Context context, String name, String url, Object listener, boolean flag) {
        // Any failure, such as an unparsable URL or a missing service, shows the failure toast
        // instead of propagating.
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
            req.setTitle(name);
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
            downloadId = dm.enqueue(req);
            AppUtils.showToast(context, "开始下载");
        } catch (Exception e) {
            AppUtils.showToast(context, "下载失败");
        }
    }
}
