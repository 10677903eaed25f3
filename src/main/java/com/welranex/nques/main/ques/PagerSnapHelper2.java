package com.welranex.nques.main.ques;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages a horizontal list one item per fling like PagerSnapHelper, but lines the item up with the
 * list's start edge instead of its centre, so cards narrower than the list start flush left.
 */
public class PagerSnapHelper2 extends PagerSnapHelper {

    private OrientationHelper mHelper;

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        if (mHelper == null || mHelper.getLayoutManager() != layoutManager) {
            mHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        OrientationHelper helper = helper(layoutManager);
        return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
    }

    /**
     * The child whose start is nearest the list's start.
     */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper = helper(layoutManager);
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }
}
