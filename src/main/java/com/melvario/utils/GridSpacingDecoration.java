/*
 * Gives every grid item the same pixel offset on all four sides.
 */
package com.melvario.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The same offset on every side of each grid item. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public GridSpacingDecoration(Context context, int dimenRes) {
        // The dimension resource is converted to whole pixels once, at construction.
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Offsets add up between neighbours: two items side by side are twice the offset apart,
        // while the outer edges get the offset once.
        outRect.set(offset, offset, offset, offset);
    }
}
