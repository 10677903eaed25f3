/*
 * Draws and drives a horizontal value slider: config() copies a ConfigBuilder's settings into the
 * fields, trackLeft, trackRight, trackY, xOf and valueAt map between values and pixels, onMeasure
 * and onDraw lay out the track, section marks, labels, thumb and bubble from those same helpers,
 * and onTouchEvent turns drags into values. Every value change goes through setProgressInternal,
 * which clamps to the range, refreshes the bubble text and notifies the listener. On lift the
 * listener first hears the raw value, then the value is snapped to a section if asked, then the
 * listener hears the final value.
 */
package com.welranex.nques.common.ui.donate.seekar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带气泡的分段滑动条. A track from min to max split into sectionCount sections; the part left of
 * the thumb is drawn in secondTrackColor, the section values are written under the track, and a
 * BubbleDrawable above the thumb shows the current value. Settings come from getConfigBuilder()
 * and take effect on build().
 */
public class BubbleSeekBar extends View {

    /**
     * Defaults used until build() is called; config() replaces each of these.
     */
    private float mMin = 0f;
    private float mMax = 100f;
    private float mProgress = 0f;
    private int mSectionCount = 10;
    private int mTrackColor = 0xFFEEEEEE;
    private int mSecondTrackColor = 0xFFF05022;
    private int mThumbColor = Color.BLACK;
    private boolean mShowSectionText;
    private int mSectionTextColor = 0xFF909090;
    /**
     * Held in pixels, converted from sp in the constructor and again in config().
     */
    private int mSectionTextSize;
    private boolean mShowThumbText;
    private boolean mShowSectionMark;
    private boolean mSeekBySection;
    private boolean mTouchToSeek;
    private boolean mAlwaysShowBubble;
    private boolean mAutoAdjustSectionMark;
    /**
     * 0 labels only the two ends; any other value labels each drawn section.
     */
    private int mSectionTextPosition;
    private boolean mDisabled;

