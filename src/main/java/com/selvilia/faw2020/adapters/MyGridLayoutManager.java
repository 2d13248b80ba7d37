/*
 * A GridLayoutManager whose span lookup stretches the first and the last position across all spans
 * when displayHeader or displayFooter has switched them on. Every other item takes one span.
 */
package com.selvilia.faw2020.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.List;

/**
 * A grid whose header (first row) and footer (last row) take the whole width when asked for;
 * every other row takes one cell. The list is the one that the adapter shows.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    private boolean header;
    private boolean footer;

    public MyGridLayoutManager(Context context, int spanCount, List<?> list) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The item count is read at each lookup, so the footer always follows the current
                // last item. For example, with 3 spans, 7 items and both flags on, positions 0 and
                // 6 take 3 spans and positions 1 to 5 take one each.
                boolean wide = (header && position == 0) || (footer && position == getItemCount() - 1);
                return wide ? getSpanCount() : 1;
            }
        });
    }

    /**
     * The lookup reads these flags on every call, so a change takes effect at the next layout
     * pass.
     */
    public void displayHeader(boolean display) {
        header = display;
    }

    public void displayFooter(boolean display) {
        footer = display;
    }
}
