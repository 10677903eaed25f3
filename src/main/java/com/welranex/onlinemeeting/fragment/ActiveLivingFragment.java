/*
 * Shows the meeting's main video in one container, as either a live AgoraRtc canvas or the user's
 * avatar over a cover background. The host passes the chosen VideoPools.Video to
 * onActiveVideoChanged, which calls onBindActiveAgoraView. A bind rebuilds the canvas only when
 * one of several triggers holds, then sets avatar or video visibility, the full-screen button
 * offset and the sticker contents. Clean-mode changes from the shared living view model, rotations
 * and online or watched count updates all go through onCleanModeOrOrientationChanged. That method
 * decides which of the two sticker views and the online-count label are shown. mActiveVideo,
 * lastVideoPlayUid, lastUserAccount and mIsNeedRebindRtvVideo carry state from one bind to the
 * next.
 */
package com.welranex.onlinemeeting.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.welranex.core.gesture.LivingPlayerAttacher;
import com.welranex.core.gesture.OnViewTapListener;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.DeviceUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.webniar.WebinarHelp;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.AbsChatRoomActivity;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.rtc.AgoraRtc;
import com.welranex.onlinemeeting.live.vm.MicroCardViewModel;
import com.welranex.onlinemeeting.popup.OnlineUsersPopupWindow;
import com.welranex.onlinemeeting.widget.UserStickerView;

/**
 * Uses mLivingViewModel and mPageVisible inherited from AbsLivingFragment; the view fields below
 * are filled in initView before any bind touches them.
 */
public class ActiveLivingFragment extends AbsLivingFragment {

    //当前布局默认显示用户的视频
    //用户拥有两种状态:
    //1.显示视频内容
    //2.显示用户头像
    private ViewGroup mActiveAgoraGroup; //当前显示的视频内容
    /**
     * mUserStickerView is the sticker for normal layout; mUserStickerView2 is used in clean mode.
     * Both are always bound to the same video so either can be revealed without rebinding.
     */
    private UserStickerView mUserStickerView;
    private UserStickerView mUserStickerView2;
    /**
     * Shown and hidden together with the avatar whenever the video itself is not rendered.
     */
    private View mActiveAgoraCoverBg;
    private ImageView mActiveAgoraAvatar; //当前不显示视频的时候显示的用户头像
    /**
     * Receives the bitmap delivered by the WebinarHelp completion listener registered in initView.
     */
    private ImageView mScreenWindow;
    private View mIvFullScreen;
    private View mSwitchCamera;
    private TextView mTvOnlineCount;
    /**
     * Set only for share-screen or pull-stream canvases and null for local and plain remote video,
     * so every use checks it for null first.
     */
    private LivingPlayerAttacher attacher;
    /**
     * Holds -1 when nothing has been played, so the first bind after a reset never counts as a
     * switch between users.
     */
    private int lastVideoPlayUid = -1;
    /**
     * Becomes null on unbind; a later bind where this is empty but the video now has an account
     * forces the canvas to be rebuilt.
     */
    private String lastUserAccount = null;
    /**
     * Set by onRebindRtvVideo and cleared by the next rebuild in onBindActiveAgoraView.
     */
    private boolean mIsNeedRebindRtvVideo = false;
    private VideoPools.Video mActiveVideo;
    private MicroCardViewModel mMicroCardViewModel;
    private OnlineUsersPopupWindow mOnlineUsersPopupWindow;
    /**
     * Both counts are kept so that either callback can format the label with the latest value of
     * the other.
     */
    private int mOnlineCount;
    private int mWatchedCount;

