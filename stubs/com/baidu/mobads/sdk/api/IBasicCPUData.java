// Stand-in for Baidu Mobads IBasicCPUData: one item of the content feed.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

public interface IBasicCPUData {
    /** "news", "video" or "ad". */
    String getType();

    String getTitle();

    String getAuthor();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    String getVUrl();

    /** The item was seen; the stand-in counts no impressions. */
    void onImpression(View view);

    /** Opens the item's landing page. */
    void handleClick(View view);
}
