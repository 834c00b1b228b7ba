/*
 * Sets a grid's span count to fit as many fixed-width columns as the laid-out space allows,
 * recomputing it in onLayoutChildren before the normal grid layout runs. The last width and height
 * are kept so the count is recomputed only when the size changes or an update is pending.
 */
package com.melvario.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoSpanGridLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean pendingSpanUpdate;
    private int lastWidth;
    private int lastHeight;

    @Override
    public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();

        // While columnWidth is 0 the span count never changes.
        if (columnWidth > 0 && width > 0 && height > 0) {
            if (pendingSpanUpdate || (lastWidth != width || lastHeight != height)) {
                int totalSpace, padding;
                if (getOrientation() == RecyclerView.VERTICAL) {
                    totalSpace = width - getPaddingRight();
                    padding = getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop();
                    padding = getPaddingBottom();
                }
                // For a vertical grid 1080 wide with 20 padding on each side and columnWidth 300,
                // (1060 - 20) / 300 gives 3 spans. A space narrower than one column still gives 1,
                // because GridLayoutManager rejects a span count below 1.
                int spanCount = Math.max(1, (totalSpace - padding) / columnWidth);
                setSpanCount(spanCount);
                pendingSpanUpdate = false;
            }
        }

        lastWidth = width;
        lastHeight = height;

        super.onLayoutChildren(recycler, state);
    }

    protected AutoSpanGridLayoutManager(int columnWidth) {
        // The grid starts with one span until the first layout with a positive size and
        // columnWidth.
        super(null, 1);
        this.columnWidth = columnWidth;
    }

}
