/*
 * Lets the user resize a calendar pager by dragging vertically from its bottom quarter, then
 * animates it back to its original height on release. The first measurement that yields a positive
 * height records that original height, the height of the tallest child. A drag then writes a new
 * layout height, which later measurements follow. DOWN goes to both the GestureDetector and the
 * superclass. The first scroll decides whether later MOVE events belong to the resize or to the
 * superclass, and UP or CANCEL starts the return animation.
 */
package com.welranex.widget.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

@Deprecated
public class StretchCalendarPages extends CalendarPages {
    /**
     * Receives the touch stream from onTouchEvent; onDown and onScroll hold the resize logic, and
     * long press is disabled.
     */
    GestureDetector gestureDetector;
    /**
     * Set on each DOWN and true only when the press starts in the bottom quarter, which lets
     * onScroll take over the drag.
     */
    boolean bGestureControl = false;
    private static final String TAG = "Gesture";
    /**
     * These are the values of whoHandleMoveTouchEvent.
     */
    private static final int SuperHandle = 0;
    private static final int GestureHandle = 1;
    private static final int UnKnow = -1;
    /**
     * Recorded at the first measurement that yields a positive height, and -1 until then; the
     * animation always returns to it.
     */
    private int initHeight = -1;
    private ValueAnimator valueAnimator;
    /**
     * Reset to UnKnow on every DOWN and fixed by the first onScroll of the gesture, so one gesture
     * is never split between resizing and the superclass.
     */
    private int whoHandleMoveTouchEvent = UnKnow;

    public StretchCalendarPages(Context context) {
        this(context, null);
    }

    public StretchCalendarPages(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initGestureDetector();
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            public boolean onDown(MotionEvent motionEvent) {
                Log.e(StretchCalendarPages.TAG, "onDown==>" + StretchCalendarPages.this.printMotionEvent(motionEvent));
                // only touches in the bottom quarter start a stretch gesture
                if (StretchCalendarPages.this.getHeight() < motionEvent.getY() || motionEvent.getY() < (StretchCalendarPages.this.getHeight() - StretchCalendarPages.this.getMeasuredHeight() / 4)) {
                    StretchCalendarPages.this.bGestureControl = false;
                } else {
                    StretchCalendarPages.this.bGestureControl = true;
                    StretchCalendarPages.this.cancelAnimation();
                }
                return StretchCalendarPages.this.bGestureControl;
            }

            public void onShowPress(MotionEvent motionEvent) {
                Log.e(StretchCalendarPages.TAG, "onShowPress==>" + StretchCalendarPages.this.printMotionEvent(motionEvent));
            }

            public boolean onSingleTapUp(MotionEvent motionEvent) {
                Log.e(StretchCalendarPages.TAG, "onSingleTapUp==>" + StretchCalendarPages.this.printMotionEvent(motionEvent));
                return false;
            }

            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
                Log.e(StretchCalendarPages.TAG, "onScroll==>" + distanceX + "," + distanceY);
                // Once the gesture owns the drag, it keeps it even if later moves turn sideways;
                // before that, the scroll must be at least as vertical as it is horizontal.
                if (StretchCalendarPages.this.whoHandleMoveTouchEvent == GestureHandle || (StretchCalendarPages.this.bGestureControl && Math.abs(distanceY) >= Math.abs(distanceX))) {
                    StretchCalendarPages.this.whoHandleMoveTouchEvent = GestureHandle;
                    // distanceY is the previous y minus the current y, so dragging down grows the
                    // view: at 700 px, a 20 px downward move gives distanceY -20 and height 720.
                    StretchCalendarPages.this.getLayoutParams().height = (int) (StretchCalendarPages.this.getMeasuredHeight() - distanceY);
                    StretchCalendarPages.this.requestLayout();
                } else {
                    StretchCalendarPages.this.whoHandleMoveTouchEvent = SuperHandle;
                }
                return true;
            }

