/*
 * Turns touches on a view into one supplementary matrix of scale and translation, which subclasses
 * apply to their content. onTouch feeds each event to a drag and scale detector and to a tap
 * detector. Drags, flings and pinches come back through the OnGestureListener methods, while taps,
 * double taps and long presses come through the GestureDetector. Every change ends in
 * checkAndApplyMatrix, which corrects the translation and then hands the matrix to applyMatrix.
 * Zoom animations and flings are cancelled when a new touch begins, a new scale is set or the
 * matrix is reset.
 */
package com.welranex.core.gesture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

/**
 * 缩放手势的公共部分：双指缩放、拖动、惯性滑动、双击放大，单击与长按交给宿主。
 * The gestures change one matrix (scale and translation) that is applied to the content through
 * applyMatrix; the content never leaves the view where it is larger than the view and stays
 * centred where it is smaller. Subclasses say where the content is at scale 1.
 */
abstract class GestureAttacher implements View.OnTouchListener, OnGestureListener {

    /**
     * Scale bounds: a double tap cycles 1, 1.75, 3, 1; setScale clamps to [1, 3]; a pinch stops
     * taking steps once it is at or above 3 or at or below 0.5.
     */
    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 1.75f;
    static final float MAX_SCALE = 3.0f;
    /**
     * Length of a zoom animation in milliseconds.
     */
    private static final long ZOOM_DURATION = 200;

    protected final View mView;
    /**
     * The gesture's scale and translation, applied on top of the content's scale 1 rectangle.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch buffer for reading the matrix values without allocating on every call.
     */
    private final float[] mMatrixValues = new float[9];
    private final DragScaleDetector mDragScaleDetector;
    private final GestureDetector mTapDetector;
    private final OverScroller mScroller;
    private ValueAnimator mZoomAnimator;
    /**
     * Whether the content's left or right edge sits on the view's edge, as set by
     * checkAndApplyMatrix; both stay true until the first check.
     */
    private boolean mEdgeLeft = true;
    private boolean mEdgeRight = true;
    /**
     * The last scroller position already applied, so each fling frame translates only by the
     * difference.
     */
    private int mFlingX;
    private int mFlingY;

