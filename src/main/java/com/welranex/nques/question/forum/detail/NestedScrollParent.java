/*
 * Sits between a RecyclerView child and its own nested-scrolling parent, acting as both. As a
 * parent, it accepts vertical scrolls only from a direct RecyclerView child and remembers it in
 * mTarget. In onNestedPreScroll it first moves that child's translationY between 0 and OFFSET, and
 * only the rest of each scroll goes to the list. As a child, it re-dispatches scrolls upward
 * through NestedScrollingChildHelper, and it reports each change in translation to the listener.
 */
package com.welranex.nques.question.forum.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.ViewUtils;

public class NestedScrollParent extends RelativeLayout implements NestedScrollingChild3, NestedScrollingParent3 {

    /**
     * Records the axes this view accepted as a nested-scrolling parent.
     */
    private NestedScrollingParentHelper mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    /**
     * Tracks this view's own nested-scrolling parent for the child-side calls.
     */
    private NestedScrollingChildHelper mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);

    private Scroller mScroller;

    /**
     * Set in onStartNestedScroll. realConsumed and the listener call dereference it, so they
     * depend on a scroll having been accepted first.
     */
    private RecyclerView mTarget;

    /**
     * The largest translationY the list can be pushed down to, 110dp converted to pixels; 0 means
     * the list sits at its laid-out position.
     */
    private final int OFFSET;

    private OnTranslationYListener mOnTranslationYListener;

    public NestedScrollParent(Context context) {
        super(context);
        mScroller = new Scroller(context);
        OFFSET = ViewUtils.dp2px(context, 110);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        OFFSET = ViewUtils.dp2px(context, 110);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        OFFSET = ViewUtils.dp2px(context, 110);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // child is the direct child that contains the scrolling view, so a RecyclerView nested
        // inside a wrapper view is refused.
        if (child instanceof RecyclerView && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
            mTarget = (RecyclerView) child;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // It then starts its own vertical nested scroll so its outer parent receives the
        // dispatches that follow.
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes, type);
        // 发起支持嵌套滚动
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // offset is false, so this call only changes translationY and never scrolls the list.
        // Element 0 is what the list should still scroll itself, and the rest of dy is reported as
        // consumed. Example: with translationY 50 and dy 80, the translation drops to 0 and the
        // result is {30, 50}, so consumed[1] is 50 and the list scrolls 30.
        int[] realConsumed = realConsumed(dy, false);
        // 剩余部分交给RV
        consumed[1] = dy - realConsumed[0];
        // The outer parent sees the full dy in a throwaway array, so whatever it takes does not
        // change this view's own numbers.
        dispatchNestedPreScroll(0, dy, new int[2], null, type);
        if (realConsumed[1] > 0) {
            // 自己消费的部分通过 dispatchNestedScroll 通知给父布局
            dispatchNestedScroll(0, dy > 0 ? realConsumed[1] : -realConsumed[1], 0, 0, null, type);
            if (mOnTranslationYListener != null) {
                mOnTranslationYListener.onTranslation((int) mTarget.getTranslationY(),OFFSET);
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // 将滚动量继续分发给父布局
        dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, null, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
        // Ending the inner scroll also ends the outer one started in onNestedScrollAccepted.
        mNestedScrollingParentHelper.onStopNestedScroll(child, type);
        // 停止NestedScroll
        stopNestedScroll(type);
    }

    @Override
    public int getNestedScrollAxes() {
        return mNestedScrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the Scroller runs; no scroll position is applied from it here.
        if (mScroller.computeScrollOffset()) {
            invalidate();
        }
    }

    // 返回[realConsumed, showNeedConsumed]
    private int[] realConsumed(int dy, boolean offset) {
        // Returns {list share, translation change}. With offset true, it also scrolls the list by
        // that share. A positive dy first pulls the translation back toward 0, and only the excess
        // reaches the list.
        if (dy > 0) {
            final int needOffset = (int) (0 - mTarget.getTranslationY());
            final int canOffset = Math.abs(needOffset);
            if (canOffset == 0) {
                if (offset) {
                    mTarget.scrollBy(0, dy);
                }
                return new int[]{dy, 0};
            }
            if (canOffset >= dy) {
                int realConsumed = Math.abs(dy);
                mTarget.setTranslationY(mTarget.getTranslationY() - dy);
                return new int[]{0, realConsumed};
            }
            // dy goes past the remaining translation: the translation becomes 0 and the rest is
            // left for the list.
            int realConsumed = (int) Math.abs(mTarget.getTranslationY());
            mTarget.setTranslationY(0);
            int shouldRealConsumed = dy - realConsumed;
            if (offset) {
                mTarget.scrollBy(0, shouldRealConsumed);
            }
            return new int[]{shouldRealConsumed, realConsumed};
        } else {
            // A negative dy scrolls the list first while it is below its top. Only distance beyond
            // the top pushes the translation toward OFFSET, clamped there.
            final int currOffset = mTarget.computeVerticalScrollOffset();
            final int needOffset = (int) (OFFSET - mTarget.getTranslationY());
            if (currOffset == 0) {
                // The translation grows by |dy| unless that would reach OFFSET, where it is
                // clamped. The reported amount is the actual change, which can be less than |dy|.
                int realConsumed = (int) Math.abs(mTarget.getTranslationY() - (needOffset > Math.abs(dy) ? (mTarget.getTranslationY() - dy) : OFFSET));
                mTarget.setTranslationY(needOffset > Math.abs(dy) ? (mTarget.getTranslationY() - dy) : OFFSET);
                return new int[]{0, realConsumed};
            } else {
                if (currOffset >= Math.abs(dy)) {
                    if (offset) {
                        mTarget.scrollBy(0, dy);
                    }
                    return new int[]{dy, 0};
                } else {
                    // The list is nearer its top than |dy|, so it takes -currOffset and the
                    // remainder dy+currOffset moves the translation. Example: currOffset 10 and dy
                    // -25 give a list share of -10 and a translation growth of up to 15.
                    int realConsumed = -currOffset;
                    // 实际需要的偏移量
                    if (offset) {
                        mTarget.scrollBy(0, realConsumed); // 将RV滚到头部
                    }
                    int showNeedConsumed = (int) Math.abs(mTarget.getTranslationY() - (needOffset > Math.abs(dy + currOffset) ? (mTarget.getTranslationY() - (dy + currOffset)) : OFFSET));
                    mTarget.setTranslationY(needOffset > Math.abs(dy + currOffset) ? (mTarget.getTranslationY() - (dy + currOffset)) : OFFSET);
                    return new int[]{realConsumed, showNeedConsumed};
                }
            }
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mNestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mNestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return mNestedScrollingChildHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        mNestedScrollingChildHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return mNestedScrollingChildHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        return mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {
        mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Reports the list's own ability, so this returns false until a nested scroll has set mTarget.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (mTarget != null) {
            return mTarget.canScrollVertically(direction);
        } else {
            return false;
        }
    }

    public void setOnTranslationYListener(OnTranslationYListener onTranslationYListener) {
        mOnTranslationYListener = onTranslationYListener;
    }

    /**
     * curr is the list's translationY cut to an int, and max is OFFSET.
     */
    public interface OnTranslationYListener {

        void onTranslation(int curr,int max);
    }
}