            public void onLongPress(MotionEvent motionEvent) {
                Log.e(StretchCalendarPages.TAG, "onLongPress==>" + StretchCalendarPages.this.printMotionEvent(motionEvent));
            }

            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                return true;
            }
        });
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    private String printMotionEvent(MotionEvent motionEvent) {
        return motionEvent.getX() + "," + motionEvent.getY() + "|" + motionEvent.getAction();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.gestureDetector.onTouchEvent(motionEvent);
            boolean superHandled = super.onTouchEvent(motionEvent);
            // The stream is claimed whenever the resize may start, even if the superclass declined
            // the DOWN.
            if (this.bGestureControl) {
                handled = true;
            } else {
                handled = superHandled;
            }
            this.whoHandleMoveTouchEvent = UnKnow;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            int handler = this.whoHandleMoveTouchEvent;
            // GestureDetector calls onScroll only after movement passes the touch slop, so early
            // moves leave the owner UnKnow and still go to the superclass.
            if (handler == UnKnow) {
                this.gestureDetector.onTouchEvent(motionEvent);
                if (this.whoHandleMoveTouchEvent != GestureHandle) {
                    handled = super.onTouchEvent(motionEvent);
                } else {
                    handled = true;
                }
            } else if (handler == SuperHandle) {
                handled = super.onTouchEvent(motionEvent);
            } else {
                this.gestureDetector.onTouchEvent(motionEvent);
                handled = true;
            }
        } else {
            // UP, CANCEL and other actions reach both handlers so each can finish its state; this
            // branch returns false.
            this.gestureDetector.onTouchEvent(motionEvent);
            super.onTouchEvent(motionEvent);
            handled = false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // Runs after every UP or CANCEL, even without a resize; if the height already equals
            // initHeight, the first update cancels the animation at once.
            startAnimation();
        }
        return handled;
    }

    public void startAnimation() {
        this.valueAnimator = new ValueAnimator();
        this.valueAnimator.setDuration(500);
        this.valueAnimator.setInterpolator(new LinearInterpolator());
        // The animated value goes from 0 to initHeight over 500 ms, and each frame moves the
        // height by that value from the last measured height, so the steps grow over time.
        this.valueAnimator.setIntValues(0, this.initHeight);
        this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                if (StretchCalendarPages.this.getMeasuredHeight() > StretchCalendarPages.this.initHeight) {
                    // Stops once the next step would reach or pass initHeight, and the cancel
                    // snaps to it: with initHeight 600, measured 650 and value 200, 450 is not
                    // above 600, so the height becomes 600.
                    if (StretchCalendarPages.this.getMeasuredHeight() - intValue > StretchCalendarPages.this.initHeight) {
                        StretchCalendarPages.this.getLayoutParams().height = StretchCalendarPages.this.getMeasuredHeight() - intValue;
                        StretchCalendarPages.this.requestLayout();
                        return;
                    }
                    StretchCalendarPages.this.cancelAnimation();
                } else if (StretchCalendarPages.this.getMeasuredHeight() < StretchCalendarPages.this.initHeight) {
                    if (StretchCalendarPages.this.getMeasuredHeight() + intValue < StretchCalendarPages.this.initHeight) {
                        StretchCalendarPages.this.getLayoutParams().height = StretchCalendarPages.this.getMeasuredHeight() + intValue;
                        StretchCalendarPages.this.requestLayout();
                        return;
                    }
                    StretchCalendarPages.this.cancelAnimation();
                } else {
                    StretchCalendarPages.this.cancelAnimation();
                }
            }
        });
        this.valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                // Cancel and end both set exactly initHeight; a cancel is also followed by
                // onAnimationEnd.
                StretchCalendarPages.this.getLayoutParams().height = StretchCalendarPages.this.initHeight;
                StretchCalendarPages.this.requestLayout();
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                StretchCalendarPages.this.getLayoutParams().height = StretchCalendarPages.this.initHeight;
                StretchCalendarPages.this.requestLayout();
            }
        });
        this.valueAnimator.start();
    }

    public void cancelAnimation() {
        // Does nothing before the first animation exists; otherwise the cancel listener sets the
        // height to initHeight.
        ValueAnimator animator = this.valueAnimator;
        if (animator != null) {
            animator.cancel();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.initHeight <= 0) {
            // Until initHeight is known, each child is measured with the parent's specs, and this
            // view is forced to exactly the tallest child's height.
            int maxChildHeight = 0;
            for (int index = 0; index < getChildCount(); index++) {
                View child = getChildAt(index);
                child.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredHeight = child.getMeasuredHeight();
                if (measuredHeight > maxChildHeight) {
                    maxChildHeight = measuredHeight;
                }
            }
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxChildHeight, View.MeasureSpec.EXACTLY));
            // A zero height, such as one with no children, leaves initHeight unset, so the next
            // measurement tries again.
            if (getMeasuredHeight() > 0) {
                this.initHeight = getMeasuredHeight();
                return;
            }
            return;
        }
        // After that, the normal specs apply, and they carry the layout height set by dragging or
        // by the animation.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
