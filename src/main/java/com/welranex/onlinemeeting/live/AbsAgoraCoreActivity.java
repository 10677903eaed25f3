/*
 * Runs a live meeting screen around LivingService, which it both starts and binds so the meeting
 * can outlive this activity. Once bound, the service receives five callbacks and is told to ready
 * meeting mId. RTC view updates, RTM protocol messages and timer ticks then come back here and are
 * passed on to the abstract hooks that subclasses implement. Changes in VideoPools set the
 * ViewPager2 page count, and onBindActiveAgoraView redraws the title bar, the dot indicator and
 * the bars that clean mode hides or shows. ComicViewModel turns raise-hand traffic into
 * MICConnectStatus changes and token renewals on the service.
 */
package com.welranex.onlinemeeting.live;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.welranex.core.log.SLog;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.AppUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDataDto;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.datamodel.http.dto.rt.RaisehandDto;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.adapter.MainVpAdapter2;
import com.welranex.onlinemeeting.live.core.LivingCameraHelper;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.LivingRecordHelper;
import com.welranex.onlinemeeting.live.core.LivingService;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.rtc.AgoraRtc;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.onlinemeeting.live.vm.ComicViewModel;
import com.welranex.onlinemeeting.live.vm.LivingViewModel;
import com.welranex.onlinemeeting.widget.SlideTextAnimView;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.text.TextSwitcherView;

import java.util.ArrayList;
import java.util.List;

/**
 * Agora核心页面基础类
 */
public abstract class AbsAgoraCoreActivity extends AbsFollowTitleActivity {
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. It stays
     * null until the asynchronous bind completes, which is why the back and zoom handlers check it
     * before opening the float window.
     */
    private LivingService mLivingService;

    /**
     * One page per entry in VideoPools. The page count is set at start-up and again on every user
     * count change.
     */
    private ViewPager2 mMainViewPager;
    private MainVpAdapter2 mMainVpAdapter;
    /**
     * Dot indicator for the pager. Its adapter reports zero items when there is only one page, so
     * a single page never shows a lone dot.
     */
    private RecyclerView mIndicator;
    private RecyclerViewHelper.WelranexAdapter mIndicatorAdapter;
    /**
     * Plays the name of a user who just entered. While it runs, the mic-status group is faded to
     * alpha 0, and its empty() event sets the alpha back to 1.
     */
    private SlideTextAnimView mStavEnterName;
    private TextView mTvOnline, mTvWatchCount;
    private View mTitleBar, mOpBar, mChatBar;
    /**
     * Held so that showPullStreamDisconnectedDialog can skip building a second dialog while this
     * one is still showing.
     */
    private WelranexDialog mPullStreamDisconnectedDialog;
    protected ComicViewModel mComicViewModel;
    /**
     * Created once in the startLiving callback and also stored in LivingParams, where
     * onBindActiveAgoraView reads it back to set the target user.
     */
    protected LivingRecordHelper mLivingRecordHelper;
    protected LivingCameraHelper mLivingCameraHelper;
    private ViewController mViewController;
    private View top_mantle,bottom_mantle;
    /**
     * Rotating list of "apply to connect" lines shown to the creator. It is filled by onComic
     * lookups and replaced whole by onComicListResult.
     */
    private TextSwitcherView tsv_ask_for_connect;

    /**
     * Container of the ask-for-connect banner. It is hidden by its close icon, by any touch-down
     * outside it, and whenever the refreshed request list comes back empty.
     */
    private View group_ask_for_connect;

    /**
     * Called from onServiceConnected when the bound service already holds this same meeting id,
     * just before the callbacks are registered again.
     */
    public abstract void restoreLastMeetStatus();

    /**
     * Called after every user count change reported by the service, once the pager and the view
     * model have been updated.
     */
    public abstract void onMICConnectUsersChanged();

    /**
     * Called when user info changes and when an online-count message stores a new list of
     * connected uids in LivingParams.
     */
    public abstract void onComicItemChanged();

    /**
     * Called on every tick of the service timer, before the check for a long disconnect.
     */
    public abstract void refreshPlayDuration();

    public abstract void onComicUnreadCountChanged(int unreadCount);

    /**
     * Driven by the ComicViewModel observers. A posted request gives SEND_CONNECT_REQ. Being
     * picked up gives CONNECTING, and a renewed broadcaster token then gives CONNECTED. A failure,
     * a cancel or being taken down gives INIT.
     */
    public abstract void onMICConnectStatusChanged(MICConnectStatus status);

    public abstract void onOpenVideoByRtm(boolean open);

    public abstract void onOpenAudioByRtm(boolean open);

    public abstract void onOpenShareScreenByRtm(boolean open);

    public abstract void openShareScreenSuccess();

    /**
     * Empty by default. The timer calls it on each tick for as long as the last RTC disconnect is
     * 15 seconds or more in the past.
     */
    public void onLongTimeDisconnected() {}

