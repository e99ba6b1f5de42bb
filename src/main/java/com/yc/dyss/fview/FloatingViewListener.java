package com.yc.dyss.fview;

/**
 * Events of the floating magnet view: a tap, and the position where a drag left it.
 */
public interface FloatingViewListener {
    default void onClick(FloatingMagnetView magnetView) {
    }

    /** x and y are the view's left and top margin in px after the drag. */
    default void onMoved(int x, int y) {
    }
}
