/*
 * Produces a blurred copy of a View's drawing cache or of a Bitmap, shaped by a BlurFactor's size,
 * radius, downsampling and tint. The bitmap path draws the tinted source into a smaller ARGB_8888
 * overlay and blurs it with the RenderScript blur intrinsic. If RenderScript throws, it falls back
 * to a CPU stack blur, then scales the result back up to the factor's width and height. The View
 * path captures the drawing cache, runs the bitmap path and recycles the capture. Callers get null
 * when there is nothing to blur or the scaled size collapses to zero.
 */
package com.welranex.core.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * BlurFactor 参数
 * Blur 执行模糊操作
 */
class Blur {

    /**
     * Destroys any cached drawing so getDrawingCache redraws the current content at low quality.
     * The capture is recycled afterwards, which is possible because the returned bitmap is never
     * the capture itself.
     */
    public static Bitmap of(View target, BlurFactor factor) {
        target.setDrawingCacheEnabled(true);
        target.destroyDrawingCache();
        target.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        Bitmap bitmap = target.getDrawingCache();
        Bitmap blurryBitmap = of(target.getContext(), bitmap, factor);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return blurryBitmap;
    }

    /**
     * Returns null for a missing or recycled source; factor.sampling must be at least 1 because it
     * is used as a divisor.
     */
    public static Bitmap of(Context context, Bitmap target, BlurFactor factor) {
        if (target == null || target.isRecycled()) {
            return null;
        }

        // the factor bitmap will draw
        int scaledWidth = factor.width / factor.sampling;
        int scaledHeight = factor.height / factor.sampling;
        // Bitmap.createBitmap rejects a zero dimension, so such a size returns null instead.
        if (Helper.hasZero(scaledWidth, scaledHeight)) {
            return null;
        }

        Bitmap overlay = Bitmap.createBitmap(
                scaledWidth,
                scaledHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Scaling the canvas by 1/sampling lets the full-size source be drawn at 0,0 and land
        // shrunk inside the overlay, with bitmap filtering smoothing the reduction.
        canvas.scale(
                1 / (float) factor.sampling,
                1 / (float) factor.sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP paints factor.color only where the source has pixels; the default TRANSPARENT
        // color leaves the image unchanged.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(factor.color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(porterDuffColorFilter);
        canvas.drawBitmap(target, 0, 0, paint);

        // fall back to a CPU stack blur when RenderScript fails
        Bitmap blurryBitmap;
        try {
            // The RenderScript path overwrites overlay in place. A radius outside what the
            // intrinsic accepts (the default 25 is its upper limit) makes setRadius throw an
            // RSRuntimeException subclass, which also takes the fallback.
            blurryBitmap =
                    blurWithRenderScript(context, overlay, factor.radius);
        } catch (RSRuntimeException e) {
            // Passing true lets the stack blur edit overlay directly; a radius below 1 yields
            // null, and the tinted, downscaled overlay is then used unblurred.
            blurryBitmap =
                    stack(overlay, factor.radius, true);
            if (blurryBitmap == null) {
                blurryBitmap = overlay;
            }
        }

        // With sampling 1 the overlay already has the requested size, so no rescale happens.
        if (factor.sampling == 1){
            return blurryBitmap;
        }

        // Filtered upscaling restores the requested size, and the small intermediate is recycled
        // because only the scaled copy is returned.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                blurryBitmap,
                factor.width,
                factor.height,
                true);
        blurryBitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Blurs target and copies the result back into it, so the returned bitmap is the same object.
     * The finally block releases the context, both allocations and the script even when a step
     * throws, and the exception then reaches the caller's fallback.
     */
    private static Bitmap blurWithRenderScript(Context context, Bitmap target, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());

            input = Allocation.createFromBitmap(rs, target, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur =
                    ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            blur.setRadius(radius);

            blur.forEach(output);
            output.copyTo(target);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
        return target;
    }

    /**
     * CPU blur that approximates a Gaussian with a triangular kernel, using one horizontal and one
     * vertical sliding-window pass over RGB while keeping alpha. canReuseInBitmap chooses between
     * editing target in place and editing a mutable copy.
     */
    private static Bitmap stack(Bitmap target, int radius, boolean canReuseInBitmap) {
        Bitmap targetBitmap;
        if (canReuseInBitmap) {
            targetBitmap = target;
        } else {
            targetBitmap = target.copy(target.getConfig(), true);
        }

        if (radius < 1) {
            return null;
        }

        int width = targetBitmap.getWidth();
        int height = targetBitmap.getHeight();
        int sum = width * height;
        int[] pixel = new int[sum];

        targetBitmap.getPixels(pixel, 0, width, 0, 0, width, height);

        // math pixel
        int widthMinusOne = width - 1;
        int heightMinusOne = height - 1;
        // size is the window length 2r+1 and radiusPlusObe is the centre weight r+1; for example,
        // radius 2 gives weights 1,2,3,2,1.
        int size = radius + radius + 1;
        int radiusPlusObe = radius + 1;

        int rSum, gSum, bSum, p, x, y;
        int rInSum, gInSum, bInSum;
        int rOutSum, gOutSum, bOutSum;
        int[] rInTargetPixel = new int[sum];
        int[] gInTargetPixel = new int[sum];
        int[] bInTargetPixel = new int[sum];
        int rightFront;
        int targetIndex, sourceIndex;
        // Holds clamped offsets for one axis: they are filled on the first row for the horizontal
        // pass and on the first column for the vertical pass, so the buffer is sized for the
        // longer side.
        int[] rowIndexBuffer = new int[Math.max(width, height)];
        // The triangular weights total (r+1)^2, so this table turns any weighted sum into its
        // average by lookup. For radius 1, weights 1,2,1 sum to 4, the table has 1024 entries and
        // the maximum sum 1020 maps to 255.
        int[] divideBuffer = new int[256 * ((size + 1) / 2) * ((size + 1) / 2)];
        for (int i = 0; i < divideBuffer.length; i++) {
            divideBuffer[i] = i / ((size + 1) / 2) / ((size + 1) / 2);
        }
        int[][] color = new int[size][3];

        targetIndex = 0;
        sourceIndex = 0;
        // horizontal pass
        for (y = 0; y < height; y++) {
            rSum = gSum = bSum = rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = 0;
            // Seeds the window for x = 0, with indices left of the row clamped to the first pixel
            // and right of it to the last. The right half goes into the in-sums, and the centre
            // plus left half into the out-sums.
            for (p = -radius; p <= radius; p++) {
                int rgb = pixel[sourceIndex + Math.min(widthMinusOne, Math.max(p, 0))];
                color[p + radius][0] = (rgb & 0xFF0000) >> 16;
                color[p + radius][1] = (rgb & 0x00FF00) >> 8;
                color[p + radius][2] = rgb & 0x0000FF;
                rightFront = radiusPlusObe - Math.abs(p);
                rSum += color[radius + p][0] * rightFront;
                gSum += color[radius + p][1] * rightFront;
                bSum += color[radius + p][2] * rightFront;
                if (p > 0) {
                    rInSum += color[radius + p][0];
                    gInSum += color[radius + p][1];
                    bInSum += color[radius + p][2];
                } else {
                    rOutSum += color[radius + p][0];
                    gOutSum += color[radius + p][1];
                    bOutSum += color[radius + p][2];
                }
            }
            p = radius;
            // Each step emits the average and subtracts the out-sum to lower every weight by one.
            // It then drops the oldest entry, loads the pixel r+1 ahead and adds the in-sum, so
            // the cost per pixel is the same for any radius.
            for (x = 0; x < width; x++) {
                rInTargetPixel[sourceIndex] = divideBuffer[rSum];
                gInTargetPixel[sourceIndex] = divideBuffer[gSum];
                bInTargetPixel[sourceIndex] = divideBuffer[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                rOutSum -= color[(((p - radius) + size) % size)][0];
                gOutSum -= color[(((p - radius) + size) % size)][1];
                bOutSum -= color[(((p - radius) + size) % size)][2];
                if (y == 0) {
                    // The clamped offset x+r+1 depends only on x, so it is computed on the first
                    // row and reused for every later row.
                    rowIndexBuffer[x] = Math.min(x + radiusPlusObe, widthMinusOne);
                }
                color[((p - radius) + size) % size][0] = (pixel[targetIndex + rowIndexBuffer[x]] & 0xFF0000) >> 16;
                color[((p - radius) + size) % size][1] = (pixel[targetIndex + rowIndexBuffer[x]] & 0x00FF00) >> 8;
                color[((p - radius) + size) % size][2] = (pixel[targetIndex + rowIndexBuffer[x]] & 0x0000FF);
                rInSum += color[((p - radius) + size) % size][0];
                gInSum += color[((p - radius) + size) % size][1];
                bInSum += color[((p - radius) + size) % size][2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                p = (p + 1) % size;
                rOutSum += color[(p)][0];
                gOutSum += color[(p)][1];
                bOutSum += color[(p)][2];
                rInSum -= color[(p)][0];
                gInSum -= color[(p)][1];
                bInSum -= color[(p)][2];
                sourceIndex++;
            }
            targetIndex += width;
        }
        // vertical pass
        for (x = 0; x < width; x++) {
            rSum = gSum = bSum = rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = 0;
            // yp is a row offset in pixels. Negative rows clamp to row 0, and stopping the
            // increment at the last row clamps windows taller than the image.
            int yp = -radius * width;
            for (y = -radius; y <= radius; y++) {
                sourceIndex = Math.max(0, yp) + x;
                color[y + radius][0] = rInTargetPixel[sourceIndex];
                color[y + radius][1] = gInTargetPixel[sourceIndex];
                color[y + radius][2] = bInTargetPixel[sourceIndex];
                rightFront = radiusPlusObe - Math.abs(y);
                rSum += rInTargetPixel[sourceIndex] * rightFront;
                gSum += gInTargetPixel[sourceIndex] * rightFront;
                bSum += bInTargetPixel[sourceIndex] * rightFront;
                if (y > 0) {
                    rInSum += color[y + radius][0];
                    gInSum += color[y + radius][1];
                    bInSum += color[y + radius][2];
                } else {
                    rOutSum += color[y + radius][0];
                    gOutSum += color[y + radius][1];
                    bOutSum += color[y + radius][2];
                }
                if (y < heightMinusOne) {
                    yp += width;
                }
            }
            sourceIndex = x;
            p = radius;
            for (y = 0; y < height; y++) {
                // keep the alpha channel, replace rgb
                pixel[sourceIndex] = (pixel[sourceIndex] & 0xFF000000) | (divideBuffer[rSum] << 16) | (divideBuffer[gSum] << 8) | divideBuffer[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                rOutSum -= color[(((p - radius) + size) % size)][0];
                gOutSum -= color[(((p - radius) + size) % size)][1];
                bOutSum -= color[(((p - radius) + size) % size)][2];
                if (x == 0) {
                    // Stores row offsets already multiplied by width, overwriting the horizontal
                    // offsets, which are no longer needed.
                    rowIndexBuffer[y] = Math.min(y + radiusPlusObe, heightMinusOne) * width;
                }
                targetIndex = x + rowIndexBuffer[y];
                color[((p - radius) + size) % size][0] = rInTargetPixel[targetIndex];
                color[((p - radius) + size) % size][1] = gInTargetPixel[targetIndex];
                color[((p - radius) + size) % size][2] = bInTargetPixel[targetIndex];
                rInSum += color[((p - radius) + size) % size][0];
                gInSum += color[((p - radius) + size) % size][1];
                bInSum += color[((p - radius) + size) % size][2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                p = (p + 1) % size;
                rOutSum += color[p][0];
                gOutSum += color[p][1];
                bOutSum += color[p][2];
                rInSum -= color[p][0];
                gInSum -= color[p][1];
                bInSum -= color[p][2];

                sourceIndex += width;
            }
        }
        // The blurred pixels are written into targetBitmap, which is target itself when
        // canReuseInBitmap is true.
        targetBitmap.setPixels(pixel, 0, width, 0, 0, width, height);
        return targetBitmap;
    }

}