    GestureAttacher(View view) {
        mView = view;
        Context context = view.getContext();
        mScroller = new OverScroller(context);
        mDragScaleDetector = new DragScaleDetector(context, this);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Comes only after the double-tap timeout has passed, so a double tap never also
                // fires a single tap.
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // E.g. at scale 1.2 a double tap goes to 1.75, at 2.0 it goes to 3, and at 3 it
                // goes back to 1.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                setScale(target, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Forwards the long press to the view, so the view's own long click listener runs.
                mView.performLongClick();
            }
        });
        // From here on every touch on the view goes through onTouch; a later setOnTouchListener on
        // the view would replace this one.
        view.setOnTouchListener(this);
    }

    /**
     * Where the content is in the view at scale 1, or null when there is nothing to show.
     */
    abstract RectF getContentRect();

    /**
     * Shows the content with the gesture matrix (applied on top of its scale 1 position).
     */
    abstract void applyMatrix(Matrix suppMatrix);

    /**
     * A single tap at the view coordinates.
     */
    abstract void onTap(float x, float y);

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // The length of the first matrix column. With only scales and translations, as here, skewY
        // is 0 and the result is just scaleX.
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to scale (kept between 1 and 3) around the middle of the view.
     */
    public void setScale(float scale, boolean animate) {
        // Uses the view's centre as the focal point.
        setScale(scale, mView.getWidth() / 2f, mView.getHeight() / 2f, animate);
    }

    void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        // Clamped to [1, 3], e.g. 5 becomes 3 and 0.4 becomes 1.
        final float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // Stops any running zoom or fling first, so two of them never change the matrix at once.
        cancelAnimations();
        if (!animate) {
            // setScale replaces the whole matrix and drops the earlier translation; the check then
            // re-centres the content or brings it back inside the bounds.
            mSuppMatrix.setScale(target, target, focalX, focalY);
            checkAndApplyMatrix();
            return;
        }
        // Animates from the current scale, wherever an earlier gesture left it.
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), target);
        mZoomAnimator.setDuration(ZOOM_DURATION);
        mZoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // On a return to 1, the last frame sets the matrix exactly instead of by ratios,
                // so no rounding is left behind.
                if (animation.getAnimatedFraction() >= 1f && target == MIN_SCALE) {
                    // ends exactly on the target, so a return to 1 gives getScale() == 1
                    mSuppMatrix.setScale(target, target, focalX, focalY);
                } else {
                    // Each frame scales by the ratio of the new value to the current scale, e.g.
                    // frames at 1.2 then 1.5 post 1.2 and then 1.25 around the focal point.
                    float delta = value / getScale();
                    mSuppMatrix.postScale(delta, delta, focalX, focalY);
                }
                checkAndApplyMatrix();
            }
        });
        mZoomAnimator.start();
    }

    /**
     * Back to scale 1 with the content in its first position, e.g. after new content was set.
     */
    void resetMatrix() {
        cancelAnimations();
        // The identity matrix puts the content back at its scale 1 rectangle.
        mSuppMatrix.reset();
        checkAndApplyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without content, no touch is consumed, so the parent handles it.
        if (getContentRect() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the content gets the gesture; a drag at an edge hands it back in onDrag
                if (parent != null) {
                    // Keeps the parent from taking the gesture over; onDrag hands it back at an
                    // edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                cancelAnimations();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pinch below 1, releasing the fingers animates the content back to 1
                // around its own centre.
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        setScale(MIN_SCALE, rect.centerX(), rect.centerY(), true);
                    }
                }
                break;
            default:
                break;
        }
        // Both detectors see every event, including the down that starts a gesture.
        mDragScaleDetector.onTouchEvent(ev);
        mTapDetector.onTouchEvent(ev);
        // Returning true keeps the rest of the gesture's events coming to this listener.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While pinching, pointer movement belongs to the scale, so drags are ignored.
        if (mDragScaleDetector.isScaling()) {
            return;
        }
        // The translation is bounded right away by the check, which also updates the edge flags
        // tested below.
        mSuppMatrix.postTranslate(dx, dy);
        checkAndApplyMatrix();
        // At an edge a further horizontal drag belongs to the parent, e.g. a pager.
        ViewParent parent = mView.getParent();
        // E.g. with the left edge on the view's left, a 3 px drag to the right lets the parent
        // intercept; moves under 1 px do not.
        if (parent != null && ((mEdgeLeft && dx >= 1f) || (mEdgeRight && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = mView.getWidth();
        int viewHeight = mView.getHeight();
        // The scroll position is the negated display offset: content with left at -200 is scrolled
        // to x = 200.
        int startScrollX = Math.round(-rect.left);
        int startScrollY = Math.round(-rect.top);
        // Where the content is wider than the view, x ranges from 0 to the width difference, e.g.
        // 1500 in a 1000 view gives 0 to 500; otherwise min and max both equal the start, so that
        // axis does not move.
        int maxX = viewWidth < rect.width() ? Math.round(rect.width() - viewWidth) : startScrollX;
        int minX = viewWidth < rect.width() ? 0 : startScrollX;
        int maxY = viewHeight < rect.height() ? Math.round(rect.height() - viewHeight) : startScrollY;
        int minY = viewHeight < rect.height() ? 0 : startScrollY;
        // Nothing can scroll on either axis, so there is no fling.
        if (minX == maxX && minY == maxY) {
            return;
        }
        mFlingX = startScrollX;
        mFlingY = startScrollY;
        // The scroller gets no overscroll range, so the fling stops at these bounds.
        mScroller.fling(startScrollX, startScrollY, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        // The frames run in mFlingRunnable, in step with the view's animation timing.
        mView.postOnAnimation(mFlingRunnable);
    }

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the fling has ended.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // Scrolling moves opposite to the content, so the step is applied negated: a scroller
            // going from 200 to 230 translates by -30.
            mSuppMatrix.postTranslate(mFlingX - x, mFlingY - y);
            checkAndApplyMatrix();
            mFlingX = x;
            mFlingY = y;
            // Re-posts itself each frame until the scroller finishes or cancelAnimations removes
            // it.
            mView.postOnAnimation(this);
        }
    };

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // E.g. at scale 3.0 a factor of 1.05 is ignored but 0.95 is applied; at 0.49 only factors
        // above 1 are applied. A single step can still end just past a bound, e.g. 2.9 times 1.1
        // gives 3.19.
        float scale = getScale();
        // below 1 is allowed while pinching and springs back on release; above 3 is not
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            // Scales around the pinch focus, so the point between the fingers stays in place
            // before the check corrects it.
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndApplyMatrix();
        }
    }

    private void cancelAnimations() {
        // Both stopping the scroller and removing the posted frame are needed; otherwise a frame
        // that is already queued would still run once.
        mScroller.forceFinished(true);
        mView.removeCallbacks(mFlingRunnable);
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
            mZoomAnimator = null;
        }
    }

    /**
     * The content rectangle as shown now, or null without content.
     */
    RectF getDisplayRect() {
        RectF content = getContentRect();
        if (content == null) {
            return null;
        }
        // mapRect writes into its argument, so it works on a copy.
        RectF rect = new RectF(content);
        mSuppMatrix.mapRect(rect);
        return rect;
    }

    void checkAndApplyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mView.getWidth();
            int viewHeight = mView.getHeight();
            float deltaX = 0;
            float deltaY = 0;
            // Vertically, content no taller than the view is centred, e.g. height 600 at top 100
            // in a 1000 view moves by 200 - 100 = 100; taller content moves only when a gap shows
            // at the top or bottom.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            // The same rule applies on the horizontal axis.
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            mSuppMatrix.postTranslate(deltaX, deltaY);
            // The flags use the corrected position with half a pixel of slack for float rounding;
            // content that fits horizontally counts as being at both edges.
            mEdgeLeft = rect.left + deltaX >= -0.5f;
            mEdgeRight = rect.right + deltaX <= viewWidth + 0.5f;
        }
        // The matrix is passed on even without content, so the subclass still receives the reset
        // or changed matrix.
        applyMatrix(mSuppMatrix);
    }

    /**
     * Turns raw touches into drags (past the touch slop), flings and pinches for an
     * OnGestureListener; drags follow one pointer and survive other pointers going up.
     */
    private static class DragScaleDetector {
        private static final int INVALID_POINTER_ID = -1;

        private final OnGestureListener mListener;
        private final ScaleGestureDetector mScaleDetector;
        private final float mTouchSlop;
        private final float mMinimumVelocity;
        private VelocityTracker mVelocityTracker;
        private int mActivePointerId = INVALID_POINTER_ID;
        private boolean mIsDragging;
        private float mLastTouchX;
        private float mLastTouchY;

        DragScaleDetector(Context context, OnGestureListener listener) {
            mListener = listener;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // The touch slop and the minimum fling velocity come from ViewConfiguration, already
            // scaled for the screen density.
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor = detector.getScaleFactor();
                    // Bad factors are rejected; returning false makes the detector keep its
                    // reference span, so the next factor is measured from the last accepted one.
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor) || scaleFactor <= 0) {
                        return false;
                    }
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        void onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event before the drag handling below.
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointerId = ev.getPointerId(0);
                    // A new tracker is obtained for each gesture; reset recycles it when the
                    // gesture ends.
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int index = ev.findPointerIndex(mActivePointerId);
                    // The tracked pointer may be missing from this event, in which case the move
                    // is skipped.
                    if (index < 0) {
                        break;
                    }
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    float dx = x - mLastTouchX;
                    float dy = y - mLastTouchY;
                    if (!mIsDragging) {
                        // Dragging starts once the finger is at least the touch slop away from its
                        // down point, e.g. with a 24 px slop, a move of 10 px is ignored and a
                        // later move of 30 px starts the drag, carrying the whole 30 px.
                        mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                    }
                    if (mIsDragging) {
                        mListener.onDrag(dx, dy);
                        mLastTouchX = x;
                        mLastTouchY = y;
                        if (mVelocityTracker != null) {
                            mVelocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Only a real drag can fling; a tap is never turned into one.
                    if (mIsDragging && mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                        // 1000 gives the velocity in pixels per second.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float vX = mVelocityTracker.getXVelocity();
                        float vY = mVelocityTracker.getYVelocity();
                        // Releases slower than the system's minimum fling velocity end without a
                        // fling.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                            // scroll positions grow the opposite way to the content, hence the signs
                            mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                        }
                    }
                    reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerIndex = ev.getActionIndex();
                    if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                        // When the tracked finger lifts, tracking moves to another pointer (index
                        // 0, or 1 when index 0 lifted) and its position becomes the new reference,
                        // so the drag does not jump.
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = ev.getPointerId(newIndex);
                        mLastTouchX = ev.getX(newIndex);
                        mLastTouchY = ev.getY(newIndex);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        private void reset() {
            // Clears the tracked pointer and the drag state after an up or a cancel; the next down
            // sets them again.
            mActivePointerId = INVALID_POINTER_ID;
            mIsDragging = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
    }
}