    /**
     * One paint is shared by every measuring and drawing step, so each step sets the color, text
     * size, stroke or alignment it needs before use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its intrinsic width decides how far the track is inset from both sides, and its height how
     * much room is left above the track.
     */
    private final BubbleDrawable mBubble;
    private final int mTrackSize;
    private final int mThumbRadius;
    /**
     * True from an accepted down until the following up or cancel; while set, the thumb is
     * enlarged, the bubble is drawn and moves change the value.
     */
    private boolean mDragging;
    private OnProgressChangedListener mListener;
    /**
     * Created on first request and kept, so repeated getConfigBuilder() calls edit the same
     * settings.
     */
    private ConfigBuilder mConfigBuilder;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBubble = new BubbleDrawable(context);
        // The bubble starts out showing the starting value, 0, before any setting is applied.
        mBubble.setText(format(mProgress));
        mTrackSize = dp(3);
        mThumbRadius = dp(8);
        // Default label size in pixels; config() replaces it with the builder's size converted
        // from sp.
        mSectionTextSize = sp(14);
    }

    public ConfigBuilder getConfigBuilder() {
        if (mConfigBuilder == null) {
            mConfigBuilder = new ConfigBuilder(this);
        }
        return mConfigBuilder;
    }

    void config(ConfigBuilder b) {
        mMin = b.min;
        // A max not above min becomes min + 1, so the range used as a divisor in xOf and as a
        // width in sectionValue and valueAt is never zero or negative; e.g. min 5 and max 5 give
        // the range 5..6.
        mMax = b.max > b.min ? b.max : b.min + 1;
        // At least one section, so sectionValue() never divides by zero.
        mSectionCount = Math.max(1, b.sectionCount);
        mTrackColor = b.trackColor;
        mSecondTrackColor = b.secondTrackColor;
        mThumbColor = b.thumbColor;
        mShowSectionText = b.showSectionText;
        mSectionTextColor = b.sectionTextColor;
        mSectionTextSize = sp(b.sectionTextSize);
        mShowThumbText = b.showThumbText;
        mShowSectionMark = b.showSectionMark;
        mSeekBySection = b.seekBySection;
        mTouchToSeek = b.touchToSeek;
        mAlwaysShowBubble = b.alwaysShowBubble;
        mAutoAdjustSectionMark = b.autoAdjustSectionMark;
        mSectionTextPosition = b.sectionTextPosition;
        mDisabled = b.disable;
        // A disabled bar refuses touches and draws its thumb in the track color.
        setEnabled(!mDisabled);
        // Set after the range so the builder's progress is clamped to the new bounds; the listener
        // hears it with fromUser false, and only if the value changed.
        setProgressInternal(b.progress, false);
        // The height depends on the bubble, thumb text and label settings just copied, so the view
        // is measured again.
        requestLayout();
        invalidate();
    }

    /** The current value rounded to a whole number. */
    public int getProgress() {
        // Math.round gives the nearest whole number; e.g. 42.5 gives 43 and 42.4 gives 42.
        return Math.round(mProgress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    private void setProgressInternal(float progress, boolean fromUser) {
        // Clamped into the range; e.g. with 0..100 a value of 130 becomes 100 and -5 becomes 0.
        float p = Math.max(mMin, Math.min(mMax, progress));
        // The listener is called only for a real change, but the view is redrawn either way.
        if (p != mProgress) {
            mProgress = p;
            mBubble.setText(format(mProgress));
            if (mListener != null) {
                mListener.onProgressChanged(this, getProgress(), mProgress, fromUser);
            }
        }
        invalidate();
    }

    private float sectionValue() {
        // Value width of one section; 0..100 with 10 sections gives 10.
        return (mMax - mMin) / mSectionCount;
    }

    private float snap(float value) {
        float step = sectionValue();
        // Rounds to the nearest section boundary counted from mMin; e.g. min 0, step 10 and value
        // 47 give round(4.7) = 5, so 50.
        return mMin + Math.round((value - mMin) / step) * step;
    }

    private float trackLeft() {
        // Inset by the larger of the thumb radius and half the bubble width, so the thumb and a
        // bubble centred on it fit inside the view at both ends.
        return getPaddingLeft() + Math.max(mThumbRadius, mBubble.getIntrinsicWidth() / 2f);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - Math.max(mThumbRadius, mBubble.getIntrinsicWidth() / 2f);
    }

    /**
     * Room above the track is the bubble height plus 4dp when the bubble always shows, else 4dp
     * plus one line of thumb text (ascent is negative, so subtracting it adds height), else
     * nothing; the thumb radius then centres the track under that room.
     */
    private float trackY() {
        return getPaddingTop() + (mAlwaysShowBubble ? mBubble.getIntrinsicHeight() + dp(4)
                : mShowThumbText ? dp(4) - mPaint.ascent() : 0) + mThumbRadius;
    }

    private float xOf(float value) {
        // Linear map from value to x; e.g. a track from 20 to 220 and range 0..100 put value 25 at
        // 20 + 200 * 0.25 = 70.
        return trackLeft() + (trackRight() - trackLeft()) * (value - mMin) / (mMax - mMin);
    }

    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        // A zero or negative width, as before layout, maps every x to mMin instead of dividing by
        // it.
        float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        // Clamped to 0..1, so touches left or right of the track give mMin or mMax.
        return mMin + Math.max(0f, Math.min(1f, fraction)) * (mMax - mMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text size must be set before ascent and descent are read, both here and in trackY().
        mPaint.setTextSize(mSectionTextSize);
        int height = (int) trackY() + mThumbRadius + getPaddingBottom();
        if (mShowSectionText) {
            // Room below the track for the section labels: the 6dp gap plus one line of text.
            height += dp(6) + (int) (mPaint.descent() - mPaint.ascent());
        }
        // The width comes from the parent's spec or the suggested minimum; the height is the
        // computed one, limited by the spec.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float thumbX = xOf(mProgress);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mTrackSize);
        mPaint.setColor(mTrackColor);
        // The full track is drawn first and the filled part from the left end to the thumb over
        // it.
        canvas.drawLine(trackLeft(), y, trackRight(), y, mPaint);
        mPaint.setColor(mSecondTrackColor);
        canvas.drawLine(trackLeft(), y, thumbX, y, mPaint);

        mPaint.setTextSize(mSectionTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // with many sections only the ends are labelled (or marked) so the texts stay readable
        boolean everySection = mSectionCount <= 10;
        for (int i = 0; i <= mSectionCount; i++) {
            if (!everySection && i != 0 && i != mSectionCount) {
                continue;
            }
            // Section i's value; with 0..100 and 10 sections, i = 3 gives 30.
            float value = mMin + i * sectionValue();
            float x = xOf(value);
            if (mShowSectionMark) {
                // Marks at or left of the thumb take the filled color, the rest the track color.
                mPaint.setColor(value <= mProgress ? mSecondTrackColor : mTrackColor);
                canvas.drawCircle(x, y, mTrackSize * 1.5f, mPaint);
            }
            // Position 0 labels only the two ends; any other position labels each section the loop
            // reaches.
            if (mShowSectionText && (mSectionTextPosition != 0 || i == 0 || i == mSectionCount)) {
                mPaint.setColor(mSectionTextColor);
                // The baseline sits 6dp plus the ascent below the thumb's bottom edge, so the top
                // of the text starts 6dp under the thumb.
                canvas.drawText(format(value), x, y + mThumbRadius + dp(6) - mPaint.ascent(), mPaint);
            }
        }

        // The thumb is drawn last so it covers the track and the marks beneath it.
        mPaint.setColor(isEnabled() ? mThumbColor : mTrackColor);
        // The thumb grows by a fifth while dragged.
        canvas.drawCircle(thumbX, y, mDragging ? mThumbRadius * 1.2f : mThumbRadius, mPaint);
        // Thumb text is drawn only when the bubble is not always shown, using the space trackY()
        // left for it.
        if (mShowThumbText && !mAlwaysShowBubble) {
            mPaint.setColor(mSecondTrackColor);
            canvas.drawText(format(mProgress), thumbX, y - mThumbRadius - dp(4), mPaint);
        }
        if (mAlwaysShowBubble || mDragging) {
            // The bubble gets the view width, is sized to its own intrinsic size, then moved so
            // its centre sits over the thumb.
            mBubble.setContainerWidth(getWidth());
            int w = mBubble.getIntrinsicWidth();
            mBubble.setBounds(0, 0, w, mBubble.getIntrinsicHeight());
            mBubble.offsetHorizon((int) (thumbX - w / 2f));
            canvas.save();
            // Drawn from the top padding, in the space trackY() reserves above the track.
            canvas.translate(0, getPaddingTop());
            mBubble.draw(canvas);
            canvas.restore();
        }
    }

    private static String format(float value) {
        // Labels and bubble show whole numbers; e.g. 12.6 shows 13.
        return String.valueOf(Math.round(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and takes no part in the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down counts as on the thumb within two thumb radii horizontally; a down
                // elsewhere is refused unless touch-to-seek is set.
                boolean onThumb = Math.abs(event.getX() - xOf(mProgress)) <= mThumbRadius * 2;
                if (!onThumb && !mTouchToSeek) {
                    return false;
                }
                mDragging = true;
                // Keeps a scrolling parent from taking the gesture over during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The value jumps to the touch point on the down itself, not only on the first
                // move.
                setProgressInternal(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    setProgressInternal(valueAt(event.getX()), true);
                }
                // Moves are consumed only while a drag is in progress.
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                // Gives the parent back its right to intercept touches.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    // Reports the raw value before any snapping.
                    mListener.getProgressOnActionUp(this, getProgress(), mProgress);
                }
                if (mSeekBySection || mAutoAdjustSectionMark) {
                    // Snaps to the nearest section boundary; passed as a user change so the
                    // listener sees the snapped value.
                    setProgressInternal(snap(mProgress), true);
                }
                if (mListener != null) {
                    // Reports the value after snapping, or the raw value if no snapping is set.
                    mListener.getProgressOnFinally(this, getProgress(), mProgress, true);
                }
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }

    private int dp(float dp) {
        // Truncates to whole pixels; sp() does the same for text sizes.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int sp(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Collects the settings; build() hands them to the seek bar.
     */
    public static class ConfigBuilder {
        /**
         * Defaults match the seek bar's own; sectionTextSize here is in sp and converted by
         * config().
         */
        private final BubbleSeekBar mBar;
        float min = 0f;
        float max = 100f;
        float progress = 0f;
        int sectionCount = 10;
        int trackColor = 0xFFEEEEEE;
        int secondTrackColor = 0xFFF05022;
        int thumbColor = Color.BLACK;
        boolean showSectionText;
        int sectionTextColor = 0xFF909090;
        int sectionTextSize = 14;
        boolean showThumbText;
        boolean showSectionMark;
        boolean seekBySection;
        boolean touchToSeek;
        boolean alwaysShowBubble;
        boolean autoAdjustSectionMark;
        int sectionTextPosition;
        boolean disable;

        ConfigBuilder(BubbleSeekBar bar) {
            mBar = bar;
        }

        public ConfigBuilder min(float min) { this.min = min; return this; }
        public ConfigBuilder max(float max) { this.max = max; return this; }
        public ConfigBuilder progress(float progress) { this.progress = progress; return this; }
        public ConfigBuilder sectionCount(int sectionCount) { this.sectionCount = sectionCount; return this; }
        public ConfigBuilder trackColor(int color) { this.trackColor = color; return this; }
        public ConfigBuilder secondTrackColor(int color) { this.secondTrackColor = color; return this; }
        public ConfigBuilder thumbColor(int color) { this.thumbColor = color; return this; }
        public ConfigBuilder showSectionText() { this.showSectionText = true; return this; }
        public ConfigBuilder sectionTextColor(int color) { this.sectionTextColor = color; return this; }
        /** In sp. */
        public ConfigBuilder sectionTextSize(int size) { this.sectionTextSize = size; return this; }
        public ConfigBuilder showThumbText() { this.showThumbText = true; return this; }
        public ConfigBuilder showSectionMark() { this.showSectionMark = true; return this; }
        public ConfigBuilder seekBySection() { this.seekBySection = true; return this; }
        public ConfigBuilder touchToSeek() { this.touchToSeek = true; return this; }
        public ConfigBuilder alwaysShowBubble() { this.alwaysShowBubble = true; return this; }
        public ConfigBuilder autoAdjustSectionMark() { this.autoAdjustSectionMark = true; return this; }
        /** 0 texts at both ends only, 1 or 2 a text under every section mark. */
        public ConfigBuilder sectionTextPosition(int position) { this.sectionTextPosition = position; return this; }
        public ConfigBuilder disable(boolean disable) { this.disable = disable; return this; }

        public void build() {
            // Applies all fields at once; until this runs, the setters above have no effect on the
            // bar.
            mBar.config(this);
        }
    }

    public interface OnProgressChangedListener {
        /**
         * Called on each change of the clamped value, from config() with fromUser false and from
         * touches with true.
         */
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /**
         * Called on lift, before any snapping.
         */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /**
         * Called on lift after snapping, with fromUser true.
         */
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
