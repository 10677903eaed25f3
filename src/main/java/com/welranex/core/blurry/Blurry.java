package com.welranex.core.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片模糊入口：Blurry.with(context).radius(10).sampling(8).color(c).from(bitmap).getAsync(callback)。
 * The work is done by Blur with the settings collected in a BlurFactor.
 */
public class Blurry {

    private static final ExecutorService THREAD_POOL = Executors.newSingleThreadExecutor();

    public static Composer with(Context context) {
        return new Composer(context);
    }

    /**
     * Receives the blurred bitmap, or null when the source could not be blurred.
     */
    public interface Callback {
        void done(Bitmap bitmap);
    }

    public static class Composer {
        private final Context mContext;
        private final BlurFactor mFactor = new BlurFactor();
        private boolean mAsync;

        Composer(Context context) {
            mContext = context;
        }

        /**
         * Blur radius in pixels of the sampled bitmap.
         */
        public Composer radius(int radius) {
            mFactor.radius = radius;
            return this;
        }

        /**
         * The source is shrunk by this factor before blurring, which is faster and blurs more.
         */
        public Composer sampling(int sampling) {
            mFactor.sampling = sampling;
            return this;
        }

        /**
         * A colour laid over the blurred result, e.g. a half transparent black to darken it.
         */
        public Composer color(int color) {
            mFactor.color = color;
            return this;
        }

        /**
         * Blurs on a worker thread; the result is still delivered on the main thread.
         */
        public Composer async() {
            mAsync = true;
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(mContext, bitmap, mFactor, mAsync);
        }
    }

    public static class BitmapComposer {
        private final Context mContext;
        private final Bitmap mBitmap;
        private final BlurFactor mFactor;
        private final boolean mAsync;

        BitmapComposer(Context context, Bitmap bitmap, BlurFactor factor, boolean async) {
            mContext = context;
            mBitmap = bitmap;
            mFactor = factor;
            mAsync = async;
        }

        /**
         * Blurs the bitmap at its own size and hands the result to the callback. Without async()
         * the blur runs at once on the calling thread; with it, on a worker thread and the
         * callback is posted to the main thread.
         */
        public void getAsync(final Callback callback) {
            if (mBitmap != null) {
                mFactor.width = mBitmap.getWidth();
                mFactor.height = mBitmap.getHeight();
            }
            if (!mAsync) {
                callback.done(Blur.of(mContext, mBitmap, mFactor));
                return;
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            THREAD_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurred = Blur.of(mContext, mBitmap, mFactor);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.done(blurred);
                        }
                    });
                }
            });
        }
    }
}
