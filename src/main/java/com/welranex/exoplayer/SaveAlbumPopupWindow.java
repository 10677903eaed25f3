/*
 * Bottom popup that offers to save an image to the photo album or to cancel. A caller constructs
 * it with an Activity, sets the image URL with setPhotoUrl, then calls show. Tapping save
 * dismisses the popup, has Glide load the URL as a bitmap, writes it to the album as JPEG and
 * shows a success or failure toast.
 */
package com.welranex.exoplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.toast.ToastUtils;
import com.welranex.core.image.tools.ImageUtils;
import com.welranex.widget.toast.WelranexSuccess2Toast;

/**
 * 长按图片弹出：保存到相册 / 取消
 */
public class SaveAlbumPopupWindow extends PopupWindow {

    private final Activity mActivity;
    /**
     * Read only when save runs, so it can be set or replaced any time before the tap.
     */
    private String mPhotoUrl;

    public SaveAlbumPopupWindow(Activity activity) {
        mActivity = activity;
        // Inflated without a parent; the popup's size comes from setWidth and setHeight below.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.exo_popup_save_album, null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside touches and focus enabled, a tap outside or the back key dismisses the
        // popup; the transparent background keeps the layout's own look.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.findViewById(R.id.tv_save_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the popup is gone while the bitmap loads asynchronously.
                dismiss();
                save();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void save() {
        Glide.with(mActivity).asBitmap().load(mPhotoUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // save2Album returns null when the write fails, which shows the same failure text
                // as a failed load.
                if (ImageUtils.save2Album(mActivity, resource, Bitmap.CompressFormat.JPEG, false) != null) {
                    WelranexSuccess2Toast.show(mActivity);
                } else {
                    ToastUtils.show(mActivity.getText(R.string.exo_save_album_failed));
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed download, for example a bad or null URL, reports the same failure as a
                // failed album write.
                ToastUtils.show(mActivity.getText(R.string.exo_save_album_failed));
            }

            // Nothing to release here, since the bitmap is used only inside onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
