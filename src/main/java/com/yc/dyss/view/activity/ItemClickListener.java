/*
 * Holds one withdraw amount item and the three layouts passed with it. On a tap, it forwards them
 * and the tapped view to TiXianActivity.onItemSelected.
 */
package com.yc.dyss.view.activity;

import android.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;

// a tap on an amount cell of the withdraw grid
public class ItemClickListener implements View.OnClickListener {
    private final TiXianActivity activity;
    private final ArrayMap<String, Object> item;
    /**
     * These layouts are held only to be passed back unchanged to onItemSelected.
     */
    private final LinearLayout hd, cg, xz;

    public ItemClickListener(TiXianActivity activity, ArrayMap<String, Object> item, LinearLayout hd, LinearLayout cg, LinearLayout xz) {
        this.activity = activity;
        this.item = item;
        this.hd = hd;
        this.cg = cg;
        this.xz = xz;
    }

    @Override
    public void onClick(View v) {
        activity.onItemSelected(item, hd, cg, xz, v);
    }
}
