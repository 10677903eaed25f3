/*
 * Draws a tinted bitmap icon that spins continuously while running, for use as a loading
 * indicator. The constructor sets up an endless 0 to 360 ValueAnimator. start registers this
 * object as the animator's update listener and starts it. Each update stores the angle and
 * invalidates, and draw rotates the canvas by that angle before drawing the bitmap. stop removes
 * the listeners and cancels, so start and stop can alternate without stacking listeners.
 */
package com.welranex.widget.button;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.welranex.widget.R;

public class LoadDrawable extends Drawable
    implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private Resources res;
    protected ValueAnimator mValueAnimator;
    private boolean mRunning = false;
    protected int mProgressDegree = 0;
    private Paint mPaint;

    /**
     * One full turn every 800 ms at constant speed, repeating until stop; a null interpolator
     * makes ValueAnimator step linearly.
     */
    public LoadDrawable(Resources res, int color) {
        this.res = res;
        mValueAnimator = ValueAnimator.ofInt(0, 360);
        mValueAnimator.setDuration(800);
        mValueAnimator.setInterpolator(null);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        // on update listener is not added until "start" is called

        // paint used to draw the icon bitmap, tinted with the given color
        mPaint = new Paint();
        // SRC_IN keeps the bitmap's alpha and replaces its colour, so only the icon's shape shows,
        // filled with the given colour.
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public LoadDrawable(Resources res) {
        this(res, Color.WHITE);
    }

    // draws the load icon rotated by the current progress degree
    @SuppressWarnings("SuspiciousNameCombination")
    @Override public void draw(Canvas canvas) {
        // The bitmap is decoded on every draw and recycled at its end, so no bitmap is held
        // between frames.
        Bitmap bitmap =
            BitmapFactory.decodeResource(res, R.drawable.ui_component_welranex_button_load_icon);

        Rect canvasBounds = getBounds();
        int canvasHeight = canvasBounds.height();
        int canvasWidth = canvasBounds.width();

        // The margin comes from the height and is used on all four sides, e.g. 100x100 bounds give
        // a destination of 25..75 both ways; with wider bounds the icon is stretched to the width
        // minus twice that margin.
        int margin = canvasHeight / 4;

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(margin, margin, (canvasWidth - margin), (canvasHeight - margin));

        canvas.save();
        float px = canvasBounds.width() / 2.0f;
        float py = canvasHeight / 2.0f;
        // Rotation is about the centre of the bounds, so the icon spins in place.
        canvas.rotate(mProgressDegree, px, py);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
        bitmap.recycle();
        canvas.restore();
    }

    @Override public void start() {
        // register the onUpdate method and start the animation
        if (!mValueAnimator.isRunning()) {
            // Guarded by isRunning so repeated start calls don't add this listener twice.
            mValueAnimator.addUpdateListener(this);
            mValueAnimator.start();
        }
    }

    @Override public void stop() {
        if (mValueAnimator.isRunning()) {
            // Update listeners are dropped before cancel, so the angle stops changing and the next
            // start adds exactly one listener again.
            mValueAnimator.removeAllListeners();
            mValueAnimator.removeAllUpdateListeners();
            mValueAnimator.cancel();
        }
    }

    @Override public boolean isRunning() {
        return mValueAnimator.isRunning();
    }

    // update the drawable with the new progress level
    @Override public void onAnimationUpdate(ValueAnimator animation) {
        // Values run from 0 to 360, from the animator built in the constructor.
        mProgressDegree = (int) animation.getAnimatedValue();
        invalidateSelf();  // updates this drawable
    }

    // BOILERPLATE CODE: implement for compatibility
    //region Boilerplate Code
    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override public void setAlpha(int i) {
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
    }
    //endregion
}
