/*
 * Loads a cover image with Glide, blurs it off the main path with Blurry and hands the blurred
 * bitmap to one listener, all through a lazily created shared instance. setCover clears any
 * earlier result and starts a load. The blur callback stores the bitmap and notifies the
 * registered listener. setOnCompleteListener answers at once when a result is stored, and
 * otherwise waits for the next one. destroy drops the result, the listener and the shared
 * instance.
 */
package com.welranex.nques.common.webniar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welranex.core.blurry.Blurry;
import com.welranex.nques.common.R;
import com.welranex.nques.common.glide.GlideSDK;

public class WebinarHelp {
    /**
     * Created on first getInstance call and reset to null by destroy, so the next call after
     * destroy builds a fresh instance.
     */
    private static WebinarHelp INSTANCE;

    /**
     * Latest blurred cover; null while a load or blur is still running.
     */
    private Bitmap mBitmap = null;

    private OnCompleteListener mListener = null;

    public static WebinarHelp getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebinarHelp();
        }
        return INSTANCE;
    }

    /**
     * Puts the same translucent black ColorDrawable in front of and behind the bitmap to darken
     * it.
     */
    public static void setCoverBackground(ImageView webinarCover, Bitmap resource) {
        webinarCover.setForeground(new ColorDrawable(0x75000000));
        webinarCover.setBackground(new ColorDrawable(0x75000000));
        webinarCover.setImageBitmap(resource);
    }

    public void setCover(final Context context, Object obj) {
        // Cleared first so a listener registered during this load waits for the new blur instead
        // of receiving the previous cover.
        mBitmap = null;
        Glide.with(context).asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .override(600, 300)
                .centerCrop()
                .load(GlideSDK.imageRealUrl(null, obj))
                .placeholder(R.drawable.cover2)
                .into(new CustomTarget<Bitmap>() {
                    // Set once the real image arrives, so a later clear does not overwrite it with
                    // the blurred placeholder.
                    private boolean mDelivered = false;

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mDelivered = true;
                        setCoverImages(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Falls back to blurring the placeholder. The cast requires the
                        // placeholder to be a BitmapDrawable. Skipped once the real cover arrived.
                        if (mDelivered) {
                            return;
                        }
                        setCoverImages(((BitmapDrawable) placeholder).getBitmap());
                    }

                    public void setCoverImages(Bitmap resource) {
                        Blurry.with(context)
                                .radius(10)
                                .sampling(8)
                                .color(Color.argb(45, 0, 0, 0))
                                .from(resource)
                                .getAsync(bitmap -> {
                                    mBitmap = bitmap;
                                    if (mListener != null) {
                                        mListener.onFinish(mBitmap);
                                    }
                                });
                    }
                });
    }

    /**
     * When a result already exists the listener is called immediately and is not stored, so it
     * will not hear about later setCover results.
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        if (mBitmap != null) {
            listener.onFinish(mBitmap);
        } else {
            mListener = listener;
        }
    }

    public void destroy() {
        mBitmap = null;
        mListener = null;
        INSTANCE = null;
    }

    public interface OnCompleteListener {
        void onFinish(Bitmap bitmap);
    }
}
