/*
 * Keeps the settings for one floating view. getContainer records an activity's content frame
 * weakly, and attach then builds a fresh FloatingMagnetView in that frame, removing the previous
 * one. getContainer must be called before attach, or attach does nothing. After attach, only
 * setShowing and setListener reach the view already shown; layout, margin, magnet and params
 * changes apply from the next attach.
 */
package com.yc.dyss.fview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Places one draggable floating view over an activity's content. The settings are kept, so the
 * same manager can be attached to one landing page after another.
 */
public class FloatingViewManager {
    private int layoutRes;
    private int edgeMargin;
    private boolean magnetEnabled;
    /**
     * Visible by default.
     */
    private boolean showing = true;
    /**
     * Copied on each attach and never updated by drags, so every attach starts from the configured
     * position, not the dragged one.
     */
    private FrameLayout.LayoutParams layoutParams;
    private FloatingViewListener listener;
    private FloatingMagnetView magnetView;
    /**
     * A weak reference, so the manager does not keep a finished activity's views alive.
     */
    private WeakReference<FrameLayout> container;

    public void setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setEdgeMargin(int px) {
        edgeMargin = px;
    }

    public void setMagnetEnabled(boolean enabled) {
        magnetEnabled = enabled;
    }

    public void setLayoutParams(FrameLayout.LayoutParams params) {
        layoutParams = params;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        // Applied to the current view at once, and stored for the next attach.
        if (magnetView != null) {
            magnetView.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(FloatingViewListener listener) {
        this.listener = listener;
        if (magnetView != null) {
            magnetView.listener = listener;
        }
    }

    /** The activity's content frame; attach() puts the floating view into the last one asked for. */
    public ViewGroup getContainer(Activity activity) {
        FrameLayout frame = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        container = new WeakReference<>(frame);
        return frame;
    }

    public void attach() {
        // If getContainer was never called or the frame has been collected, attach returns
        // silently.
        FrameLayout frame = container == null ? null : container.get();
        if (frame == null) {
            return;
        }
        // Removes the earlier view wherever it sits, so a manager has at most one attached view.
        FloatingMagnetView.detach(magnetView);
        magnetView = new FloatingMagnetView(frame.getContext());
        // The layout is inflated straight into the magnet view, which becomes its parent.
        LayoutInflater.from(frame.getContext()).inflate(layoutRes, magnetView, true);
        magnetView.magnetEnabled = magnetEnabled;
        magnetView.edgeMargin = edgeMargin;
        magnetView.listener = listener;
        magnetView.setVisibility(showing ? View.VISIBLE : View.GONE);
        // Without configured params, the view wraps its content at the frame's top-left.
        FrameLayout.LayoutParams lp = layoutParams == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(layoutParams);
        frame.addView(magnetView, lp);
    }

    public FloatingMagnetView getMagnetView() {
        return magnetView;
    }
}
