/*
 * A camera shutter view that tells a tap from a hold by how long the press lasts. On ACTION_DOWN
 * it calls start, starts recording at once if video is supported, and runs a 10000 ms linear
 * animator whose value is the elapsed milliseconds. For the first 200 ms the background grows
 * until it fills the button. After that the press counts as long, and the ring shows recording
 * progress until it reaches full and the capture ends. On ACTION_UP a short press cancels the
 * recording and takes a photo, while a long press finishes the recording; both then end in
 * finishCapture, which stops the animator and calls complete.
 */
package com.welranex.camera.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welranex.camera.R;

/**
 * 相机拍摄
 */
public class CaptureButton extends FrameLayout {

    /**
     * 按下时间大于该时间则为录视频
     */
    private static final long RECORD_VIDEO_PRESS_DURATION = 200;

    /**
     * 录制视频最长时间
     */
    private static final long MAX_DURATION = 10000;

    /**
     * Every callback goes through the wrapper methods below, so a missing listener only skips
     * notifications and never stops the touch handling.
     */
    private OnCaptureListener onCaptureListener;

    /**
     * Non-null and running only while a press is live; ACTION_UP and ACTION_CANCEL check its
     * running state to decide whether the gesture still needs finishing.
     */
    private ValueAnimator valueAnimator;

    /**
     * Both children come from the inflated layout and are looked up in onFinishInflate; the
     * animation update and reset dereference them without checks.
     */
    private View captureBg;
    private RingView ringView;

    /**
     * 是否长按，长按为true
     */
    private boolean isLongPress = false;

    /**
     * 支持拍摄
     */
    private boolean supportTakePhoto = true;

    /**
     * 支持录制
     */
    private boolean supportRecordVideo = true;

    public CaptureButton(@NonNull Context context) {
        this(context, null);
    }

