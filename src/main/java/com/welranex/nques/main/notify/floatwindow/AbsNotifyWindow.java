/*
 * Shows a content view, supplied by a subclass, as a banner that slides down from above its own
 * top edge, stays for a while, then slides back up and removes itself. Attaching to a window
 * schedules the entrance. The end of the entrance animation starts the exit, and the end of the
 * exit removes the view and calls onDismiss. An upward swipe on the banner starts the exit early.
 * Detaching cancels the pending start and both animations.
 */
package com.welranex.nques.main.notify.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public abstract class AbsNotifyWindow extends FrameLayout {
    Runnable runnable;
    View content;
    int touchSlop;
    /**
     * 上一个手指触摸点的Y坐标
     */
    float lastTouchY;
    /**
     * Both sets are kept in fields so dispatchTouchEvent can tell whether the exit has begun and
     * onDetachedFromWindow can cancel whichever one exists.
     */
    AnimationSet enterAnimationSet;
    AnimationSet exitAnimationSet;
    boolean isBeingDragged;

    /**
     * 视图进入动画时长
     */
    final static int ENTER_MILLIS = 600;
    /**
     * 视图退出动画时长
     */
    final static int EXIT_MILLIS = 400;
    /**
     * 视图停留展示的时长
     */
    final static int REMAIN_MILLIS = 5000;

    public AbsNotifyWindow(Context context) {
        this(context, null);
    }

    public AbsNotifyWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsNotifyWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // createView is called here, inside the superclass constructor, so a subclass's own
        // constructor body and field initializers have not run yet when it executes.
        content = createView();
        addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The view stays hidden until the delayed runnable from onAttachedToWindow shows it, so it
        // is not drawn at its resting spot before the slide begins.
        setVisibility(INVISIBLE);
    }

    /**
     * 创建视图的内容
     *
     * @return View 视图
     */
    public abstract View createView();

    /**
     * 视图被消失时回调
     */
    public abstract void onDismiss();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        runnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                startEnterAnimation();
                invalidate();
            }
        };
        // The runnable is kept in a field so onDetachedFromWindow can remove it if the view leaves
        // the window within these 200 ms.
        postDelayed(runnable, 200);
    }

    private void startEnterAnimation() {
        enterAnimationSet = new AnimationSet(false);
        // Y moves from -1 to 0 times the view's own height, so the content starts fully above its
        // resting position and slides down into it.
        TranslateAnimation translateAnimation
                = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(ENTER_MILLIS); // 动画执行的时间
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1.0f);
        alphaAnimation.setDuration(ENTER_MILLIS);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        // This alpha runs from 1 to 1 and changes nothing. With its 600 ms offset it stretches the
        // set to 600 + 5000 = 5600 ms, so the listener below starts the exit 5.6 s after the
        // entrance begins.
        AlphaAnimation remainAnimation = new AlphaAnimation(1.0f, 1.0f);
        remainAnimation.setStartOffset(ENTER_MILLIS);
        remainAnimation.setDuration(REMAIN_MILLIS);

        enterAnimationSet.addAnimation(translateAnimation);
        enterAnimationSet.addAnimation(alphaAnimation);
        enterAnimationSet.addAnimation(remainAnimation);
        enterAnimationSet.setFillAfter(true);

        enterAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startExitAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        content.startAnimation(enterAnimationSet);
    }

    /**
     * 开启退出动画
     */
    private void startExitAnimation() {
        exitAnimationSet = new AnimationSet(false);
        // This is the reverse of the entrance: the view moves up one full height from its resting
        // position in 400 ms, and fillAfter keeps the content up there until it is removed.
        TranslateAnimation translateAnimation
                = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setDuration(EXIT_MILLIS); // 动画执行的时间

        translateAnimation.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        alphaAnimation.setDuration(EXIT_MILLIS);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());

        exitAnimationSet.addAnimation(translateAnimation);
        exitAnimationSet.addAnimation(alphaAnimation);
        exitAnimationSet.setFillAfter(true);
        exitAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onInnerAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        content.startAnimation(exitAnimationSet);

    }

    /**
     * 动画结束后删除视图
     */
    private void onInnerAnimationEnd() {
        // Without a parent there is nothing to remove, and onDismiss is not called either.
        if (getParent() == null) return;
        // A view added directly through WindowManager has a window root as its parent, not a
        // ViewGroup, so it has to be removed through WindowManager instead.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        } else {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .removeViewImmediate(this);
        }
        onDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (runnable != null) {
            removeCallbacks(runnable);
        }
        if (enterAnimationSet != null) {
            enterAnimationSet.cancel();
        }
        if (exitAnimationSet != null) {
            exitAnimationSet.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This check also stops a swipe from restarting an exit that is already running.
        if (exitAnimationSet != null && exitAnimationSet.hasStarted()) { // 退层动画播放时，不处理事件，直接传递
            return super.dispatchTouchEvent(ev);
        }

        // Only the pointer with id 0 is tracked; events for other fingers bypass the swipe logic.
        if (ev.getPointerId(ev.getActionIndex()) != 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isBeingDragged = false;
                lastTouchY = ev.getY();
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                isBeingDragged = true;
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Measures the upward distance since ACTION_DOWN. With a touchSlop of 16 px, down
                // at y=120 and up at y=80 gives 40 > 16, so the exit starts; a downward or shorter
                // move leaves the banner in place. CANCEL is measured the same way.
                if (lastTouchY - ev.getY() > touchSlop) {
                    startExitAnimation();
                }
                isBeingDragged = false;
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }

    }
}
