/*
 * Adds an mSpace-pixel gap above each list item except the one at adapter position 0, with no
 * left, right or bottom offset.
 */
package com.ixsario.kanghubao.weigth;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int mSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = 0;
        // Skipping position 0 keeps the spacing between items, not above the first one.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = mSpace;
        } else {
            outRect.top = 0;
        }
    }

    public SpaceItemDecoration(int mSpace) {
        this.mSpace = mSpace;
    }


}