    public CaptureButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views direct children of this
     * FrameLayout, which is where findViewById finds them.
     */
    public CaptureButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.camera_capture_button, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up here rather than in the constructor, so the fields stay null
        // until the view's own inflation has finished.
        captureBg = findViewById(R.id.capture_bg);
        ringView = findViewById(R.id.ring_progress);
    }


    /**
     * Each of these four wrappers forwards one step of the capture to the listener and returns
     * quietly when none is set.
     */
    public void takePhoto() {
        if (onCaptureListener == null) {
            return;
        }

        onCaptureListener.takePhoto();
    }

    public void startRecordVideo() {
        if (onCaptureListener == null) {
            return;
        }

        onCaptureListener.startRecord();
    }

    public void finishRecordVideo() {
        if (onCaptureListener == null) {
            return;
        }

        onCaptureListener.finishRecord();
    }

    public void cancelRecordVideo() {
        if (onCaptureListener == null) {
            return;
        }

        onCaptureListener.cancelRecord();
    }

    /**
     * The range 0..10000 matches the 10000 ms duration and the interpolation is linear, so each
     * animated value is the time in milliseconds since the press began.
     */
    public void startCaptureAnimation() {
        valueAnimator = ValueAnimator.ofInt(0, (int) MAX_DURATION);

        // 线性插值
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(MAX_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int time = (int) animation.getAnimatedValue();

                float progress = 0;

                // Past 200 ms the press becomes a hold: at 5100 ms, time drops to 4900 and
                // progress is 4900 / 9800 = 0.5. Without video support, progress stays 0.
                if (time > RECORD_VIDEO_PRESS_DURATION) {
                    isLongPress = true;

                    if (supportRecordVideo) {
                        time -= RECORD_VIDEO_PRESS_DURATION;
                        progress = time * 1.0F / (MAX_DURATION - RECORD_VIDEO_PRESS_DURATION);
                    }

                    // Clamping time to 200 keeps the scale below pinned at its maximum for the
                    // rest of the hold.
                    time = (int) RECORD_VIDEO_PRESS_DURATION;
                }

                // 最大放大倍数
                float maxScale = getMeasuredWidth() * 1.0F / captureBg.getMeasuredWidth();

                // Linear growth from 1 at 0 ms to maxScale at 200 ms; with maxScale 1.667, 100 ms
                // gives 0.667 * 100 / 200 + 1 = 1.333.
                float scale = (maxScale - 1.0F) * time / RECORD_VIDEO_PRESS_DURATION + 1.0F;
                captureBg.setScaleX(scale);
                captureBg.setScaleY(scale);

                ringView.setProgress(progress);

                // Reaching full progress at 10000 ms ends the recording itself. The animator is
                // then released, so a later ACTION_UP sees no running animator and does nothing
                // more.
                if (progress >= 1.0F) {
                    finishRecordVideo();
                    finishCapture();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Cancelling stops further update callbacks, and clearing the field makes the touch cases
     * treat the gesture as already over.
     */
    public void releaseCaptureAnimation() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isEnabled()) {
                    return super.onTouchEvent(event);
                }

                // Cleared on each new press, because the update listener only ever sets it to
                // true.
                isLongPress = false;

                if (onCaptureListener != null) {
                    onCaptureListener.start();
                }

                // Recording starts on the press itself, before a tap can be told from a hold; a
                // tap later cancels it in ACTION_UP.
                if (supportRecordVideo) {
                    startRecordVideo();
                }

                startCaptureAnimation();
                break;
            }

            case MotionEvent.ACTION_UP:
                // 是否是点击
                if (valueAnimator == null || !valueAnimator.isRunning()) {
                    return super.onTouchEvent(event);
                }

                if (isLongPress) {
                    // 录视频
                    if (supportRecordVideo) {
                        finishRecordVideo();
                    } else if (supportTakePhoto) {
                        takePhoto();
                    }
                } else {
                    // 拍照
                    if (supportTakePhoto) {
                        // The recording started on ACTION_DOWN is dropped first, so a tap yields
                        // only the photo.
                        if (supportRecordVideo) {
                            cancelRecordVideo();
                        }
                        takePhoto();
                        // Only the tap path resets the scale here; the ring progress is still 0
                        // because the 200 ms threshold was never passed.
                        captureBg.setScaleX(1f);
                        captureBg.setScaleY(1f);
                    } else if (supportRecordVideo) {
                        finishRecordVideo();
                    }
                }
                // fall through

            case MotionEvent.ACTION_CANCEL:
                // 结束动画
                if (valueAnimator == null || !valueAnimator.isRunning()) {
                    // Reached both by fall-through from ACTION_UP and by ACTION_CANCEL.
                    return super.onTouchEvent(event);
                }
                // A cancel alone drops the recording started on ACTION_DOWN.
                if (event.getAction() == MotionEvent.ACTION_CANCEL && supportRecordVideo) {
                    cancelRecordVideo();
                }
                finishCapture();
                break;
        }
        return true;
    }

    /**
     * Leaves the background scale and ring progress as they are; reset() restores those visuals.
     */
    private void finishCapture() {
        releaseCaptureAnimation();
        isLongPress = false;

        // 结束回调
        if (onCaptureListener != null) {
            onCaptureListener.complete();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so its updates can no longer touch children or call the listener once
        // the view is detached.
        releaseCaptureAnimation();
    }

    /**
     * Restores the resting look: background at normal size and an empty ring.
     */
    public void reset() {
        captureBg.setScaleX(1f);
        captureBg.setScaleY(1f);
        ringView.setProgress(0);
    }

    public void setOnCaptureListener(OnCaptureListener onCaptureListener) {
        this.onCaptureListener = onCaptureListener;
    }

    public boolean isSupportTakePhoto() {
        return supportTakePhoto;
    }

    /**
     * These flags are read on every touch event and animation frame, so a change takes effect at
     * once, even during a press.
     */
    public void setSupportTakePhoto(boolean supportTakePhoto) {
        this.supportTakePhoto = supportTakePhoto;
    }

    public boolean isSupportRecordVideo() {
        return supportRecordVideo;
    }

    public void setSupportRecordVideo(boolean supportRecordVideo) {
        this.supportRecordVideo = supportRecordVideo;
    }

    /**
     * 圆环
     */

    public static class RingView extends View {

        /**
         * A stroke-only paint, so drawArc draws an outline rather than a filled wedge.
         */
        private Paint paint;
        /**
         * Given in dp and turned into pixels by dp2px when the paint is made.
         */
        private static final int STROKE_WIDTH = 4;
        private float progress = 0;

        public RingView(Context context) {
            this(context, null);
        }

        public RingView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaint();
        }

        public void initPaint() {
            paint = new Paint();
            paint.setStrokeWidth(dp2px(getContext(), STROKE_WIDTH));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFF4612);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Progress runs from 0 to 1, so 0.25 sweeps 90 degrees.
            float angle = progress * 360.0F;
            // Insetting by half the stroke width keeps the thick outline inside the view bounds
            // instead of clipping it at the edges.
            RectF rect = new RectF(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2, width - paint.getStrokeWidth() / 2, height - paint.getStrokeWidth() / 2);
            // Starting at -90 degrees puts the arc's start at 12 o'clock, and the positive sweep
            // fills it clockwise.
            canvas.drawArc(rect, -90.0F, angle, false, paint);
        }

        /**
         * Rounds to the nearest pixel: 4 dp at density 2.75 gives 11.0 + 0.5 = 11.5, which
         * truncates to 11.
         */
        public int dp2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }

        /**
         * invalidate schedules onDraw, so each animation frame redraws the ring with the new
         * sweep.
         */
        public void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Per press the order is start, startRecord (if video is supported), then takePhoto and/or
     * cancelRecord or finishRecord, and lastly complete; cancelRecord comes before takePhoto on a
     * tap.
     */
    public interface OnCaptureListener {
        void start();

        void complete();

        void takePhoto();

        void startRecord();

        void finishRecord();

        void cancelRecord();
    }
}
