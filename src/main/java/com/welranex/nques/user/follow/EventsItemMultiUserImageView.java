/*
 * Shows one or two user avatars inside one frame: a larger rounded image for a single user, or two
 * smaller ones at the frame's top-left and bottom-right corners. init builds the three child image
 * views once, at construction. displayImages then picks which of them are visible and loads head
 * pictures for the first one or two ids through GlideSDK.
 */
package com.welranex.nques.user.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.glide.GlideSDK;

public class EventsItemMultiUserImageView extends FrameLayout {
    public EventsItemMultiUserImageView(@NonNull Context context) {
        super(context);
        init();
    }

    public EventsItemMultiUserImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventsItemMultiUserImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ImageView singleCenterImg;
    private ImageView leftUserImg;
    private ImageView rightUserImg;
    private void init(){
        //单人占比：width 56dp height 44dp
        singleCenterImg = new ImageView(getContext());
        singleCenterImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int centerImgW = ViewUtils.dp2px(getContext(), 56f);
        int centerImgH = ViewUtils.dp2px(getContext(), 44f);
        FrameLayout.LayoutParams singleCenterImgParams = new FrameLayout.LayoutParams(centerImgW,centerImgH);
        addView(singleCenterImg,singleCenterImgParams);

        //双人时左侧用户占比：width 36dp height 36dp
        leftUserImg = new ImageView(getContext());
        leftUserImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int leftUserImgWH = ViewUtils.dp2px(getContext(), 36f);
        FrameLayout.LayoutParams leftUserImgParams = new FrameLayout.LayoutParams(leftUserImgWH,leftUserImgWH);
        addView(leftUserImg,leftUserImgParams);

        //双人时右侧用户占比：width 36dp height 36dp
        rightUserImg = new ImageView(getContext());
        rightUserImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int rightUserImgWH = ViewUtils.dp2px(getContext(), 36f);
        FrameLayout.LayoutParams rightUserImgParams = new FrameLayout.LayoutParams(rightUserImgWH,rightUserImgWH);
        // Only the right image gets a gravity. The left one keeps the frame's default top-left
        // position, so the pair sits in opposite corners.
        rightUserImgParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(rightUserImg,rightUserImgParams);
    }

    /**
     * Only the first two ids are used, so three or more ids render the same as two. Null or empty
     * input returns without touching the views, and whatever was shown before stays on screen.
     */
    public void displayImages(String... userIds){
        if(userIds == null || userIds.length == 0){
            return;
        }
        // Returns if the pair views have not been created yet.
        if(leftUserImg == null || rightUserImg == null){
            return;
        }
        // Exactly one id selects the single center image. Any other count hides it and shows the
        // pair instead.
        singleCenterImg.setVisibility(userIds.length==1?VISIBLE:GONE);
        leftUserImg.setVisibility(userIds.length==1?GONE:VISIBLE);
        rightUserImg.setVisibility(userIds.length==1?GONE:VISIBLE);
        String userId = userIds[0];
        String userHeadPic = Utils.getUserHeadPic(userId);
        if(userIds.length == 1){
            // The single image uses a corner value of 6, while each image of the pair uses 12.
            GlideSDK.showCornerByUrl(getContext(),singleCenterImg,userHeadPic,6);
        }else{
            GlideSDK.showCornerByUrl(getContext(),leftUserImg,userHeadPic,12);

            String userId2 = userIds[1];
            String userHeadPic2 = Utils.getUserHeadPic(userId2);
            GlideSDK.showCornerByUrl(getContext(),rightUserImg,userHeadPic2,12);
        }
    }
}
