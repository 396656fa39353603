/*
 * Spaces RecyclerView rows through item offsets instead of drawing lines.
 */
package com.melsavio.nes.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space between rows; with includeEdge, also above the first row and below the last.
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private boolean includeEdge;

    public SimpleDividerDecoration(int space, boolean includeEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every row except the first gets space above it, so n rows get n - 1 gaps; includeEdge
        // gives the first row its top space too.
        if (position > 0 || includeEdge) {
            outRect.top = space;
        }
        // Only the last row gets a bottom offset, and only when includeEdge is set.
        if (includeEdge && position == state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
