package com.yc.dyss.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.bumptech.glide.Glide;
import com.yc.dyss.R;

import java.util.List;

// one row of the Baidu content list; a click opens the item's landing page
public abstract class AbstractViewHolder {
    private final View root;
    private final TextView title;
    private final TextView source;
    private final ImageView[] images;
    private OnRetryListener retryListener;

    AbstractViewHolder(View root, int imageCount) {
        this.root = root;
        title = root.findViewById(R.id.news_title);
        source = root.findViewById(R.id.news_source);
        int[] ids = {R.id.news_img1, R.id.news_img2, R.id.news_img3};
        images = new ImageView[imageCount];
        for (int i = 0; i < imageCount; i++) images[i] = root.findViewById(ids[i]);
    }

    public void bindData(IBasicCPUData data, int position) {
        title.setText(data.getTitle());
        source.setText(data.getAuthor());
        List<String> urls = data.getSmallImageUrls() != null && !data.getSmallImageUrls().isEmpty() ? data.getSmallImageUrls() : data.getImageUrls();
        for (int i = 0; i < images.length; i++) {
            if (urls != null && i < urls.size()) Glide.with(root.getContext()).load(urls.get(i)).into(images[i]);
            else images[i].setImageDrawable(null);
        }
        data.onImpression(root);
        root.setOnClickListener(v -> {
            data.handleClick(v);
            if (retryListener != null) retryListener.onRetry();
        });
    }

    // color -1 keeps the layout's colour; fontSize (sp) 0 keeps the layout's size
    public void setStyle(int color, int fontSize) {
        if (color != -1) title.setTextColor(color);
        if (fontSize > 0) title.setTextSize(fontSize);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    // called once an item was opened, so the host can look for its landing page
    public interface OnRetryListener {
        void onRetry();
    }
}