    public static ActiveLivingFragment newInstance() {
        return new ActiveLivingFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity get this same view model
        // for micro cards.
        mMicroCardViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MicroCardViewModel.class);
        // Each clean-mode toggle re-runs the sticker and label layout for the current orientation.
        mLivingViewModel.onCleanModeChanged.observe(getViewLifecycleOwner(), aBoolean -> {
            onCleanModeOrOrientationChanged(getActivity().getResources().getConfiguration().orientation, aBoolean);
        });
        // The initial null bind clears the container and hides the stickers and button until the
        // host supplies a video.
        onBindActiveAgoraView(null);
    }


    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_vp_layout01;
    }

    @Override
    public void initView() {
        mActiveAgoraGroup = getView().findViewById(R.id.active_agora_group);
        mActiveAgoraCoverBg = getView().findViewById(R.id.active_agora_cover_bg);
        mActiveAgoraAvatar = getView().findViewById(R.id.active_agora_avatar);
        mScreenWindow = getView().findViewById(R.id.screen_background);
        mIvFullScreen = getView().findViewById(R.id.iv_full_screen);
        mUserStickerView = getView().findViewById(R.id.user_sticker_view);
        mUserStickerView2 = getView().findViewById(R.id.user_sticker_view2);
        mSwitchCamera = getView().findViewById(R.id.switch_camera);
        mTvOnlineCount = getView().findViewById(R.id.tv_online_count);
        mTvOnlineCount.setText(0 + " " + getString(R.string.online_count));
        // The getView check drops a bitmap that arrives after this fragment's view has been
        // destroyed.
        WebinarHelp.getInstance().setOnCompleteListener(new WebinarHelp.OnCompleteListener() {
            @Override
            public void onFinish(Bitmap bitmapTemp) {
                if (getView() != null) {
                    WebinarHelp.setCoverBackground(mScreenWindow, bitmapTemp);
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSwitchCamera.getLayoutParams();
        // The camera switch sits below the status bar plus 72dp. For example, a 72px status bar at
        // density 3 gives 72 + 216 = 288px.
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(requireContext()) + ViewUtils.dp2px(requireContext(), 72);
        mSwitchCamera.setLayoutParams(layoutParams);
    }

    @Override
    public void initListener() {
        // Flips the requested orientation relative to the app's current one: landscape goes to
        // portrait, anything else goes to landscape.
        mIvFullScreen.setOnClickListener(v -> {
            int appOrientation = AppUtils.getAppOrientation(requireContext());
            if (appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        mTvOnlineCount.setOnClickListener(v -> {
            // The popup is built once and reused; its list is refreshed from VideoPools on every
            // show.
            if (mOnlineUsersPopupWindow == null) {
                mOnlineUsersPopupWindow = new OnlineUsersPopupWindow((AppCompatActivity) getActivity(), LivingParams.getInstance().getChannel());
                mOnlineUsersPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                mOnlineUsersPopupWindow.setOnSeeUserInfoListener(new OnlineUsersPopupWindow.OnSeeUserInfoListener() {
                    @Override
                    public void onSeeUserInfo(String userId, String userName, String avatarUrl) {
                        // Forwards the selected user to the shared view model, which shows the
                        // micro card.
                        mMicroCardViewModel.onShowMicroCard(userId, userName, avatarUrl, true);
                    }
                });
            }
            mOnlineUsersPopupWindow.show(getView());
            mOnlineUsersPopupWindow.setList(VideoPools.getInstance().getPools());
        });
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgoraRtc.getInstance().switchCamera();
            }
        });
        // The label starts hidden and only onCleanModeOrOrientationChanged can reveal it, in
        // portrait for an audience member.
        mTvOnlineCount.setVisibility(View.GONE);
    }

    /**
     * Clean mode shows only the second sticker, but only while the avatar is hidden. If the avatar
     * is visible, the else branch runs even in clean mode.
     */
    public void onCleanModeOrOrientationChanged(int orientation, boolean cleanMode) {
        //处于纯净模式的时候
        if (cleanMode && mActiveAgoraAvatar != null && mActiveAgoraAvatar.getVisibility() != View.VISIBLE) {
            mUserStickerView.setVisibility(View.GONE);
            mUserStickerView2.setVisibility(View.VISIBLE);
            mTvOnlineCount.setVisibility(View.GONE);
        } else {
            //其他模式
            mUserStickerView.setVisibility(View.VISIBLE);
            mUserStickerView2.setVisibility(View.GONE);
            // The count label appears only in portrait for the audience; landscape or other roles
            // hide it.
            if (orientation == Configuration.ORIENTATION_PORTRAIT && mLivingViewModel.isAudience()) {
                mTvOnlineCount.setVisibility(View.VISIBLE);
            } else {
                mTvOnlineCount.setVisibility(View.GONE);
            }
        }
        //没有用户或没有当前视频时隐藏用户信息
        if (VideoPools.getInstance().count() == 0 || mActiveVideo == null) {
            mUserStickerView.setVisibility(View.GONE);
            mUserStickerView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRebindRtvVideo() {
        super.onRebindRtvVideo();
        // Only marks the need; the canvas is rebuilt on the next bind because the rebuild
        // condition reads this flag.
        mIsNeedRebindRtvVideo = true;
    }

    @Override
    public void onActiveVideoChanged(VideoPools.Video mVideo) {
        //切换了主视图的时候
        onBindActiveAgoraView(mVideo);
    }

    public void onBindActiveAgoraView(VideoPools.Video mVideo) {
        // Returns before touching any view while detached from an activity.
        if (getActivity() == null) return;
        //根据用户默认显示用户信息
        showUserAvatarBg(mVideo);
        if (mVideo == null) {
            mActiveVideo = null;
            mActiveAgoraGroup.removeAllViews();
            mUserStickerView.setVisibility(View.GONE);
            mUserStickerView2.setVisibility(View.GONE);
            mIvFullScreen.setVisibility(View.GONE);
            lastVideoPlayUid = -1;
            lastUserAccount = null;
            mActiveAgoraAvatar.setVisibility(View.GONE);
            //纯净模式的时候可以切换到单独模式
            onLastVideoPlayUidChanged();
            return;
        }
        // Hidden by default; shown again below only for qualifying portrait streams.
        mIvFullScreen.setVisibility(View.GONE);
        //如果是同一视频则不执行下面的方法
        //自己的屏幕共享不在这里绑定画面
        if ((!(mVideo.isShareScreen() && mVideo.getParentId() == LivingParams.getInstance().getOwnId()))
                && (mActiveVideo != mVideo || mActiveAgoraGroup.getChildCount() == 0 || mIsNeedRebindRtvVideo || (StringUtils.isEmpty(lastUserAccount) && !StringUtils.isEmpty(mVideo.getUserAccount())))) {

            mActiveAgoraGroup.removeAllViews();
            mIsNeedRebindRtvVideo = false;
            if (mVideo.getUid() == LivingParams.getInstance().getOwnId()) {
                //自己
                //虚拟背景预览中时不在这里绑定本地画面
                if (!LivingParams.getInstance().isVirtualBackgroundPreview()) {
                    boolean isFrontCamera = LivingParams.getInstance().isMirror();
                    AgoraRtc.getInstance().showLocalCameraCanvas(requireContext(), mActiveAgoraGroup, true, isFrontCamera);
                    mSwitchCamera.setVisibility(View.VISIBLE);
                    attacher = null;
                }
            } else if (mVideo.isShareScreen() || mVideo.isPullStream()) {
                // Gesture-enabled canvas for shared screens and pulled streams; a single tap
                // toggles clean mode.
                attacher = AgoraRtc.getInstance().showSupportGestureRemoteCameraCanvas(requireContext(), mActiveAgoraGroup, mVideo.getUid(), true);
                mSwitchCamera.setVisibility(View.GONE);
                //单击切换纯净模式
                attacher.setOnViewTapListener(new OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        mLivingViewModel.onCleanModeChanged();
                    }
                });
            } else {
                //别人
                AgoraRtc.getInstance().showRemoteCameraCanvas(requireContext(), mActiveAgoraGroup, mVideo.getUid(), true, mVideo.isWeb());
                mSwitchCamera.setVisibility(View.GONE);
                attacher = null;

            }

            // Counts as a switch only between two real uids: the first bind after -1 or a rebind
            // of the same uid does not.
            if (lastVideoPlayUid != -1 && lastVideoPlayUid != mVideo.getUid()) {
                onLastVideoPlayUidChanged();
            }
            lastVideoPlayUid = mVideo.getUid();
        }
        // Recorded even when the rebuild was skipped, so the next comparison uses this object.
        mActiveVideo = mVideo;
        lastUserAccount = mVideo.getUserAccount();

        // Renders video when the state is anything but 1 and the video is not your own screen
        // share; your own share always shows the avatar instead.
        if (mVideo.getVideoState() != 1 && (!mVideo.isShareScreen() || mVideo.getParentId() != LivingParams.getInstance().getOwnId())) {
            //视频正常显示
            mActiveAgoraAvatar.setVisibility(View.GONE);
            mActiveAgoraCoverBg.setVisibility(View.GONE);
            mActiveAgoraGroup.setVisibility(View.VISIBLE);
            // The full-screen button is offered only for web screen shares or pulled streams, and
            // only in portrait.
            if (((mVideo.isShareScreen() && mVideo.isWeb()) || mVideo.isPullStream()) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // A zero width or height would make the aspect scale meaningless, so the button
                // stays hidden.
                if (mVideo.getHeight() != 0 && mVideo.getWidth() != 0) {
                    mIvFullScreen.setVisibility(View.VISIBLE);
                    // Example: a 1280x720 video gives a scale of 0.5625. On a 1080x2340 screen,
                    // videoHeight is 607; at density 3 80dp is 240px, so centerOffset = (2340 +
                    // 607 − 240) / 2 = 1353.
                    float scale = mVideo.getHeight() * 1.0f / mVideo.getWidth();
                    int screenWidth = DeviceUtils.getDeviceSize(requireContext())[0];
                    int screenHeight = DeviceUtils.getDeviceSize(requireContext())[1];
                    int videoHeight = (int) (screenWidth * scale);
                    int centerOffset = (screenHeight + videoHeight - ViewUtils.dp2px(getContext(), 80)) / 2;
                    if (attacher != null) {
                        // Gives the gesture layer the fitted video size used for zooming.
                        attacher.setTargetSize(screenWidth, videoHeight);
                    }
                    mIvFullScreen.setTranslationY(centerOffset);
                }
            }
        } else {
            //视频异常显示头像
            mActiveAgoraAvatar.setVisibility(View.VISIBLE);
            mActiveAgoraCoverBg.setVisibility(View.VISIBLE);
            mActiveAgoraGroup.setVisibility(View.GONE);
        }
        // The group's top margin becomes -80 raw pixels while the full-screen button shows,
        // otherwise 0; the params object is changed in place.
        if (mActiveAgoraGroup.getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActiveAgoraGroup.getLayoutParams();
            if (mIvFullScreen.getVisibility() == View.VISIBLE) {
                layoutParams.topMargin = -80;
            } else {
                layoutParams.topMargin = 0;
            }
        }
        // Both stickers are bound on every call, including when the canvas rebuild was skipped.
        mUserStickerView.bindValue(mVideo);
        mUserStickerView2.bindValue(mVideo);
    }

    /**
     * Acts only while the page is visible: it toggles clean mode off if it is on and forces
     * portrait if the app is in landscape.
     */
    private void onLastVideoPlayUidChanged() {
        //当前主视图变化的时候如果不是最小化的时候默认进入单独模式
        if (mPageVisible) {
            if (mLivingViewModel.isCleanMode()) {
                mLivingViewModel.onCleanModeChanged();
            }
            int appOrientation = AppUtils.getAppOrientation(requireContext());
            if (appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 展示用户背景,默认为用户头像
     */
    private void showUserAvatarBg(VideoPools.Video mVideo) {
        // Loads the avatar, with the user name passed along, only for a non-null video. It picks
        // the sticker using clean mode and the same render test as the bind, not the avatar's
        // current visibility.
        String avatar = null;
        String userName = null;
        if (mVideo != null) {
            avatar = mVideo.getAvatarUrl();
            userName = mVideo.getUserName();
        }
        if (mVideo != null) {
            GlideSDK.showUserHeadPortrait(requireContext(), mActiveAgoraAvatar, avatar, userName, false);
            if (mLivingViewModel.isCleanMode() && mVideo.getVideoState() != 1 && (!mVideo.isShareScreen() || mVideo.getParentId() != LivingParams.getInstance().getOwnId())) {
                mUserStickerView.setVisibility(View.GONE);
                mUserStickerView2.setVisibility(View.VISIBLE);
            } else {
                //其他模式
                mUserStickerView.setVisibility(View.VISIBLE);
                mUserStickerView2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onOnlineCount(int count) {
        super.onOnlineCount(count);
        // While the label is hidden, an audience member's layout is re-evaluated, which may reveal
        // it. The text always shows the watched count, then the online count.
        mOnlineCount = count;
        if (mTvOnlineCount.getVisibility() != View.VISIBLE) {
            if (this.getActivity() != null && this.getActivity() instanceof AbsChatRoomActivity && ((AbsChatRoomActivity) this.getActivity()).mUserType == AbsChatRoomActivity.USER_AUDIENCE_TYPE && mLivingViewModel != null) {
                onCleanModeOrOrientationChanged(getActivity().getResources().getConfiguration().orientation, mLivingViewModel.isCleanMode());
            }
        }
        mTvOnlineCount.setText(getString(R.string.om_online_watched_count, FormatUtils.formatCount(getContext(), mWatchedCount), FormatUtils.formatCount(getContext(), mOnlineCount)));
    }

    @Override
    public void onWatchedCount(int count) {
        super.onWatchedCount(count);
        // Mirrors onOnlineCount: it stores the watched total, may reveal the label, and reformats
        // both numbers.
        mWatchedCount = count;
        if (mTvOnlineCount.getVisibility() != View.VISIBLE) {
            if (this.getActivity() != null && this.getActivity() instanceof AbsChatRoomActivity && ((AbsChatRoomActivity) this.getActivity()).mUserType == AbsChatRoomActivity.USER_AUDIENCE_TYPE && mLivingViewModel != null) {
                onCleanModeOrOrientationChanged(getActivity().getResources().getConfiguration().orientation, mLivingViewModel.isCleanMode());
            }
        }
        mTvOnlineCount.setText(getString(R.string.om_online_watched_count, FormatUtils.formatCount(getContext(), mWatchedCount), FormatUtils.formatCount(getContext(), mOnlineCount)));
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation, any zoom on a gesture canvas is reset to scale 1 without animation.
        if (mActiveAgoraGroup.getChildCount() != 0) {
            if (attacher != null) {
                if (attacher != null) {
                    attacher.setScale(1f, false);
                }
            }
        }
        onCleanModeOrOrientationChanged(getResources().getConfiguration().orientation, mLivingViewModel.isCleanMode());
        // Landscape hides the full-screen button; returning to portrait does not bring it back
        // until the next bind.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIvFullScreen.setVisibility(View.GONE);
        }
    }


}
