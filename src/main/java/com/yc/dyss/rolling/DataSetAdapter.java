/*
 * Wraps a list and turns each item into display text through the subclass's getText.
 */
package com.yc.dyss.rolling;

import java.util.List;

// the lines a VerticalRollingTextView cycles through
public abstract class DataSetAdapter {
    private final List<?> data;

    public DataSetAdapter(List<?> data) {
        this.data = data;
    }

    protected abstract CharSequence getText(Object item);

    int getCount() {
        // A null list counts as zero lines.
        return data == null ? 0 : data.size();
    }

    CharSequence getTextAt(int i) {
        return getText(data.get(i));
    }
}
