package landator.bathroom.decor.ideas;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the cells of a grid: half the spacing on each side of a cell, so neighbouring cells are
 * the whole spacing apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float dp) {
        // The cast applies before the halving, which is integer division. 4 dp at mdpi is 4 px,
        // giving 2 px per side. An odd 5 px gives 2, so cells end up 4 px apart.
        halfSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // All four sides, so the grid's outer edges get half the spacing too.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
