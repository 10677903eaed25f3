/*
 * Masks the four corners of its area with one color. It builds one quarter-corner bitmap, then
 * draws it four times, rotated and shifted into each corner.
 */
package com.welranex.onlinemeeting.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.core.utils.ViewUtils;
import com.welranex.onlinemeeting.R;

/**
 * Draws rounded corners by painting the area outside the radius in the given color
 * at each of the four corners. It builds the corner pixel by pixel on every draw,
 * so avoid it where possible.
 */
public class CornerView extends View {

    /**
     * Defaults are an 8 dp radius and the broadcaster background color, and setStyle replaces
     * both.
     */
    private int radius = ViewUtils.dp2px(getContext(), 8);
    private int color = getContext().getColor(R.color.online_meeting_broadcaster_bg);

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero radius, which includes setStyle values below 0.5, draws nothing, because
        // Bitmap.createBitmap rejects a zero size.
        if (radius == 0) return;
        Bitmap corner = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < radius; i++) {
            for (int j = 0; j < radius; j++) {
                // Colors each pixel that lies farther than radius from (radius, radius), the
                // bitmap's bottom-right point. With radius 8, pixel (0,0) gives 64 + 64 = 128 > 64
                // and is painted, while (4,4) gives 32 and stays transparent.
                if (Math.pow(radius - i, 2) + Math.pow(radius - j, 2) > Math.pow(radius, 2)) {
                    corner.setPixel(i, j, color);
                }
            }
        }
        Matrix matrix = new Matrix();
        canvas.drawBitmap(corner, matrix, null);

        matrix.reset();

        // Rotating 90 degrees about (radius, radius) moves the bitmap to x from radius to
        // 2*radius, hence the shift by width - 2*radius to reach the right edge. The 270 and 180
        // degree copies are offset the same way.
        matrix.postRotate(90, radius, radius);
        matrix.postTranslate(canvas.getWidth() - radius * 2, 0);
        canvas.drawBitmap(corner, matrix, null);

        matrix.reset();
        matrix.postRotate(270, radius, radius);
        matrix.postTranslate(0, canvas.getHeight() - radius * 2);
        canvas.drawBitmap(corner, matrix, null);

        matrix.reset();
        matrix.postRotate(180, radius, radius);
        matrix.postTranslate(canvas.getWidth() - radius * 2, canvas.getHeight() - radius * 2);
        canvas.drawBitmap(corner, matrix, null);
    }

    /**
     * Rounds to the nearest pixel, so 7.6 becomes 8. The new style takes effect on the next
     * onDraw.
     */
    public void setStyle(float radius, int color) {
        this.radius = (int) (radius + 0.5f);
        this.color = color;
    }
}