    /**
     * Hides the mic-status group while the entering name slides in. The empty() listener set in
     * onCreate restores the group once the name queue is drained.
     */
    public void onUserEnter(String userName) {
        findView(R.id.group_micc_status).setAlpha(0f);
        mStavEnterName.enter(userName);
    }

    public void onUserLeave(String userName) {}


    /**
     * Receives the binder of LivingService. Its callbacks arrive on the main thread after onCreate
     * has returned, so mId is already read by then.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LivingService.OmBinder binder = (LivingService.OmBinder) service;
            mLivingService = binder.getService();
            // Any floating window left open from an earlier session is closed, because the full
            // screen is back.
            mLivingService.closeFloatWindow();
            // A service still holding another meeting is torn down. For example, a service id of
            // "A" with mId "B" leads to resetService. A null id means a fresh service: nothing is
            // restored and the meeting is simply readied.
            if (mLivingService.getId() != null && !mLivingService.getId().equals(mId)) {
                resetService();
            } else {
                if (mLivingService.getId() != null)
                    restoreLastMeetStatus();//以前进行过直播需要恢复原来的样子
                initOnlineMeeting();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLivingService = null;
        }
    };

    /**
     * Unbinds and stops the running service, then starts and binds it again 200 ms later. The new
     * connection runs onServiceConnected once more and takes the normal path from there.
     */
    private void resetService() {
        Intent intent = new Intent(AbsAgoraCoreActivity.this, LivingService.class);
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        stopService(intent);
        //重新启动服务
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On Android 8.0 and later a service started this way must call startForeground
                // soon after. Older versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // BIND_AUTO_CREATE creates the service if it is not running. The same connection
                // object is reused so that onDestroy can unbind it.
                bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
            }
        }, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole meeting while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //开启会议服务后，最小化时会监听状态
        Intent intent = new Intent(AbsAgoraCoreActivity.this, LivingService.class);
        // The service is started as well as bound. An unbind alone therefore does not end it, and
        // onDestroy decides separately whether to stop it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
        mId = getIntent().getStringExtra("INTENT_KEY_ID");
        // Back button. With overlay permission and no screen sharing, the float window is opened
        // first and finish is posted to the next main-loop pass. While screen sharing is on, the
        // activity finishes at once without a window.
        findView(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.checkPermission(AbsAgoraCoreActivity.this)) {
                    if (!LivingParams.getInstance().isOpenShareScreen()){
                        if (mLivingService != null) mLivingService.openFloatWindow();//开启悬浮框
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }else finish();
                }else {
                    // Without overlay permission a dialog asks for it. "ok" only opens the
                    // permission request and leaves the activity open, while "cancel" finishes it.
                    WelranexDialog.Builder builder = new WelranexDialog.Builder(AbsAgoraCoreActivity.this);
                    builder.setMessage(getString(R.string.dialog_open_float_window));
                    builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                        @Override
                        public void ok() {
                            PermissionUtils.requestPermission(AbsAgoraCoreActivity.this, new OnPermissionResult() {
                                @Override
                                public void permissionResult(boolean isOpen) {
                                }
                            });
                        }

                        @Override
                        public void cancel() {
                            finish();
                        }
                    });
                    builder.build().show();
                }
            }
        });
        // Closes the screen without opening a float window. onDestroy then stops the service
        // unless a float window or screen sharing is active.
        findView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//会议控件黑框点击关闭
            }
        });
        // The zoom icon follows the same float-window-or-permission flow as the back button.
        findView(R.id.iv_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.checkPermission(AbsAgoraCoreActivity.this)) {
                    if (!LivingParams.getInstance().isOpenShareScreen()){
                        if (mLivingService != null) mLivingService.openFloatWindow();//开启悬浮框
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }else finish();
                }else {
                    WelranexDialog.Builder builder = new WelranexDialog.Builder(AbsAgoraCoreActivity.this);
                    builder.setMessage(getString(R.string.dialog_open_float_window));
                    builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                        @Override
                        public void ok() {
                            PermissionUtils.requestPermission(AbsAgoraCoreActivity.this, new OnPermissionResult() {
                                @Override
                                public void permissionResult(boolean isOpen) {
                                }
                            });
                        }

                        @Override
                        public void cancel() {
                            finish();
                        }
                    });
                    builder.build().show();
                }
            }
        });

        initViewPager();
        // NewInstanceFactory builds the view model with its no-argument constructor. It is scoped
        // to this activity, so the pager callback and the observers share one instance.
        mLivingViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(LivingViewModel.class);
        // Any switch into or out of clean mode reruns onBindActiveAgoraView, which fades the bars
        // in or out to match.
        mLivingViewModel.onCleanModeChanged.observe(this, isCleanMode -> {
            onBindActiveAgoraView();
        });

        mLivingViewModel.setPageIndex.observe(this, index -> {
            // Jumps straight to the requested page without a smooth scroll.
            mMainViewPager.setCurrentItem(index,false);
        });

        mTitleBar = findViewById(R.id.title_bar_group);
        mOpBar = findViewById(R.id.group_control);
        mChatBar = findViewById(R.id.group_chat);
        mIndicator = findView(R.id.indicator);
        mTvOnline = findView(R.id.tv_online);
        mTvWatchCount = findView(R.id.watch);
        mIndicatorAdapter = RecyclerViewHelper.quickInitRecyclerView(mIndicator,
                RecyclerView.HORIZONTAL, R.layout.online_meeting_item_indicator, new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        // Example: with 3 pages the indicator shows 3 dots, and with 1 page it
                        // shows none.
                        return mMainVpAdapter.getItemCount() > 1 ? mMainVpAdapter.getItemCount() : 0;
                    }
                }, 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
                        View view = welranexViewHolder.findView(R.id.point);
                        // The dot of the current page is solid white. The others are white with
                        // alpha 0x33, roughly 20% opacity. notifyDataSetChanged in
                        // onBindActiveAgoraView recolours them.
                        if (position == mMainViewPager.getCurrentItem()) {
                            view.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                        } else {
                            view.setBackgroundTintList(ColorStateList.valueOf(0x33FFFFFF));
                        }
                    }
                });
        mIndicator.setAdapter(mIndicatorAdapter);

        mStavEnterName = findView(R.id.stav_enter_name);
        mStavEnterName.setOnEvent(new SlideTextAnimView.OnEvent() {
            @Override
            public void empty() {
                findView(R.id.group_micc_status).setAlpha(1);
            }
        });

        mViewController = findView(R.id.view_controller);
        top_mantle = findView(R.id.top_mantle);
        bottom_mantle = findView(R.id.bottom_mantle);

        // Observers and the first request-list fetch are set up here. Their results arrive later
        // through LiveData, by which point the banner views below have been assigned.
        initComicViewModel();

        group_ask_for_connect = findView(R.id.group_ask_for_connect);

        tsv_ask_for_connect = findView(R.id.tsv_ask_for_connect);
        tsv_ask_for_connect.setSwitcherLayout(R.layout.online_meeting_item_text_switch_view);
        tsv_ask_for_connect.setOnSwitcherListener(new TextSwitcherView.OnSwitcherListener() {
            @Override
            public void setView(View view, String data) {
                TextView tv_ask_for_connect = view.findViewById(R.id.tv_ask_for_connect);
                tv_ask_for_connect.setText(data);
            }
        });

        // The banner starts hidden and only appears once the creator receives a request outside
        // clean mode.
        group_ask_for_connect.setVisibility(View.GONE);
        findView(R.id.iv_close_ask_for_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group_ask_for_connect.setVisibility(View.GONE);
            }
        });
        // Clicks on the banner are handled by the activity's own click listener.
        group_ask_for_connect.setOnClickListener(this);

        mViewController.load(true);
    }

    private void initViewPager() {
        mMainViewPager = findView(R.id.main_vp_container);
        mMainViewPager.setUserInputEnabled(true);
        // ViewPager2 keeps this many pages on each side of the current one alive. With 999, every
        // video page in practice stays created while swiping.
        mMainViewPager.setOffscreenPageLimit(999);

        mMainVpAdapter = new MainVpAdapter2(this);


        mMainViewPager.setAdapter(mMainVpAdapter);
        mMainViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mLivingViewModel.onPageSelected(position);
            }
        });

        mMainVpAdapter.setPageCount(VideoPools.getInstance().count());
        // Child 0 of a ViewPager2 is its internal RecyclerView. A tap there recomputes the active
        // video and the bar visibility.
        mMainViewPager.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindActiveAgoraView();
            }
        });
    }

    /**
     * 刷新头像
     */
    private void onBindActiveAgoraView() {
        // Scans the whole pool, from 0 to Integer.MAX_VALUE, and takes the first video flagged
        // active. A null array or no active video leaves activeVideo null.
        VideoPools.Video videos[] = VideoPools.getInstance().get(0,Integer.MAX_VALUE);
        VideoPools.Video activeVideo = null;
        if (videos!=null){
            for (VideoPools.Video video : videos){
                if (video.isActive()){
                    activeVideo = video;
                    break;
                }
            }
        }
        // Only the creator steers the recording and camera helpers. They target the active user's
        // uid, or -1 when no one is active. Helpers that startLiving has not yet created are
        // skipped.
        if (LivingParams.getInstance().isCreator()) {
            LivingRecordHelper livingRecordHelper = LivingParams.getInstance().getVideoRecordingHelper();
            if (livingRecordHelper != null) {
                if (activeVideo == null)
                    livingRecordHelper.setTargetRecordUserId(-1);
                else
                    livingRecordHelper.setTargetRecordUserId(activeVideo.getUid());
            }
        }
        if (LivingParams.getInstance().isCreator()) {
            LivingCameraHelper livingCameraHelper = LivingParams.getInstance().getVideoCameraHelper();
            if (livingCameraHelper != null) {
                if (activeVideo == null)
                    livingCameraHelper.setTargetRecordUserId(-1);
                else
                    livingCameraHelper.setTargetRecordUserId(activeVideo.getUid());
            }
        }
        // The follow title bar shows the meeting creator. It is cleared when LivingParams has no
        // creator yet.
        if (LivingParams.getInstance().getCreator() != null) {
            OwnerDto creator = LivingParams.getInstance().getCreator();
            setFollowTileBar(creator.getId(), creator.getDisplayName(), creator.getTitle(), creator.getAvatarUrl(), creator.isCertified(), creator.getMemberType());
        } else {
            setFollowTileBar(null, null, null, null, false, 0);
        }

        // Clean mode fades out only the bars that are currently visible, so repeated calls do not
        // replay the animation. The op bar belongs to creators and broadcasters, and the chat bar
        // to the audience.
        if (mLivingViewModel.isCleanMode()) {
            if (mTitleBar.getVisibility() == View.VISIBLE)
                setShowOrHiddenAnimation(mTitleBar, 0, -1, false);

            if (mOpBar.getVisibility() == View.VISIBLE && (mUserType == USER_CREATOR_TYPE || mUserType == USER_BROADCASTER_TYPE))
                setShowOrHiddenAnimation(mOpBar, 0, 1, false);

            if (mChatBar.getVisibility() == View.VISIBLE && mUserType == USER_AUDIENCE_TYPE) {
                setShowOrHiddenAnimation(mChatBar, 0, 1, false);
            }
            // In clean mode the dots show only in portrait. In normal mode they are always gone,
            // so page dots appear only while the screen is clean.
            if (AppUtils.getAppOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
                mIndicator.setVisibility(View.GONE);
            } else {
                mIndicator.setVisibility(View.VISIBLE);
            }
            if (top_mantle.getVisibility() == View.VISIBLE)
                setShowOrHiddenAnimation(top_mantle, 0, -1, false);
            if (bottom_mantle.getVisibility() == View.VISIBLE)
                setShowOrHiddenAnimation(bottom_mantle, 0, 1, false);

            // In landscape, clean mode also hides the status bar for a full-screen view.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ImmersionBar.hideStatusBar(getWindow());

            if (mUserType == USER_AUDIENCE_TYPE) {
                mRvComment.setVisibility(View.GONE);
            }
        } else {
            // Leaving clean mode fades back in each bar that is not visible. The status bar is
            // restored in landscape only when the title bar was actually hidden.
            if (mTitleBar.getVisibility() != View.VISIBLE) {
                setShowOrHiddenAnimation(mTitleBar, -1, 0, true);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ImmersionBar.showStatusBar(getWindow());
            }

            if (mOpBar.getVisibility() != View.VISIBLE && (mUserType == USER_CREATOR_TYPE || mUserType == USER_BROADCASTER_TYPE))
                setShowOrHiddenAnimation(mOpBar, 1, 0, true);

            // The audience chat bar returns only in portrait. In landscape it stays hidden even
            // after leaving clean mode.
            if (mChatBar.getVisibility() != View.VISIBLE && mUserType == USER_AUDIENCE_TYPE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setShowOrHiddenAnimation(mChatBar, 1, 0, true);

            if (top_mantle.getVisibility() != View.VISIBLE)
                setShowOrHiddenAnimation(top_mantle, -1, 0, true);
            if (bottom_mantle.getVisibility() != View.VISIBLE)
                setShowOrHiddenAnimation(bottom_mantle, 1, 0, true);

            if (mUserType == USER_AUDIENCE_TYPE) {
                mRvComment.setVisibility(View.VISIBLE);
            }
            mIndicator.setVisibility(View.GONE);
        }

        // Refreshes the dot count and colours against the current page and the current page count.
        mIndicatorAdapter.notifyDataSetChanged();
    }

    private void initComicViewModel() {
        // Shares the activity's model, so that requests made here go through the same model as the
        // rest of the screen.
        mComicViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ComicViewModel.class);
        mComicViewModel.setModel(mModel);
        // Result of posting this user's own request: success moves to SEND_CONNECT_REQ, failure
        // goes back to INIT.
        mComicViewModel.onPostUMicResult.observe(this, success -> {
            if (success) {
                onMICConnectStatusChanged(MICConnectStatus.SEND_CONNECT_REQ);
            } else {
                onMICConnectStatusChanged(MICConnectStatus.INIT);
            }
        });
        // After a successful take-down the user drops to the audience role and fetches an audience
        // token. The onGetAudienceToken observer then renews it on the service.
        mComicViewModel.onPostDMicResult.observe(this, success -> {
            if (success) {
                ToastUtils.show(getString(R.string.cancel_comic));
                String channel = LivingParams.getInstance().getChannel();
                int uid = LivingParams.getInstance().getOwnId();
                mComicViewModel.getAudienceToken(channel, uid);
                onMICConnectStatusChanged(MICConnectStatus.INIT);
                AgoraRtc.getInstance().setAudienceRole();
            }
        });
        // The last step of connecting: the service switches to the broadcaster token, and only
        // then does the status become CONNECTED.
        mComicViewModel.onGetBroadcastToken.observe(this, token -> {
            if (token != null) {
                mLivingService.renewBroadcasterToken(token);
                onMICConnectStatusChanged(MICConnectStatus.CONNECTED);
            }
        });
        mComicViewModel.onGetAudienceToken.observe(this, token -> {
            if (token != null) {
                mLivingService.renewAudienceToken(token);
                onMICConnectStatusChanged(MICConnectStatus.INIT);
            }
        });
        // Only a pickup of this user's own uid matters. The order is CONNECTING, then a
        // broadcaster token request, then CONNECTED in the observer above.
        mComicViewModel.onUMic.observe(this, uid -> {
            if (uid == LivingParams.getInstance().getOwnId()) {
                onMICConnectStatusChanged(MICConnectStatus.CONNECTING);
                int ownId = LivingParams.getInstance().getOwnId();
                String channel = LivingParams.getInstance().getChannel();
                mComicViewModel.getBroadcastToken(channel, ownId);
            }
        });
        // This user's own uid taken off the mic: request an audience token, reset to INIT and set
        // the audience role in RTC.
        mComicViewModel.onDMic.observe(this, uid -> {
            if (uid == LivingParams.getInstance().getOwnId()) {
                String channel = LivingParams.getInstance().getChannel();
                mComicViewModel.getAudienceToken(channel, uid);
                onMICConnectStatusChanged(MICConnectStatus.INIT);
                AgoraRtc.getInstance().setAudienceRole();
            }
        });
        mComicViewModel.onUnreadCountChanged.observe(this, unreadCount -> {
            onComicUnreadCountChanged(unreadCount);
        });
        // Only the creator reacts to a new request. The user's display name is looked up first,
        // and the line is added only when the lookup returns at least one item.
        mComicViewModel.onComic.observe(this, msg -> {
            if (mUserType == USER_CREATOR_TYPE) {
                mModel.get_user_lookup(msg.getUserId(), new ModelProxy.Response<InviteUserDataDto>() {
                    @Override
                    public void onSuccessful(InviteUserDataDto response) {
                        if (response != null && response.getItems().size() > 0) {
                            // In clean mode the line is not added and the banner stays hidden. The
                            // next onComicListResult rebuilds the list anyway.
                            if(!mLivingViewModel.isCleanMode()){
                                tsv_ask_for_connect.addData(getString(R.string.om_apply_connect, response.getItems().get(0).getDisplayName()));
                                group_ask_for_connect.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });

            }
        });

        mComicViewModel.onEndComic.observe(this, msg -> {
            // The end-of-connection toast is shown to the creator, and to the one user whose uid
            // matches the message.
            if (mUserType == USER_CREATOR_TYPE || msg.getUid() == LivingParams.getInstance().getOwnId()) {
                if (msg.isConnected()) {
                    ToastUtils.show(getString(R.string.om_micc_connected));
                } else {
                    ToastUtils.show(getString(R.string.om_micc_end));
                }
            }
        });

        // Rebuilds the banner from requests not yet picked up. For example, 3 items with 1 picked
        // up give 2 lines. A null list gives an empty banner that is then hidden. A non-empty list
        // never makes the banner visible by itself.
        mComicViewModel.onComicListResult.observe(this, items -> {
            List<String>list = new ArrayList<>();
            if (items != null)
                for (RaisehandDto.Item item : items) {
                    if(!item.isPickedup())//没被处理过
                    {
                        list.add( getString(R.string.om_apply_connect, item.getUser().getDisplayName()));
                    }
                }
            tsv_ask_for_connect.setData(list);
            if(tsv_ask_for_connect.getItemCount()==0)
                group_ask_for_connect.setVisibility(View.GONE);
        });

        mComicViewModel.onComicItem.observe(this, msg -> {
        });
        // First fetch of the pending request list for this meeting.
        mComicViewModel.getComicList(mId);
    }

    /**
     * Fades a view in or out over 200 ms with an ease-in-out curve. Visibility is set right away,
     * while the animation only changes what is drawn.
     */
    private void setShowOrHiddenAnimation(View view, float fromY, float toY, boolean isShow) {
        AlphaAnimation aa = null;
        if (isShow) {
            aa = new AlphaAnimation(0, 1);
        } else {
            aa = new AlphaAnimation(1, 0);
        }
        aa.setDuration(200);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        view.setAnimation(aa);
        aa.start();

        if (isShow) {
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the layout space, and it is what the VISIBLE checks
            // in onBindActiveAgoraView detect as "already hidden".
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_activity_living;
    }

    @Override
    public int getCommentViewId() {
        return R.id.rv_comment;
    }

    /**
     * Lifecycle callback registered with the service. It chooses the role layout, creates the
     * recording helpers and finishes the screen when the meeting ends.
     */
    private final LivingService.Callback mCallback = new LivingService.Callback() {
        @Override
        public void readyOk(ForumDto forumDto, Channel channel) {

        }

        @Override
        public void role(int role) {
            // The view controller is shown before the role-specific layout is applied.
            mViewController.show();//摆好位置
            // The creator and broadcasters are marked as non-audience in the view model. Any other
            // role value is handled as audience.
            if (role == LivingService.ROLE_CREATOR) {
                onCreator();
                mLivingViewModel.setAudience(false);
            } else if (role == LivingService.ROLE_BROADCASTER) {
                onBroadcaster();
                mLivingViewModel.setAudience(false);
            } else {
                onAudience();
                mLivingViewModel.setAudience(true);
            }
        }

        @Override
        public void startLiving() {//开始录像和推流
            // The helpers are created only once per activity and published to LivingParams. A
            // repeated startLiving reuses them and only queries the recording status again.
            if (mLivingRecordHelper == null) {
                mLivingRecordHelper = new LivingRecordHelper(mId, mModel);
                LivingParams.getInstance().setVideoRecordingHelper(mLivingRecordHelper);
            }
            if (mLivingCameraHelper == null) {
                mLivingCameraHelper = new LivingCameraHelper(mId, mModel);
                LivingParams.getInstance().setVideoCameraHelper(mLivingCameraHelper);
            }
            mLivingRecordHelper.getRecordingServiceStatus(0);
        }

        @Override
        public void onStartMeet() {

        }

        @Override
        public void onFinishMeet() {//结束会议
            // The meeting has ended, so the screen closes and onDestroy then decides whether to
            // stop the service.
            finish();
        }

        @Override
        public void error(Throwable throwable) {

        }
    };

    private void initOnlineMeeting() {
        // Does nothing until the service is bound. It is called only from onServiceConnected,
        // after that reference has been set.
        if (mLivingService == null) return;
        // All five listeners are attached before ready(mId) is called, so the responses that
        // follow readying reach this activity.
        mLivingService.setListener(mCallback);
        mLivingService.setAgoraRtcViewsListener(mAgoraRtcViewsCallback);
        mLivingService.setAgoraRtcOthersListener(mAgoraRtcOthersCallback);
        mLivingService.setAgoraRmtListener(mAgoraRtmCallback);
        mLivingService.setTimerCallback(mTimerCallback);
        mLivingService.ready(mId);//准备完成，去获取直播间的所有信息
    }

    private final LivingService.AgoraRtcViewsCallback mAgoraRtcViewsCallback = new LivingService.AgoraRtcViewsCallback() {
        // Elapsed-realtime timestamp of the last onEnter, or -1 before any entry.
        public long enterTime = -1;

        @Override
        public void onEnter() {
            if (LivingParams.getInstance().getCreator() != null) {
                OwnerDto creator = LivingParams.getInstance().getCreator();
                // Here the third argument is the creator's organization, while
                // onBindActiveAgoraView passes the title. Whichever call runs last decides the bar
                // text.
                setFollowTileBar(creator.getId(), creator.getDisplayName(), creator.getOrganization(), creator.getAvatarUrl(), creator.isCertified(), creator.getMemberType());
            } else {
                setFollowTileBar(null, null, null, null, false, 0);
            }
            enterTime = SystemClock.elapsedRealtime();
        }


        @Override
        public void onUserCountChanged(VideoPools.Video[] videos) {
            if (mMainVpAdapter != null) {
                mMainVpAdapter.setPageCount(videos == null ? 0 : videos.length);
                mMainVpAdapter.notifyDataSetChanged();
            }
            onBindActiveAgoraView();
            mLivingViewModel.onUserCountChanged(videos);
            onMICConnectUsersChanged();
            // Only the creator refreshes the request list when users join or leave, because only
            // the creator sees the banner.
            if (LivingParams.getInstance().isCreator()) {//如果是创建者
                mComicViewModel.getComicList(mId);//刷新连麦申请列表
            }
        }

        @Override
        public void onUserNameEnter(String userName) {
        }

        @Override
        public void onUserVolumeChanged(VideoPools.Video[] videos) {
            mLivingViewModel.onVideoDataChanged(videos);
            onBindActiveAgoraView();
        }

        @Override
        public void onMicStatusChanged(VideoPools.Video[] videos) {
            mLivingViewModel.onVideoDataChanged(videos);
            onBindActiveAgoraView();
        }

        @Override
        public void onVideoStatusChanged(VideoPools.Video[] videos) {
            mLivingViewModel.onVideoDataChanged(videos);
            onBindActiveAgoraView();
        }

        @Override
        public void onUserInfoChanged(VideoPools.Video[] videos) {
            // User info changes also notify the subclass through onComicItemChanged.
            mLivingViewModel.onVideoDataChanged(videos);
            onBindActiveAgoraView();
            onComicItemChanged();
        }
    };

    private final LivingService.AgoraRtcOthersCallback mAgoraRtcOthersCallback = new LivingService.AgoraRtcOthersCallback() {

        @Override
        public void onOpenShareScreenSuccess() {
            // Forwards to the subclass hook once the service reports that screen sharing has
            // started.
            openShareScreenSuccess();
        }
    };

    private final LivingService.AgoraRtmCallback mAgoraRtmCallback = new LivingService.AgoraRtmCallback() {

        // Audio, video and screen-share switches received over RTM are passed straight to the
        // subclass hooks.
        @Override
        public void onOpenAudio(boolean open) {
            onOpenAudioByRtm(open);
        }

        @Override
        public void onOpenVideo(boolean open) {
            onOpenVideoByRtm(open);
        }

        @Override
        public void onOpenShareScreen(boolean open) {
            onOpenShareScreenByRtm(open);
        }

        @Override
        public void onMessage(Protocol.TalkMessage message) {
            // Chat messages go into the chat room view model held by the base class.
            mChatRoomViewModel.addOne(message);
        }

        @Override
        public void onMemberCountChanged(int memberCount) {

        }

        @Override
        public void onOnlineCountMessage(Protocol.OnlineCountMessage message) {
            // One message updates the watched count, the online count and the connected uids that
            // the subclass reads in onComicItemChanged.
            onWatchCount(message.getTotalViewCount());
            onOnlineCount(message.getTotalUser());
            LivingParams.getInstance().setComicUids(message.getConnectedUids());
            onComicItemChanged();
        }

        @Override
        public void onEntryLeaveMessage(Protocol.EntryLeaveMessage message) {//用户进入或者退出
            // isIsOnline true means the user entered. Only entering triggers the default slide-in
            // animation, because onUserLeave is empty here.
            if (message.isIsOnline()) {
                onUserEnter(message.getUserName());
            } else {
                onUserLeave(message.getUserName());
            }
        }

        @Override
        public void onRaiseHandMessage(Protocol.RaisehandMessage message) {
            // A raise-hand message is handed to the view model and the pending list is fetched
            // again so the banner matches the server.
            mComicViewModel.receiveComicFromRtm(message);
            mComicViewModel.getComicList(mId);//刷新列表
        }

        @Override
        public void onPickupHandMessage(Protocol.PickupHandMessage message) {
            // A pickup message is resolved by the view model. When it names this user it arrives
            // back through the onUMic observer.
            mComicViewModel.receiveUMicResultFromRtm(message);
        }

        @Override
        public void onCancelPickupHandMessage(Protocol.CancelRaisehandMessage message) {
            mComicViewModel.receiveDMicResultFromRtm(message);
            mComicViewModel.getComicList(mId);//刷新列表
        }

        @Override
        public void onEndRaiseHandMessage(Protocol.EndRaisehandMessage message) {
            mComicViewModel.receiveEndMICCFromRtm(message);
            mComicViewModel.getComicList(mId);//刷新列表
        }

        @Override
        public void onPullStreamStatusChanged(Protocol.PullStreamStatusChangedMessage message) {//拉流状态变了
            // Only the creator reacts, and only to the status "destroy". The null check comes
            // before equals, so a message without a status is ignored.
            if (LivingParams.getInstance().isCreator() && message.getStatus() != null && message.getStatus().equals("destroy")) {//拉流报错
                showPullStreamDisconnectedDialog();
            }
        }
    };

    private final LivingService.TimerCallback mTimerCallback = new LivingService.TimerCallback() {
        @Override
        public void onCall() {
            refreshPlayDuration();
            // lastDisconnectedTime of 0 or less means no open disconnect. Example: disconnected at
            // 100000 ms and checked at 115000 ms gives 15000, which is at least 15 * 1000, so the
            // hook fires.
            if (AgoraRtc.getInstance().lastDisconnectedTime() > 0 && SystemClock.elapsedRealtime() - AgoraRtc.getInstance().lastDisconnectedTime() >= 15 * 1000)//已经15秒没有重连上
            {
                SLog.d("onLongTimeDisconnected==>");
                onLongTimeDisconnected();
            }
        }
    };

    @Override
    public void onOpenSoftKeyboard() {
        super.onOpenSoftKeyboard();
    }

    @Override
    public void onCloseSoftKeyboard() {
        super.onCloseSoftKeyboard();
        if (mLivingViewModel != null) {
            // Records when the keyboard closed, as an elapsed-realtime value, in the shared view
            // model.
            mLivingViewModel.lastCloseSoftKeyboardTime = SystemClock.elapsedRealtime();
        }
    }

    public void onOnlineCount(int online) {
        // Example: 0 shows the bare label, 42 shows the label followed by "(42)", and 150 shows
        // the label followed by "(99+)". The view model always receives the raw number.
        if (online == 0) {
            mTvOnline.setText(getString(R.string.online_count));
        } else if (online <= 99) {
            mTvOnline.setText(getString(R.string.online_count) + "(" + online + ")");
        } else {
            mTvOnline.setText(getString(R.string.online_count) + "(99+)");
        }
        mLivingViewModel.onOnlineCount(online);
    }

    public void onWatchCount(int watchCount) {
        mLivingViewModel.onWatchedCount(watchCount);
        // The count is formatted by FormatUtils and prefixed with a middle dot to sit after the
        // online label.
        mTvWatchCount.setText(" · " + FormatUtils.formatCount(this, watchCount) + " Watched");
    }

    /**
     * Posts this user's own raise-hand request for the current channel. The result arrives in the
     * onPostUMicResult observer.
     */
    public void sendMICConnectReq() {
        if (mComicViewModel != null) {
            String channel = LivingParams.getInstance().getChannel();
            int ownId = LivingParams.getInstance().getOwnId();
            mComicViewModel.postUMic(channel, ownId);
        }
    }

    /**
     * Asks to take the user off the mic. A successful result is handled by the onPostDMicResult
     * observer.
     */
    public void resetMICConnectStatus() {
        String channel = LivingParams.getInstance().getChannel();
        mComicViewModel.postDMic(channel);
    }

    public void refreshCurrentPage() {
        // Re-sends the current page index so the view model reloads that page.
        mLivingViewModel.onPageSelected(mMainViewPager.getCurrentItem());
    }

    /**
     * 拉流断开
     */
    private void showPullStreamDisconnectedDialog() {
        // Returns early while a dialog is already on screen, so repeated destroy messages show one
        // dialog.
        if (mPullStreamDisconnectedDialog != null && mPullStreamDisconnectedDialog.isShowing())
            return;

        WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_pull_stream_disconnected));
        builder.setConfirmText(getString(R.string.ok_pull_stream));
        builder.setCancelText(getString(R.string.end_pull_stream));
        // The dialog can't be dismissed by back or by an outside tap, so one of its two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
            @Override
            public void ok() {
                // Asks the server to start pulling the stream again. On error the dialog is shown
                // again, since the previous one has closed, and the error text is toasted.
                mModel.start_pull_stream(mId, new ModelProxy.Response() {
                    @Override
                    public void onSuccessful(Object response) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showPullStreamDisconnectedDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
            }

            @Override
            public void cancel() {
            }

        });
        mPullStreamDisconnectedDialog = builder.build();
        mPullStreamDisconnectedDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every listener so the service stops calling into this destroyed activity.
        if (mLivingService != null) {
            mLivingService.setListener(null);
            mLivingService.setAgoraRtcViewsListener(null);
            mLivingService.setAgoraRtcOthersListener(null);
            mLivingService.setAgoraRmtListener(null);
            mLivingService.setTimerCallback(null);
        }
        unbindService(mServiceConnection);

        // With a float window or screen sharing active, the service is left running on its own.
        // Otherwise the connection is cleared and the service is stopped.
        if (EasyFloat.isShow(EasyFloat.class.getName()) || LivingParams.getInstance().isOpenShareScreen()) {//开启悬浮框或者是打开共享屏幕

        } else {
            if (mServiceConnection != null) {
                mServiceConnection = null;
                stopService(new Intent(getApplicationContext(), LivingService.class));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the broadcaster op bar and disables page swiping. Portrait restores
        // swiping, and restores the bar for creators and broadcasters only.
        if (AppUtils.getAppOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            findView(R.id.broadcaster_op_bar).setVisibility(View.GONE);
            mMainViewPager.setUserInputEnabled(false);
        } else {
            if (mUserType == USER_CREATOR_TYPE || mUserType == USER_BROADCASTER_TYPE)
                findView(R.id.broadcaster_op_bar).setVisibility(View.VISIBLE);
            mMainViewPager.setUserInputEnabled(true);
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //开启一个按下重置的事件，点击待连接按钮需要按下后就弹回去
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//按下恢复
            if (group_ask_for_connect.getVisibility() == View.VISIBLE) {//显示的话
                // The bounds are compared in window coordinates. Example: a banner at (40, 300) of
                // size 200 by 80 contains x between 40 and 240 and y between 300 and 380, with the
                // edges excluded.
                int[] location = {0, 0};
                group_ask_for_connect.getLocationInWindow(location);
                int x = location[0];
                int y = location[1];
                int bottom = y + group_ask_for_connect.getHeight();
                int right = x + group_ask_for_connect.getWidth();
                if (ev.getX() > x && ev.getX() < right && ev.getY() > y && ev.getY() < bottom) {
                    //事件发生在待连接按钮上
                } else {
                    //发生在外部
                    group_ask_for_connect.setVisibility(View.GONE);
                    // A tap outside hides the banner and consumes the event, so that tap does not
                    // reach any other view.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
