/*
 * Draws the adapter's items as a vertical wheel and turns drags, flings and taps into scroll
 * offsets that come to rest on a whole item. Drawing reads only mInitPosition, mTotalScrollY and
 * mItemHeight, so every kind of motion works by changing mTotalScrollY and then asking for a
 * redraw. schedule() lets at most one repeating job run at a time, either a fling's inertia task
 * or a glide, and a touch down, a new adapter or setCurrentItem cancels it. A glide ends by
 * posting a selection message, and handling it re-bases the scroll state on the item it stopped at
 * before the listener hears of it.
 */
package com.welranex.widget.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welranex.widget.wheel.adapter.WheelAdapter;
import com.welranex.widget.wheel.interfaces.IPickerViewData;
import com.welranex.widget.wheel.listener.OnItemSelectedListener;
import com.welranex.widget.wheel.timer.InertiaTimerTask;

/**
 * 滚轮: a vertical wheel of the adapter's items with the selected one in a band at its centre.
 * <p>
 * The scroll state is mInitPosition (the item that was centred when the wheel last came to rest)
 * plus mTotalScrollY, the pixels scrolled since then, so the centred position is
 * mInitPosition + mTotalScrollY / mItemHeight. Dragging changes mTotalScrollY directly, a fling runs an
 * InertiaTimerTask every 5 ms; when either stops, the wheel glides to the nearest item and reports it
 * to the OnItemSelectedListener. The tasks talk back through {@link #getHandler()}: 1000 redraws,
 * 2000 glides to the nearest item, 3000 reports the selection.
 */
public class WheelView extends View {

    public enum DividerType {
        /** lines across the whole width */
        FILL,
        /** lines as wide as the centred text */
        WRAP,
        /** a circle around the centred text */
        CIRCLE
    }

    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SMOOTH_SCROLL = 2000;
    private static final int MSG_ITEM_SELECTED = 3000;
    /** A touch shorter than this that barely moved is a tap on an item. */
    private static final long CLICK_TIMEOUT = 120;

    /**
     * Bound to the main looper when the view is built, so scheduled jobs and the message codes run
     * on the UI thread, and getHandler() hands out this handler instead of the window's.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SMOOTH_SCROLL:
                    smoothScrollToNearest();
                    break;
                case MSG_ITEM_SELECTED:
                    onItemSelected();
                    break;
                default:
                    break;
            }
        }
    };

    private final GestureDetector mGestureDetector;
    private final Paint mPaintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * The wrapper from schedule() that is currently allowed to run, or null when nothing is
     * scheduled; the wrapper compares itself against this field, so reassigning or clearing it
     * stops the old job.
     */
    private Runnable mFuture;

    private boolean mLoop;
    private boolean mCenterLabel = true;
    private boolean mAlphaGradient;
    private String mLabel;
    private DividerType mDividerType = DividerType.FILL;
    private float mLineSpacingMultiplier = 1.6f;
    private int mItemsVisibleCount = 7;
    private int mTextXOffset;

    /**
     * Height of one row in px, the centre paint's font height times mLineSpacingMultiplier; every
     * position, offset and limit is measured in it.
     */
    private float mItemHeight;
    private float mTotalScrollY;
    private int mInitPosition;

