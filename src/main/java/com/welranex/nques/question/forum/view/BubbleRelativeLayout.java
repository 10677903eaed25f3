/*
 * Lays out children like a RelativeLayout and paints a translucent black rounded rectangle behind
 * them, with a triangular leg on one side. setBubbleParams picks the side and the leg's pixel
 * offset along it. onDraw rebuilds one path from the rectangle and a single leg prototype, rotated
 * and moved by a matrix made for that side. A bottom PADDING strip is kept out of both the
 * children and the rectangle so a bottom leg has room, and the paint's CornerPathEffect rounds the
 * corners.
 */
package com.welranex.nques.question.forum.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Android弹出框提示确定位置的气泡效果
 *
 */
public class BubbleRelativeLayout extends RelativeLayout {
    public enum BubbleLegOrientation {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM,
        NONE
    }

    public static float CORNER_RADIUS = 8;
    public static int LEG_HALF_BASE = 30;
    public static int PADDING = 30;
    public static float STROKE_WIDTH = 2;
    public static int SHADOW_COLOR = Color.argb(100, 0, 0, 0);

    public static float MIN_LEG_DISTANCE = PADDING + LEG_HALF_BASE;

    private final Path mPath = new Path();
    private final Path mBubbleLegPrototype = new Path();
    private final Paint mPaint = new Paint(Paint.DITHER_FLAG);
    private float mBubbleLegOffset = 0.75f;
    private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.LEFT;


    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPaint.setColor(0xE0000000);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setAntiAlias(true);

        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setPathEffect(new CornerPathEffect(CORNER_RADIUS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
        }
        //renderBubbleLegPrototype
        renderBubbleLegPrototype();
        //set Padding
        setPadding(0, 0, 0, PADDING);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The leg points left by default: tip at the origin, base 1.5 * PADDING (45) to the right,
     * spanning -20 to 20 vertically; each orientation rotates it about the tip.
     */
    private void renderBubbleLegPrototype() {//绘制小三角的形状
        mBubbleLegPrototype.moveTo(0, 0);
        mBubbleLegPrototype.lineTo(1.5f*PADDING, -PADDING/1.5f);
        mBubbleLegPrototype.lineTo(1.5f*PADDING, PADDING/1.5f);
        mBubbleLegPrototype.close();
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float offset){
        mBubbleLegOffset = offset;
        mBubbleOrientation = orientation;
    }

    /**
     * Rotates about the tip, then moves the tip onto the chosen edge at the offset. With PADDING
     * 30, BOTTOM rotates 270 so the base lies 45 px above a tip at height h, and since the
     * rectangle ends 30 px above h, 30 px of the leg hangs below it. RIGHT puts the tip at x = w,
     * TOP at y = 0, and LEFT and NONE at x = 0 with the offset as y.
     */
    private Matrix renderBubbleLegMatrix(float w, float h) {
        float playOffset = mBubbleLegOffset;


        float x = 0;
        float y = 0;

        Matrix matrix = new Matrix();
        switch (mBubbleOrientation) {

            case TOP:
                matrix.postRotate(90);
                x = playOffset;
                break;

            case RIGHT:
                matrix.postRotate(180);
                x = w;
                y = playOffset;
                break;

            case BOTTOM:
                matrix.postRotate(270);
                x = playOffset;
                y = h;
                break;
            default:
                y = playOffset;
                break;
        }

        matrix.postTranslate(x, y);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float canvasW = canvas.getWidth();
        float canvasH = canvas.getHeight();

        mPath.rewind();
        mPath.addRoundRect(new RectF(0, 0, canvasW, canvasH - PADDING), CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        mPath.addPath(mBubbleLegPrototype, renderBubbleLegMatrix(canvasW, canvasH));

        canvas.drawPath(mPath, mPaint);
    }
}
