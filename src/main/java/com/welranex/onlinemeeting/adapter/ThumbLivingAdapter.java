/*
 * Fills a RecyclerView of meeting participant thumbnails from an array of VideoPools.Video
 * entries. Each bind loads the user's avatar through Glide into a target owned by that cell. It
 * then attaches a local or remote camera canvas from AgoraRtc to the cell's container and decides
 * whether the camera or the avatar shows. A holder remembers the uid whose canvas it holds and its
 * pending avatar request, so a rebind can either reuse them or clear them. Only the leading
 * non-null entries of the array given to setVideos are shown.
 */
package com.welranex.onlinemeeting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welranex.nques.common.glide.DefaultDrawable;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.rtc.AgoraRtc;
import com.welranex.onlinemeeting.widget.UserStickerView;
import com.welranex.widget.imageview.CircleImageView;

public class ThumbLivingAdapter extends RecyclerView.Adapter<ThumbLivingAdapter.ThumbLivingViewHolder> {

    /**
     * Backing array. It may end in null slots, and getItemCount treats the first null as the end
     * of the list.
     */
    public VideoPools.Video[] videos;
    public Context context;

    private boolean mPageVisible = false;

    public ThumbLivingAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ThumbLivingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.online_meeting_vp_layout02_item, parent, false);
        return new ThumbLivingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbLivingViewHolder holder, final int position) {
        //数据填充
        final VideoPools.Video video = videos[position];
        holder.userStickerView.bindValue(video);
        // A null user name becomes empty, and a longer name is cut to its first two characters for
        // the placeholder, so "Alice" draws "Al".
        String name = video.getUserName() == null ? "" : video.getUserName();
        if (name.length() > 2) {
            name = name.substring(0, 2);
        }
        //头像
        final int size = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Cancels this holder's earlier avatar request before starting a new one, so a slow
        // earlier load cannot land in the cell of a different user.
        Glide.with(context).clear(holder.avatarTarget);
        // Requests a square of half the screen width, for example 540 by 540 pixels on a screen
        // 1080 pixels wide.
        holder.avatarTarget = Glide.with(context)
                .load(GlideSDK.imageRealUrl(null, video.getAvatarUrl()))
                .override(size, size)
                .placeholder(new DefaultDrawable(name, 0xFF3187FF))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // A loaded image goes only to the large avatar and clears the circle one,
                        // while a failure does the reverse, so at most one of the two shows a
                        // picture.
                        holder.civAvatar.setImageDrawable(null);
                        holder.ivBigAvatar.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        holder.civAvatar.setImageDrawable(errorDrawable);
                        holder.ivBigAvatar.setImageDrawable(null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        //激活状态时清空视频容器
        if (video.isActive() || !Objects.equals(holder.canvasUid, video.getUid())) {
            // An active video, or a different user, never keeps a camera canvas in this cell, so
            // the check below attaches one only after it was cleared.
            holder.agroaGroup.removeAllViews();
        }
        // Stored after the clearing check so the next bind can tell whether this container already
        // holds the same user's canvas.
        holder.canvasUid = video.getUid();
        //列表分享屏幕
        holder.tvShareScreen.setVisibility(View.GONE);

        //显示自己或者别人的
        if (holder.agroaGroup.getChildCount() == 0 && !video.isActive()) {
            // The own user gets the local camera preview, which is skipped while a
            // virtual-background preview runs and is mirrored as LivingParams says; anyone else
            // gets the remote canvas for their uid.
            if (video.getUid() == LivingParams.getInstance().getOwnId()) {
                if (!LivingParams.getInstance().isVirtualBackgroundPreview()) {
                    AgoraRtc.getInstance().showLocalCameraCanvas(context, holder.agroaGroup, false, LivingParams.getInstance().isMirror());
                }
            } else {
                AgoraRtc.getInstance().showRemoteCameraCanvas(context, holder.agroaGroup, video.getUid(), false, false);
            }
        }

        if (video.isActive()) {
            holder.viewFrame.setVisibility(View.VISIBLE);
        } else {
            holder.viewFrame.setVisibility(View.GONE);
        }

        //默认监听item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //显示视频画面或头像
        if (!video.isActive() && video.getVideoState() != 1) {
            // The camera container shows only for a video that is not active and whose state is
            // not 1; in every other case the avatars and background show and the container is
            // hidden.
            holder.civAvatar.setVisibility(View.GONE);
            holder.ivBigAvatar.setVisibility(View.GONE);
            holder.viewBg.setVisibility(View.GONE);
            holder.agroaGroup.setVisibility(View.VISIBLE);
        } else {
            holder.civAvatar.setVisibility(View.VISIBLE);
            holder.ivBigAvatar.setVisibility(View.VISIBLE);
            holder.viewBg.setVisibility(View.VISIBLE);
            holder.agroaGroup.setVisibility(View.GONE);
        }

        // Hidden first so that rebinding this holder for another user does not keep the button; it
        // shows only for the own user with video state 0.
        holder.switch_camera.setVisibility(View.GONE);
        //切换摄像头
        if (video.getUid() == LivingParams.getInstance().getOwnId() && video.getVideoState() == 0) {
            holder.switch_camera.setVisibility(View.VISIBLE);
            holder.switch_camera.setVisibility(View.VISIBLE);
            holder.switch_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgoraRtc.getInstance().switchCamera();
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Counts entries up to the first null slot. For [a, b, null, c] it returns 2, so c is
        // never bound and onBindViewHolder only reads non-null positions.
        if (videos == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < videos.length; i++) {
            if (videos[i] != null) {
                count++;
            } else {
                return count;
            }
        }
        return count;
    }

    /**
     * Only swaps the array reference; the list redraws once the caller notifies the adapter.
     */
    public void setVideos(VideoPools.Video[] videos) {
        this.videos = videos;
    }

    public static class ThumbLivingViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civAvatar;
        ImageView ivBigAvatar;
        ViewGroup agroaGroup;
        View viewFrame;
        View viewBg;
        TextView tvShareScreen;
        ImageView switch_camera;
        UserStickerView userStickerView;
        /**
         * Glide target of the pending avatar load, cleared on the next bind.
         */
        CustomTarget<Drawable> avatarTarget;
        Object canvasUid;

        public ThumbLivingViewHolder(@NonNull View itemView) {
            super(itemView);
            civAvatar = itemView.findViewById(R.id.civ_avatar);
            ivBigAvatar = itemView.findViewById(R.id.iv_big_avatar);
            agroaGroup = itemView.findViewById(R.id.agroa_group);
            viewFrame = itemView.findViewById(R.id.view_frame);
            viewBg = itemView.findViewById(R.id.view_bg);
            tvShareScreen = itemView.findViewById(R.id.tv_share_screen);
            switch_camera = itemView.findViewById(R.id.switch_camera);
            userStickerView = itemView.findViewById(R.id.user_sticker_view);
            // Keeps the holder out of RecyclerView's recycled pool, so a cell's attached camera
            // view is not handed to another position.
            setIsRecyclable(false);
        }
    }

    public void setOnPageVisible(boolean visible) {
        mPageVisible = visible;
    }

    //************************************************************************************** 交互

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * 点击主屏连麦人
         */
        void onActive();
    }


    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


}