    /**
     * Raw screen Y of the last touch event, used for per-move deltas; mDownY and mDownTime keep
     * the down point for the tap test.
     */
    private float mPreviousY;
    private float mDownY;
    private long mDownTime;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Finger travel below this slop still counts as a tap on release.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, createGestureListener());
        mGestureDetector.setIsLongpressEnabled(false);
        mPaintOuter.setColor(0xFFA8A8A8);
        mPaintCenter.setColor(0xFF2A2A2A);
        mPaintDivider.setColor(0xFFD5D5D5);
        mPaintDivider.setStyle(Paint.Style.STROKE);
        // Half a density-independent pixel, but never under 1 px: density 3 gives 1.5 px, while
        // density 1 gives 0.5, which is raised to 1.
        mPaintDivider.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density * 0.5f));
        // Sets both text sizes and so derives mItemHeight; the paints are field-initialised, so
        // they already exist here.
        setTextSize(18);
    }

    /**
     * The listener whose fling calls {@link #scrollBy(float)}.
     */
    protected GestureDetector.OnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The vertical fling speed goes straight to scrollBy. Returning true makes
                // mGestureDetector.onTouchEvent report the fling, so onTouchEvent skips its own
                // glide.
                scrollBy(velocityY);
                return true;
            }
        };
    }

    /**
     * Starts an inertial scroll at the given fling speed (px/s, positive downwards).
     */
    public void scrollBy(float velocityY) {
        // Replaces any running glide or inertia; the task is given this view and runs once at
        // once, then every 5 ms until something cancels it.
        schedule(new InertiaTimerTask(this, velocityY), 5);
    }

    /**
     * Runs task on the main thread every periodMillis until {@link #cancelFuture()}, replacing the
     * task that ran before.
     */
    protected void schedule(final Runnable task, final long periodMillis) {
        // Only one job at a time, so the previous wrapper is taken off the queue and forgotten.
        cancelFuture();
        mFuture = new Runnable() {
            @Override
            public void run() {
                // A wrapper that has been replaced or cancelled does nothing if it still gets to
                // run.
                if (mFuture != this) {
                    return;
                }
                task.run();
                // Checked again after the task because the task may have called cancelFuture() (a
                // glide does when it arrives); reposting would then revive a stopped job.
                if (mFuture == this) {
                    mHandler.postDelayed(this, periodMillis);
                }
            }
        };
        // The first run is posted without delay, and later runs follow every periodMillis.
        mHandler.post(mFuture);
    }

    public void cancelFuture() {
        if (mFuture != null) {
            mHandler.removeCallbacks(mFuture);
            mFuture = null;
        }
    }

    /**
     * Overridden so that callers posting the message codes reach mHandler's handleMessage rather
     * than the window's handler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    // ======================= 数据 =======================

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A running job would keep moving the old scroll state, so it stops; the old position is
        // kept but clamped, or wrapped when cyclic, to the new count, and becomes 0 for an empty
        // or missing adapter.
        cancelFuture();
        mInitPosition = clampIndex(mInitPosition);
        mTotalScrollY = 0;
        // The measured width depends on the item texts, so layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Centres the item without animation and without telling the listener.
     */
    public void setCurrentItem(int index) {
        // Zeroing mTotalScrollY makes index the rest position at once; on 10 items, 12 wraps to 2
        // when cyclic and otherwise clamps to 9.
        cancelFuture();
        mInitPosition = clampIndex(index);
        mTotalScrollY = 0;
        invalidate();
    }

    /**
     * The item in the centre band now (also during a scroll).
     */
    public int getCurrentItem() {
        if (getItemsCount() == 0) {
            return 0;
        }
        // Example: mInitPosition 3 scrolled by 130 px with 50 px rows is 3 + 2.6, rounded to 6;
        // past the end it is clamped, or wrapped when cyclic.
        return clampIndex(Math.round(mInitPosition + mTotalScrollY / mItemHeight));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    // ======================= 外观 =======================

    public void setCyclic(boolean cyclic) {
        mLoop = cyclic;
        invalidate();
    }

    public boolean isLoop() {
        return mLoop;
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(float size) {
        // Non-positive sizes are ignored. 18 sp at a scaled density of 2 becomes 36 px for both
        // paints, and mItemHeight follows from it.
        if (size <= 0) {
            return;
        }
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mPaintOuter.setTextSize(px);
        mPaintCenter.setTextSize(px);
        measureItemHeight();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Non-positive multipliers are ignored; a font 40 px high with 1.6 gives 64 px rows.
        if (lineSpacingMultiplier > 0) {
            mLineSpacingMultiplier = lineSpacingMultiplier;
            measureItemHeight();
        }
    }

    public void setTypeface(Typeface typeface) {
        mPaintOuter.setTypeface(typeface);
        mPaintCenter.setTypeface(typeface);
        // A new typeface changes the font metrics and so the row height.
        measureItemHeight();
    }

    public void setTextColorOut(int color) {
        mPaintOuter.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color) {
        mPaintCenter.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        mPaintDivider.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        if (dividerType != null) {
            mDividerType = dividerType;
            invalidate();
        }
    }

    /**
     * Number of items shown at once; an even count is raised to the next odd one, so the selected
     * item sits in the middle.
     */
    public void setItemsVisibleCount(int count) {
        if (count > 0) {
            mItemsVisibleCount = count % 2 == 0 ? count + 1 : count;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Unit shown after the items, e.g. "年"; with centerLabel only once, beside the centred item.
     */
    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    /**
     * False instead appends mLabel to the text of every drawn item (see onDraw).
     */
    public void isCenterLabel(boolean centerLabel) {
        mCenterLabel = centerLabel;
        invalidate();
    }

    /**
     * Items fade out towards the top and bottom edge.
     */
    public void setAlphaGradient(boolean alphaGradient) {
        mAlphaGradient = alphaGradient;
        invalidate();
    }

    /**
     * Horizontal offset (px) of the items outside the centre band.
     */
    public void setTextXOffset(int textXOffset) {
        // The centred copy of an item is drawn without this offset, so an item shifts sideways as
        // it enters the band.
        mTextXOffset = textXOffset;
        invalidate();
    }

    // ============ 滚动状态 (used by the inertia tasks) ============

    public float getTotalScrollY() {
        return mTotalScrollY;
    }

    /**
     * Does not redraw by itself; a caller posts MSG_INVALIDATE (1000) to getHandler() for that.
     */
    public void setTotalScrollY(float totalScrollY) {
        mTotalScrollY = totalScrollY;
    }

    public int getInitPosition() {
        return mInitPosition;
    }

    public float getItemHeight() {
        return mItemHeight;
    }

    // ======================= 绘制 =======================

    private void measureItemHeight() {
        // Measures with the centre paint, whose size and typeface the setters keep equal to the
        // outer paint's.
        Paint.FontMetrics fm = mPaintCenter.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // Without font metrics (no font loaded) the text size stands for the line height.
        mItemHeight = (textHeight > 0 ? textHeight : mPaintCenter.getTextSize()) * mLineSpacingMultiplier;
        // A new row height changes both the measured size and every item position.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // Only the first 60 items are measured for the width, so items after the 60th do not
        // affect it.
        int count = Math.min(getItemsCount(), 60);
        for (int i = 0; i < count; i++) {
            textWidth = Math.max(textWidth, mPaintCenter.measureText(itemText(i)));
        }
        if (mLabel != null) {
            textWidth += mPaintCenter.measureText(mLabel);
        }
        // One row height is added as side margin. Example: widest text 120 px, 64 px rows and 7
        // visible items give 184 by 448 px before padding; resolveSize then applies the parent's
        // limits.
        int width = (int) (textWidth + mItemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mItemHeight * mItemsVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth();
        int height = getHeight();
        float centerY = height / 2f;
        float bandTop = centerY - mItemHeight / 2f;
        float bandBottom = centerY + mItemHeight / 2f;
        float centerTextWidth = 0;
        if (count > 0) {
            String centerLabel = mLabel != null && mCenterLabel ? mLabel : null;
            float labelWidth = centerLabel == null ? 0 : mPaintCenter.measureText(centerLabel);
            Paint.FontMetrics fm = mPaintCenter.getFontMetrics();
            // Ascent is negative, so this moves the baseline down by half the glyph height and
            // puts the text's vertical middle on y.
            float baselineOffset = -(fm.ascent + fm.descent) / 2f;
            // Fractional centred position: 5.25 means item 5 sits a quarter row above the centre
            // and item 6 three quarters of a row below it.
            float position = mInitPosition + mTotalScrollY / mItemHeight;
            int base = (int) Math.floor(position);
            float fraction = position - base;
            // One row more than half the visible count on each side: with 7 visible, k runs from
            // -4 to 4, so rows sliding in at the edges are already drawn.
            int half = mItemsVisibleCount / 2 + 1;
            for (int k = -half; k <= half; k++) {
                int index = base + k;
                // Cyclic wheels wrap the index; otherwise rows beyond either end stay empty.
                if (mLoop) {
                    index = wrap(index, count);
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String text = itemText(index);
                if (mLabel != null && !mCenterLabel) {
                    text = text + mLabel;
                }
                float y = centerY + (k - fraction) * mItemHeight;
                float distance = Math.abs(y - centerY);
                float textWidth = mPaintCenter.measureText(text);
                // Item text and centre label are centred as one block, so every row lines up with
                // the centred one.
                float x = (width - textWidth - labelWidth) / 2f;
                float baseline = y + baselineOffset;
                if (mAlphaGradient) {
                    // Opacity falls off linearly with distance from the centre and is held between
                    // 0.15 and 1; half the view height away it is 0.15, which gives alpha 38.
                    float alpha = 1f - distance / (height / 2f);
                    mPaintOuter.setAlpha((int) (255 * Math.max(0.15f, Math.min(1f, alpha))));
                }
                // The part of an item inside the centre band is drawn in the centre colour, the rest
                // in the outer colour, so an item changes colour as it crosses the band.
                if (y - mItemHeight / 2f < bandTop) {
                    // There are three clipped draws: the part above the band, the part below it
                    // and the part inside it. Each outer draw runs only when the row reaches past
                    // that band edge.
                    int save = canvas.save();
                    canvas.clipRect(0, 0, width, bandTop);
                    canvas.drawText(text, x + mTextXOffset, baseline, mPaintOuter);
                    canvas.restoreToCount(save);
                }
                if (y + mItemHeight / 2f > bandBottom) {
                    int save = canvas.save();
                    canvas.clipRect(0, bandBottom, width, height);
                    canvas.drawText(text, x + mTextXOffset, baseline, mPaintOuter);
                    canvas.restoreToCount(save);
                }
                // A row overlaps the band while its centre is less than one row height away.
                if (distance < mItemHeight) {
                    int save = canvas.save();
                    canvas.clipRect(0, bandTop, width, bandBottom);
                    canvas.drawText(text, x, baseline, mPaintCenter);
                    canvas.restoreToCount(save);
                }
                // The row nearest the centre supplies the width used to place the label and to
                // size the WRAP and CIRCLE dividers.
                if (distance < mItemHeight / 2f) {
                    centerTextWidth = textWidth;
                }
            }
            if (centerLabel != null) {
                // Starts where the centred block starts, plus the item text, so the label follows
                // the centred text directly.
                float x = (width - centerTextWidth - labelWidth) / 2f + centerTextWidth;
                canvas.drawText(centerLabel, x, centerY + baselineOffset, mPaintCenter);
                // Widened so the divider covers text and label together.
                centerTextWidth += labelWidth;
            }
        }
        // Dividers are drawn even when there are no items, and then frame an empty band.
        drawDivider(canvas, width, centerY, bandTop, bandBottom, centerTextWidth);
    }

    private void drawDivider(Canvas canvas, int width, float centerY, float bandTop, float bandBottom, float textWidth) {
        // A quarter row of room on each side of the text, for the WRAP lines and the circle's
        // radius.
        float padding = mItemHeight / 4f;
        switch (mDividerType) {
            case WRAP: {
                // The lines span the text plus padding and are kept inside the view.
                float left = Math.max(0, (width - textWidth) / 2f - padding);
                float right = Math.min(width, (width + textWidth) / 2f + padding);
                canvas.drawLine(left, bandTop, right, bandTop, mPaintDivider);
                canvas.drawLine(left, bandBottom, right, bandBottom, mPaintDivider);
                break;
            }
            case CIRCLE:
                // The radius never falls below half a row, so a short or empty text still gets a
                // circle as tall as the band.
                canvas.drawCircle(width / 2f, centerY, Math.max(textWidth / 2f + padding, mItemHeight / 2f), mPaintDivider);
                break;
            case FILL:
            default:
                canvas.drawLine(0, bandTop, width, bandTop, mPaintDivider);
                canvas.drawLine(0, bandBottom, width, bandBottom, mPaintDivider);
                break;
        }
    }

    /**
     * Only called with an index below getItemsCount(), which is 0 when there is no adapter, so
     * mAdapter is set here.
     */
    private String itemText(int index) {
        Object item = mAdapter.getItem(index);
        if (item == null) {
            return "";
        }
        // Picker data supplies its own display text; anything else uses toString().
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }

    // ======================= 触摸 =======================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the wheel does not consume touches.
        if (getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event before the switch. With the default listener, onFling is
        // the only callback that returns true, so fling is true only on an up event that ended in
        // a fling.
        boolean fling = mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = SystemClock.uptimeMillis();
                // A finger on the wheel stops any inertia or glide.
                cancelFuture();
                // Raw coordinates are screen-based, so deltas stay correct even if the view moves
                // during the drag.
                mPreviousY = event.getRawY();
                mDownY = mPreviousY;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag; the claim is
                    // released on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving up gives a positive dy and a larger offset, which brings later
                // items to the centre.
                float dy = mPreviousY - event.getRawY();
                mPreviousY = event.getRawY();
                mTotalScrollY += dy;
                if (!mLoop) {
                    // Allows a quarter item of overscroll at either end.
                    float top = -mInitPosition * mItemHeight - mItemHeight * 0.25f;
                    float bottom = (getItemsCount() - 1 - mInitPosition) * mItemHeight + mItemHeight * 0.25f;
                    // A move is undone only when it goes further past a limit, so dragging back
                    // always works. Example: at rest on item 0 of 10 with 50 px rows, the offset
                    // may range from -12.5 to 462.5 px.
                    if ((mTotalScrollY < top && dy < 0) || (mTotalScrollY > bottom && dy > 0)) {
                        mTotalScrollY -= dy;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // After a fling the inertia task owns the motion, so no glide starts here.
                if (!fling) {
                    // Under 120 ms and within the touch slop of the down point counts as a tap.
                    boolean tap = event.getAction() == MotionEvent.ACTION_UP
                            && SystemClock.uptimeMillis() - mDownTime < CLICK_TIMEOUT
                            && Math.abs(event.getRawY() - mDownY) < mTouchSlop;
                    if (tap) {
                        // A tap moves the tapped item into the centre.
                        int steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                        int target = Math.round(mInitPosition + mTotalScrollY / mItemHeight) + steps;
                        smoothScrollToIndex(target);
                    } else {
                        // Any other release settles on the nearest whole item.
                        smoothScrollToNearest();
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Every handled event redraws, and returning true keeps the rest of the gesture coming
        // here.
        invalidate();
        return true;
    }

    private void smoothScrollToNearest() {
        if (getItemsCount() == 0) {
            return;
        }
        smoothScrollToIndex(Math.round(mInitPosition + mTotalScrollY / mItemHeight));
    }

    /**
     * Glides until the (unwrapped) index is centred; a non-cyclic wheel stops at its ends.
     */
    private void smoothScrollToIndex(int index) {
        // Cyclic wheels keep the unwrapped index so the glide goes the short way across the end:
        // on 10 items at rest on 9, target 10 is one row down, and getCurrentItem() wraps it to 0
        // afterwards.
        if (!mLoop) {
            index = clampIndex(index);
        }
        // Target offset in px, measured from the current rest item.
        final float target = (index - mInitPosition) * mItemHeight;
        schedule(new Runnable() {
            @Override
            public void run() {
                float remaining = target - mTotalScrollY;
                // Within a pixel it snaps exactly, stops its own job and asks for the selection
                // report, which is queued as a message and so runs after this tick.
                if (Math.abs(remaining) <= 1f) {
                    mTotalScrollY = target;
                    cancelFuture();
                    mHandler.sendEmptyMessage(MSG_ITEM_SELECTED);
                    return;
                }
                // Each 10 ms tick covers a fifth of what remains, but at least 1 px: 100 px left
                // moves 20, then 16, then 12.8, slowing down towards the item.
                float step = remaining * 0.2f;
                if (Math.abs(step) < 1f) {
                    step = Math.signum(remaining);
                }
                mTotalScrollY += step;
                mHandler.sendEmptyMessage(MSG_INVALIDATE);
            }
        }, 10);
    }

    private void onItemSelected() {
        if (getItemsCount() == 0) {
            return;
        }
        // The wheel is at rest on an item: it becomes the new starting point.
        int index = getCurrentItem();
        // Folding the offset into mInitPosition makes later overscroll limits and glide targets
        // relative to this item; getCurrentItem() has already wrapped or clamped it.
        mInitPosition = index;
        mTotalScrollY = 0;
        invalidate();
        // The listener is told after the state is updated, so getCurrentItem() inside the callback
        // returns the same index.
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(index);
        }
    }

    /**
     * Returns 0 for an empty wheel, wraps when cyclic and otherwise clamps to 0..count-1.
     */
    private int clampIndex(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (mLoop) {
            return wrap(index, count);
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private static int wrap(int index, int count) {
        // Java's % keeps the sign of index, so count is added before a second %: wrap(-1, 5) is
        // (-1 + 5) % 5 = 4.
        return ((index % count) + count) % count;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating job, which would otherwise keep posting itself to the main looper
        // after the view is gone.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
