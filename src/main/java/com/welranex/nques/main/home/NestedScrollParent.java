/*
 * A RelativeLayout that takes part in nested scrolling both as a parent of the rv_home
 * RecyclerView and as a child of outer scrolling views. On each pre-scroll it moves its
 * grandparent container by translation, hiding or showing that container's first child as a
 * header, and then reports the consumed and remaining distance outward. The direction it will move
 * in is set by pastItemTwo, which the list's scroll listener keeps current and onNestedPreScroll
 * reads. It needs a fixed view tree: the grandparent is a ViewGroup whose first child is the
 * header, and the next ancestor up is a CalendarLayout.
 */
package com.welranex.nques.main.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarLayout;

/**
 * 滑动父类
 * 原理：当RecycleView真正滑动时，这些伴随着onNestedScroll事件接口分发回调
 */
public class NestedScrollParent extends RelativeLayout implements
        NestedScrollingChild3,
        NestedScrollingParent3 {
    /**
     * Records the axes accepted from the inner child; getNestedScrollAxes reads them back.
     */
    private NestedScrollingParentHelper mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    /**
     * Holds the enabled flag and the outer parent found by startNestedScroll; all dispatch calls
     * go through it.
     */
    private NestedScrollingChildHelper mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);
    /**
     * Set from rv_home at inflation and replaced by the scrolling child whenever a nested scroll
     * is accepted.
     */
    private RecyclerView mTarget;
    private Scroller mScroller;

    private OnTranslationYListener mOnTranslationYListener;

    public NestedScrollParent(Context context) {
        // Each constructor turns on nested scrolling as a child; the child helper dispatches
        // nothing outward while that flag is off.
        super(context);
        mScroller = new Scroller(context);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        setNestedScrollingEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //获取子RecyclerView
        mTarget = findViewById(getResources().getIdentifier("rv_home", "id", getContext().getApplicationContext().getPackageName()));

        mTarget.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Needs a LinearLayoutManager. pastItemTwo turns true once the first visible item
                // is at position 2 or later.
                int firstVisible = ((LinearLayoutManager) mTarget.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisible >= 2) {
                    pastItemTwo = true;
                } else {
                    pastItemTwo = false;
                }

            }

        });
    }

    /**
     * Returns true, and retargets mTarget, only when the child's id matches and the axes
     * include vertical.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type) {
        // 竖直方向滚动时切换目标并接受嵌套滚动
        boolean accepted = ((target.getId()) != (this.mTarget).getId() ? false : ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0));
        // The direct child is cast to RecyclerView here, so the view that scrolls inside this
        // layout must be one.
        if (accepted) {
            mTarget = (RecyclerView) child;
        }
        return accepted;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes, type);
        // Restarts the vertical scroll as a child so it can forward to its own parent.
        startNestedScroll(View.SCROLL_AXIS_VERTICAL, type);
    }

    /**
     * Starts false, so before the list first scrolls only downward drags can move the container.
     */
    private boolean pastItemTwo = false;

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {

        // The three-level getParent chain and the casts throw if the layout is placed anywhere
        // other than the expected tree.
        CalendarLayout calendarLayout = (CalendarLayout) this.getParent().getParent().getParent();

        ViewGroup container = (ViewGroup) this.getParent().getParent();
        View child = container.getChildAt(0);

        int height = child.getHeight();
        int top = container.getTop();
        // Expanded Y of container; the collapsed Y is headerHeight, the negated header height.
        int translationYOffset = container.getTop() - calendarLayout.getContentViewTranslateY();
        int headerHeight = -child.getHeight();

        // The outer parent sees dy first, through a throwaway array. What it takes is not
        // subtracted, so the container below still acts on the full dy.
        dispatchNestedPreScroll(0, dy, new int[2], null, type);


        // Scrolling up past item 2: moves container up, capped at headerHeight. Example: Y -100,
        // header 300, dy 250 gives consumed 200 and Y -300.
        if (pastItemTwo && dy >= 0) {
            if (!(container.getY() - dy >= headerHeight)) {
                consumed[1] = (int) container.getY() - headerHeight;
                container.setY(headerHeight);
            } else {
                container.setTranslationY(container.getTranslationY() - dy);
                consumed[1] = dy;
            }
        } else if (!pastItemTwo && dy <= 0) {
            // Scrolling down before item 2, only while container is above its expanded position;
            // moves it down, capped at translationYOffset.
            if (!(container.getY() >= translationYOffset)) {
                // Example with translationYOffset 0 and Y -300: dy -100 gives -200, below 0, so
                // the container moves down 100 and consumed is -100. dy -400 would pass 0, so
                // consumed is -300 and Y snaps to 0.
                if (container.getY() - dy < translationYOffset) {
                    container.setTranslationY(container.getTranslationY() - dy);
                    consumed[1] = dy;
                } else {
                    consumed[1] = Math.abs(translationYOffset - (int) container.getY()) * -1;
                    container.setY(translationYOffset);
                }
            }
        } else {
            // Any other pair of direction and position consumes nothing and forwards nothing.
            return;
        }
        requestLayout();

        // Reports what container took and the rest to the outer parent.
        dispatchNestedScroll(0, consumed[1], 0, dy - consumed[1], null, type);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Distances the inner child reports after scrolling are forwarded outward unchanged. This
        // method never writes to the consumed array passed in.
        dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, null, type);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

        // Flings fall through to the ViewGroup defaults; the container is moved only by the
        // pre-scroll path above.
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {

        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        mNestedScrollingParentHelper.onStopNestedScroll(target, type);
        // Ends the outward scroll started in onNestedScrollAccepted, so the inner and outer
        // sessions close together.
        stopNestedScroll(type);
    }

    @Override
    public int getNestedScrollAxes() {
        return mNestedScrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false when mScroller has no scroll running, so nothing is
        // invalidated then.
        if (mScroller.computeScrollOffset()) {
            //刷新View，这样View的computeScroll回调会被触发
            invalidate();
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // This and the child methods below forward to mNestedScrollingChildHelper, which tracks
        // the outer parent per scroll type.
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
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow, int type) {
        return mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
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

    @Override
    public boolean canScrollVertically(int direction) {
        // Mirrors the list, so outer views treat this layout as scrollable exactly when mTarget
        // is. It returns false before inflation sets mTarget.
        if (mTarget != null) {
            return mTarget.canScrollVertically(direction);
        } else {
            return false;
        }
    }

    public void setOnTranslationYListener(OnTranslationYListener onTranslationYListener) {
        this.mOnTranslationYListener = onTranslationYListener;
    }

    public interface OnTranslationYListener {
        void onTranslation(int dy, int translateY);
    }

    /**
     * When the parent implements NestedScrollingParent3, AndroidX's ViewParentCompat calls the
     * seven-argument overload above, so this six-argument one is left empty.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }
}
