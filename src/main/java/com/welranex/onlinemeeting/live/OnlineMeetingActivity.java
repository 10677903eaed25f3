/*
 * Runs the screen for one online meeting: it shows the title, duration and recording state, and
 * turns the bottom bar's mic, camera, screen share, speaker and record controls into calls on the
 * shared LivingParams, LivingEvents, AgoraRtc and AgoraRtm singletons. The base class reports the
 * user's role through onCreator, onBroadcaster or onAudience, and each sets up the matching bars,
 * permission check and virtual-background load. For audience members, a small state machine driven
 * by onMICConnectStatusChanged controls the call button and its status banner while they ask to
 * join on mic. Three EasyPermission helpers cover camera and mic together, mic alone and camera
 * alone, and permission and settings results are sent back to them by request code. Side panels
 * for chat and virtual background are fragments in R.id.container on the back stack. Popups list
 * the users and the mic connections, and a weakly held handler refreshes the user list while it is
 * open.
 */
package com.welranex.onlinemeeting.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.toast.ToastUtils;
import com.welranex.core.image.tools.ImageUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.rt.RtToken;
import com.welranex.nques.common.datamodel.http.dto.rt.UserChooseVirtualBackgroundDto;
import com.welranex.nques.common.route.Router;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.fragment.ChatRoomFragment;
import com.welranex.onlinemeeting.fragment.VirtualBackgroundFragment;
import com.welranex.onlinemeeting.live.core.LivingEvents;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.rtc.AgoraRtc;
import com.welranex.onlinemeeting.live.rtm.AgoraRtm;
import com.welranex.onlinemeeting.live.rtm.ChannelAttributes;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.onlinemeeting.live.vm.VirtualBackgroundViewModel;
import com.welranex.onlinemeeting.popup.ApplyConnectPopupWindow;
import com.welranex.onlinemeeting.popup.MICConnectionsPopupWindow;
import com.welranex.onlinemeeting.popup.MorePopupWindow;
import com.welranex.onlinemeeting.popup.UserListPopupWindow;
import com.welranex.onlinemeeting.screenshare.ScreenSharingClient;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.imageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The route annotation lets the app router open this screen by path. The title and the record-hint
 * flag are read from extras named INTENT_KEY_TITLE and INTENT_KEY_IS_SHOW_RECORD_HINT.
 */
@Route(path = Router.ONLINE_MEETING_PATH)
public class OnlineMeetingActivity extends AbsAgoraCoreActivity {

    /**
     * Each EasyPermission helper is built with one of these codes. onRequestPermissionsResult and
     * onActivityResult compare the incoming code with each helper's getCode() to decide which
     * helper gets the result.
     */
    public static final int LIVING_PERMISSION_REQUEST_CODE = 512;
    public static final int AUDIO_PERMISSION_REQUEST_CODE = 513;
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 514;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 515;
    /**
     * Camera and mic are requested together when the user becomes creator or broadcaster, so both
     * are likely granted before the first mic or camera toggle.
     */
    private static final String[] LIVING_GROUP_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    /**
     * Created with the field, so it exists before onCreate. onDestroy clears its queue and sets it
     * to null.
     */
    private InnerHandler mInnerHandler = new InnerHandler(this);
    private TextView tv_title;
    private TextView tv_micc;
    private ImageView iv_control_mic;
    private ImageView iv_control_video;
    private ImageView iv_control_share_screen;
    private ImageView iv_control_record;
    private ImageView iv_control_voice;
    private ImageView iv_control_members;
    private CircleImageView mCivUnreadQuesTag;
    private CircleImageView mCivUnreadTag;
    private View iv_close_online_meeting;
    private TextView tv_duration;
    /**
     * Built once in onCreate. onCreator or onBroadcaster then marks it as creator or not, and
     * refreshPlayDuration keeps its record flag in step.
     */
    private MorePopupWindow mMorePopupWindow;
    private ApplyConnectPopupWindow mApplyConnectPopupWindow;
    private UserListPopupWindow mUserListPopupWindow;
    /**
     * Holds at most one remote-control prompt, because showDialog hides the previous one before it
     * makes a new one.
     */
    private WelranexDialog mRemoteControlDialog;
    /**
     * Stays non-null once built, so the record hint in refreshPlayDuration is shown at most once
     * in the life of this activity.
     */
    private WelranexDialog mRecordHintDialog;
    private ImageView iv_call;
    private TextView tv_control_mic;
    private TextView tv_control_video;
    private View broadcaster_op_bar;
    private ViewGroup group_micc_status;
    private View tottie_micc;
    private EasyPermission mEasyPermission;
    private EasyPermission mAudioPermission;
    private EasyPermission mCameraPermission;
    private ChatRoomFragment mChatRoomFragment;
    private VirtualBackgroundFragment mVirtualBackgroundFragment;
    /**
     * Null until onMICConnectStatusChanged first runs. onLongTimeDisconnected and
     * onComicItemChanged treat null like INIT. The iv_call click handler reads this field when the
     * click happens, not when the handler is made.
     */
    private MICConnectStatus mCurrentMICConnectStatusStatus;
    private VirtualBackgroundViewModel mVirtualBackgroundViewModel;
    /**
     * Count of unread chat messages. It drives the question badge alone, and the general badge
     * together with mComicUnreadCount.
     */
    private int mChatUnreadCount = 0;
    /**
     * Count of unread mic-connection items. It only adds to the general badge total.
     */
    private int mComicUnreadCount = 0;
    /**
     * Created on the first call to openMICConnections with the channel current at that time, then
     * reused.
     */
    private MICConnectionsPopupWindow mMICConnectionsPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything else here, because onCreator, onBroadcaster and the result
        // callbacks all dereference the three permission helpers.
        initPermissions();
        tv_title = findView(R.id.title);
        // An absent title extra passes null into StringUtils.standardPrint, so what shows depends
        // on that helper.
        tv_title.setText(StringUtils.standardPrint(getIntent().getStringExtra("INTENT_KEY_TITLE")));
        mMorePopupWindow = new MorePopupWindow(this);
        mMorePopupWindow.setOnItemClickListener(new MorePopupWindow.OnItemClickListener() {
            @Override
            public void questions() {
                openChatRoom();
            }

            @Override
            public void record() {
                // Same record toggle as the iv_control_record button in onClick. With no record
                // helper the menu item does nothing. While recording, the user must confirm before
                // getRecordingServiceStatus is called with 2; otherwise it is called with 1 right
                // away.
                if (mLivingRecordHelper != null) {
                    if (mLivingRecordHelper.isRecording()) {
                        WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                        builder.setMessage(getString(R.string.dialog_stop_record));
                        builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                            @Override
                            public void ok() {
                                mLivingRecordHelper.getRecordingServiceStatus(2);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        builder.build().show();
                    } else {
                        mLivingRecordHelper.getRecordingServiceStatus(1);
                    }
                }
            }

            @Override
            public void connect() {
                openMICConnections();
            }

            @Override
            public void background() {
                openVirtualBackground();
            }
        });
        mCivUnreadQuesTag = findView(R.id.civ_unread_question_tag);
        mCivUnreadTag = findView(R.id.civ_unread_tag);
        // NewInstanceFactory creates the view model with its no-argument constructor, scoped to
        // this activity. setModel must follow right away, so the later getVirtualBackgrounds and
        // getUserChooseVirtualBackground calls have the activity's mModel to work with.
        mVirtualBackgroundViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(VirtualBackgroundViewModel.class);
        mVirtualBackgroundViewModel.setModel(mModel);
        // Fires when getUserChooseVirtualBackground, called from onCreator or onBroadcaster, posts
        // the user's saved choice. A choice with no current item changes nothing.
        mVirtualBackgroundViewModel.onUserChooseVirtualBackground.observe(this, new Observer<UserChooseVirtualBackgroundDto>() {
            @Override
            public void onChanged(UserChooseVirtualBackgroundDto userChooseVirtualBackgroundDto) {
                UserChooseVirtualBackgroundDto.Item currentVirtualBackground = userChooseVirtualBackgroundDto.getCurrentVirtualBackground();
                if (currentVirtualBackground != null) {
                    boolean bokeh = currentVirtualBackground.getBokeh();
                    boolean mirror = currentVirtualBackground.isMirror();
                    // The mirror flag is set in memory for the live session and also saved under
                    // the MIRROR key, so both agree before the background effect is applied.
                    LivingParams.getInstance().setMirror(mirror);
                    LivingEvents.getInstance().callSaveData(LocalStorageHelper.Keys.MIRROR, mirror);
                    // Bokeh wins over an image: when bokeh is set, the blur effect is turned on
                    // with a null path, and any image on the same item is ignored.
                    if (bokeh) {
                        LivingEvents.getInstance().openVirtualBackground(true, null, true);
                    } else if (currentVirtualBackground.getVirtualBackground() != null) {
                        RemoteFile remoteFile = currentVirtualBackground.getVirtualBackground().getFile();
                        // The image is downloaded as a Bitmap, written as PNG into the app-private
                        // "virtualBackground" directory under the remote file name, and only that
                        // local path is passed on. If the save fails, no background is turned on
                        // and nothing is reported. A later choice with the same file name writes
                        // to the same path.
                        Glide.with(OnlineMeetingActivity.this).asBitmap().load(remoteFile.getUrl()).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                File dir = getFileStreamPath("virtualBackground");
                                File file = new File(dir, remoteFile.getFileName());
                                boolean suc = ImageUtils.save(resource, file, Bitmap.CompressFormat.PNG, false);
                                if (suc) {
                                    LivingEvents.getInstance().openVirtualBackground(true, file.getAbsolutePath(), false);
                                }
                            }

                            // Nothing to release here: the Bitmap is used only inside
                            // onResourceReady and is not kept.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The general badge shows when chat and mic-connection counts together are non-zero, and the
     * question badge shows for chat alone. For example, chat 0 and comic 3 show the general badge
     * and hide the question badge. Chat 2 and comic 0 show both.
     */
    @Override
    public void onUnreadCountChanged(int unread) {
        super.onUnreadCountChanged(unread);
        mChatUnreadCount = unread;
        if (mMorePopupWindow != null) {
            mMorePopupWindow.setUnreadCount(mChatUnreadCount);
        }
        if (mChatUnreadCount + mComicUnreadCount == 0) {
            mCivUnreadTag.setVisibility(View.INVISIBLE);
        } else {
            mCivUnreadTag.setVisibility(View.VISIBLE);
        }
        if (mChatUnreadCount == 0) {
            mCivUnreadQuesTag.setVisibility(View.INVISIBLE);
        } else {
            mCivUnreadQuesTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the mic-connection count and updates the general badge from the sum with the last
     * chat count. The question badge is left as it is, because it reflects chat only.
     */
    @Override
    public void onComicUnreadCountChanged(int unread) {
        super.onUnreadCountChanged(unread);
        mComicUnreadCount = unread;
        if (mMorePopupWindow != null) {
            mMorePopupWindow.setComicUnreadCount(mComicUnreadCount);
        }
        if (mChatUnreadCount + mComicUnreadCount == 0) {
            mCivUnreadTag.setVisibility(View.INVISIBLE);
        } else {
            mCivUnreadTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds three helpers, one per request code. Only the mic helper acts on success: its
     * onNoProblem sends a mic connect request. The group helper's callbacks are empty, and the
     * camera helper has none.
     */
    private void initPermissions() {
        mEasyPermission = new EasyPermission(this, LIVING_PERMISSION_REQUEST_CODE, LIVING_GROUP_PERMISSIONS, new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {

            }

            @Override
            public void onUserRequestFailure(List<String> permissionsRequestedTotal, List<String> permissionsFailedInUserRequest) {

            }

            @Override
            public void onAutoRequestFailure(List<String> permissionsFailed, List<String> permissionsFailedPermanently) {

            }

            @Override
            public void onCheckPermissionFailure(List<String> permissionsFailed) {

            }
        });
        // When the helper wants to send the user to system settings, a confirm dialog opens the
        // settings page with the helper's own code. Because of that code, onActivityResult can
        // later route the return to this helper.
        mEasyPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(OnlineMeetingActivity.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });

        // Whether check() was called from ctlMic or from the audience "apply to connect" dialog,
        // confirmed mic permission leads to sendMICConnectReq.
        mAudioPermission = new EasyPermission(this, AUDIO_PERMISSION_REQUEST_CODE, AUDIO_PERMISSIONS, new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {
                sendMICConnectReq();
            }

            @Override
            public void onUserRequestFailure(List<String> permissionsRequestedTotal, List<String> permissionsFailedInUserRequest) {

            }

            @Override
            public void onAutoRequestFailure(List<String> permissionsFailed, List<String> permissionsFailedPermanently) {

            }

            @Override
            public void onCheckPermissionFailure(List<String> permissionsFailed) {

            }
        });
        mAudioPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(OnlineMeetingActivity.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });

        // Null callback: once camera permission is granted nothing follows automatically, and the
        // user must tap the video control again.
        mCameraPermission = new EasyPermission(this, CAMERA_PERMISSION_REQUEST_CODE, CAMERA_PERMISSIONS, null);
        mCameraPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(OnlineMeetingActivity.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });
    }

    @Override
    public void bindView() {
        super.bindView();
        // Looked up after super.bindView. ctlMic, ctlVideo, restoreLastMeetStatus and
        // refreshPlayDuration all dereference these views, so they must not be called earlier.
        iv_control_mic = findView(R.id.iv_control_mic);
        iv_control_video = findView(R.id.iv_control_video);
        iv_control_share_screen = findView(R.id.iv_control_share_screen);
        iv_control_members = findView(R.id.iv_control_members);
        iv_control_record = findView(R.id.iv_control_record);
        iv_control_voice = findView(R.id.iv_control_voice);

        iv_close_online_meeting = findView(R.id.iv_close_online_meeting);
        tv_duration = findView(R.id.duration);
        broadcaster_op_bar = findView(R.id.broadcaster_op_bar);
        tv_control_mic = findView(R.id.tv_control_mic);
        tv_control_video = findView(R.id.tv_control_video);
        group_micc_status = findView(R.id.group_micc_status);
        tottie_micc = findView(R.id.tottie_micc);
        tv_micc = findView(R.id.tv_micc);
    }

    @Override
    public void setListener() {
        super.setListener();
        // control_more and control_questions both open the same More popup. onCreator and
        // onBroadcaster decide which of the two is visible.
        setOnClickEvent(R.id.control_mic);
        setOnClickEvent(R.id.control_video);
        setOnClickEvent(R.id.control_share_screen);
        setOnClickEvent(R.id.control_more);
        setOnClickEvent(R.id.control_online);
        setOnClickEvent(R.id.control_questions);
        setOnClickEvent(R.id.iv_control_voice);
        setOnClickEvent(R.id.iv_close_online_meeting);
        setOnClickEvent(R.id.iv_control_record);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Mic, video and share screen each ask for the reverse of the state stored in
        // LivingParams. The ctl methods may still refuse, so the stored state, not the tap,
        // decides the next toggle.
        if (v.getId() == R.id.control_mic) {
            ctlMic(!LivingParams.getInstance().isOpenMic());
        } else if (v.getId() == R.id.control_video) {
            ctlVideo(!LivingParams.getInstance().isOpenVideo());
        } else if (v.getId() == R.id.control_share_screen) {
            ctlShareScreen(!LivingParams.getInstance().isOpenShareScreen());
        } else if (v.getId() == R.id.control_online) {
            // The popup is built once. Closing it stops the refresh loop, and tapping a user opens
            // that user's card with the last argument false. The same card opens with true from
            // the mic-connections popup.
            if (mUserListPopupWindow == null) {
                mUserListPopupWindow = new UserListPopupWindow(this, LivingParams.getInstance().getChannel());
                mUserListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mInnerHandler.finishPollTask();
                    }
                });
                mUserListPopupWindow.setOnSeeUserInfoListener(new UserListPopupWindow.OnSeeUserInfoListener() {
                    @Override
                    public void onSeeUserInfo(String account, String nickname, String photoUrl) {
                        mMicroCardViewModel.onShowMicroCard(account, nickname, photoUrl, false);
                    }
                });
            }
            // The popup is filled with the current video pool and then refreshed from the pool
            // every 600 ms until it is dismissed.
            mUserListPopupWindow.show(getWindow().getDecorView());
            mUserListPopupWindow.setVideos(VideoPools.getInstance().getPools());
            mInnerHandler.poll(600);
        } else if (v.getId() == R.id.iv_control_voice) {
            // Flips the audio route between speakerphone and earpiece, then makes the icon and the
            // toast match the new value.
            boolean speaker = !AgoraRtc.getInstance().isSpeakerphoneEnabled();
            AgoraRtc.getInstance().setEnableSpeakerphone(speaker);
            iv_control_voice.setImageResource(speaker ?
                    R.drawable.online_meeting_video_control_voice
                    : R.drawable.online_meeting_video_control_ear);
            if (speaker) {
                ToastUtils.show(R.string.switch_speaker_playback);
            } else {
                ToastUtils.show(R.string.handset_playback);
            }
        } else if (v.getId() == R.id.iv_close_online_meeting) {
            // Leaves without ending the meeting. onCreator sets its own click listener on this
            // view that confirms first and then ends the meeting for everyone.
            finish();
        } else if (v.getId() == R.id.iv_control_record) {
            // Same confirm-before-stop logic as the More popup's record item: 2 is passed only
            // after confirmation while recording, and 1 at once otherwise.
            if (mLivingRecordHelper != null) {
                if (mLivingRecordHelper.isRecording()) {
                    WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                    builder.setMessage(getString(R.string.dialog_stop_record));
                    builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                        @Override
                        public void ok() {
                            mLivingRecordHelper.getRecordingServiceStatus(2);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    builder.build().show();
                } else {
                    mLivingRecordHelper.getRecordingServiceStatus(1);
                }
            }
        } else if (v.getId() == R.id.control_more) {
            // Both buttons open the popup with the current unread total, anchored to the button
            // that was tapped.
            mMorePopupWindow.show(getUnreadCount(), v);
        } else if (v.getId() == R.id.control_questions) {
            mMorePopupWindow.show(getUnreadCount(), v);
        } else if (v.getId() == R.id.group_ask_for_connect) {
            // The prompt hides itself once used, so the user opens the connections list from it
            // only once.
            openMICConnections();
            findView(R.id.group_ask_for_connect).setVisibility(View.GONE);
        }
    }

    /**
     * Creator setup: shows the operator bar and creator title bar, asks for camera and mic, lets
     * the close button end the meeting for everyone, and loads the virtual-background list and the
     * saved choice.
     */
    @Override
    public void onCreator() {
        super.onCreator();
        broadcaster_op_bar.setVisibility(View.VISIBLE);
        findView(R.id.group_chat).setVisibility(View.INVISIBLE);
        // Asking here, when the role becomes known, covers both mic and camera before the user
        // first taps them.
        mEasyPermission.check();
        iv_close_online_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                builder.setMessage(getString(R.string.dialog_end_online_meeting));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        closeMeeting();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        findView(R.id.title_bar2).setVisibility(View.GONE);
        findView(R.id.control_more).setVisibility(View.VISIBLE);
        findView(R.id.control_questions).setVisibility(View.GONE);
        // mUserType is read again in onConfigurationChanged to pick the portrait title bar.
        mUserType = USER_CREATOR_TYPE;
        mVirtualBackgroundViewModel.getVirtualBackgrounds();
        mVirtualBackgroundViewModel.getUserChooseVirtualBackground();
        mMorePopupWindow.setCreator(true);
    }

    @Override
    public void onBroadcaster() {
        super.onBroadcaster();
        broadcaster_op_bar.setVisibility(View.VISIBLE);
        findView(R.id.group_chat).setVisibility(View.INVISIBLE);
        mEasyPermission.check();
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        findView(R.id.title_bar2).setVisibility(View.GONE);
        findView(R.id.control_more).setVisibility(View.GONE);
        findView(R.id.control_questions).setVisibility(View.VISIBLE);
        this.mUserType = USER_BROADCASTER_TYPE;
        mVirtualBackgroundViewModel.getVirtualBackgrounds();
        mVirtualBackgroundViewModel.getUserChooseVirtualBackground();
        mMorePopupWindow.setCreator(false);
    }

    @Override
    public void onAudience() {
        super.onAudience();
        broadcaster_op_bar.setVisibility(View.GONE);
        findView(R.id.group_chat).setVisibility(View.VISIBLE);
        findView(R.id.title_bar).setVisibility(View.GONE);
        findView(R.id.title_bar2).setVisibility(View.VISIBLE);
        this.mUserType = USER_AUDIENCE_TYPE;
        onMICConnectStatusChanged(MICConnectStatus.INIT);
    }

    /**
     * Three outcomes. Opening without mic permission only starts a permission request and changes
     * nothing. Opening while the channel attributes mute this account shows a toast and stops.
     * Otherwise the open or close is sent through LivingEvents, and the icon and label change to
     * match. Closing never needs permission and ignores mute attributes.
     */
    private void ctlMic(boolean open) {
        if (open && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            mAudioPermission.check();
        } else {
            if (open) {
                ChannelAttributes channelAttributes = LivingParams.getInstance().getChannelAttributes();
                if (channelAttributes != null) {
                    if (channelAttributes.isMuteAudio(LivingParams.getInstance().getUserAccount())) {
                        ToastUtils.show(R.string.mute_mic);
                        return;
                    }
                }
            }
            LivingEvents.getInstance().callOpenMic(open);
            // The label names the next action: with the mic open it offers mute, and with it
            // closed it offers unmute.
            int iconRes = open ? R.drawable.online_meeting_video_control_mic
                    : R.drawable.online_meeting_video_control_mic_off;
            iv_control_mic.setImageResource(iconRes);
            tv_control_mic.setText(getString(open ? R.string.op_bar_mute : R.string.op_bar_un_mute));
        }
    }

    /**
     * Same three outcomes as ctlMic, using camera permission and the video-mute attribute. Because
     * the camera helper has no callback, a granted request does not open the camera by itself.
     */
    private void ctlVideo(boolean open) {
        if (open && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            mCameraPermission.check();
        } else {
            if (open) {
                ChannelAttributes channelAttributes = LivingParams.getInstance().getChannelAttributes();
                if (channelAttributes != null) {
                    if (channelAttributes.isMuteVideo(LivingParams.getInstance().getUserAccount())) {
                        ToastUtils.show(R.string.mute_camera);
                        return;
                    }
                }
            }
            LivingEvents.getInstance().callOpenVideo(open);
            int iconRes = open ? R.drawable.online_meeting_video_control_video :
                    R.drawable.online_meeting_video_control_video_off;
            iv_control_video.setImageResource(iconRes);
            tv_control_video.setText(getString(open ? R.string.online_meeting_broadcaster_op_bar_stop_video : R.string.online_meeting_broadcaster_op_bar_start_video));
        }
    }

    /**
     * Screen share is refused early when channel attributes mute this account. While a share-token
     * request is pending, every tap is ignored in both directions. Closing takes effect and resets
     * the icon at once, but opening only sets the "on" icon later, through openShareScreenSuccess.
     */
    private void ctlShareScreen(boolean open) {
        boolean cancel = false;
        if (open) {
            ChannelAttributes channelAttributes = LivingParams.getInstance().getChannelAttributes();
            if (channelAttributes != null) {
                if (channelAttributes.isMuteShareScreen(LivingParams.getInstance().getUserAccount())) {
                    ToastUtils.show(R.string.mute_share_screen);
                    return;
                }
            }
        }
        if (!ScreenSharingClient.getInstance().isPending) {
            if (open) {
                // When someone else is already sharing, the creator may confirm to send that
                // sharer's parent id a CMD_MUTE_SCREEN control message and then start its own
                // share. Anyone else just sees a toast with the sharer's name. In both cases
                // cancel is set, so the plain start below is skipped.
                VideoPools.Video video = VideoPools.getInstance().findShareScreen();
                if (video != null) {
                    cancel = true;
                    if (LivingParams.getInstance().isCreator()) {
                        WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                        builder.setMessage(getString(R.string.dialog_more_sharescreens));
                        builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                            @Override
                            public void ok() {
                                AgoraRtm.getInstance().sendControlMessageFromP2P(video.getParentId(), Protocol.CMD_MUTE_SCREEN, 1);
                                getShareScreenTokenAndOpenIt();
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        builder.build().show();
                    } else {
                        ToastUtils.show(getString(R.string.user_is_sharing_screen, video.getUserName()));
                    }
                }
                if (!cancel) {
                    getShareScreenTokenAndOpenIt();
                }
            } else {
                LivingEvents.getInstance().callOpenShareScreen(false);
                iv_control_share_screen.setImageResource(R.drawable.online_meeting_video_control_tv_off);
            }
        }
    }

    /**
     * isPending is set before the async request and cleared in both callbacks, so ctlShareScreen
     * drops taps until the server replies. A null uid in the reply is stored as -1. The share uid
     * and token must be in LivingParams before callOpenShareScreen(true) reads them.
     */
    private void getShareScreenTokenAndOpenIt() {
        ScreenSharingClient.getInstance().isPending = true;
        mModel.get_share_screen_token(LivingParams.getInstance().getChannel(),
                new ModelProxy.Response<RtToken>() {
                    @Override
                    public void onSuccessful(RtToken rtToken) {
                        ScreenSharingClient.getInstance().isPending = false;
                        LivingParams.getInstance().setShareUid(Integer.parseInt(rtToken.getUid() == null ? "-1" : rtToken.getUid()));
                        LivingParams.getInstance().setShareToken(rtToken.getToken());
                        LivingEvents.getInstance().callOpenShareScreen(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ScreenSharingClient.getInstance().isPending = false;
                    }
                });
    }

    /**
     * A remote request to open the mic goes through a yes/no prompt and then through ctlMic with
     * its usual permission and mute checks. A request to close is applied at once.
     */
    @Override
    public void onOpenAudioByRtm(boolean rtmOpen) {
        if (rtmOpen) {
            showDialog("Would you want to open audio?", new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    ctlMic(true);
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            ctlMic(false);
        }
    }

    /**
     * Same pattern for the camera: opening asks the user first, closing goes straight to
     * ctlVideo(false).
     */
    @Override
    public void onOpenVideoByRtm(boolean rtmOpen) {
        if (rtmOpen) {
            showDialog("Would you want to open camera?", new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    ctlVideo(true);
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            ctlVideo(false);
        }
    }

    /**
     * Same pattern for screen share. Closing through ctlShareScreen(false) is still skipped while
     * a token request is pending.
     */
    @Override
    public void onOpenShareScreenByRtm(boolean rtmOpen) {
        if (rtmOpen) {
            showDialog("Would you want to open share screen?", new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    ctlShareScreen(true);
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            ctlShareScreen(false);
        }
    }

    /**
     * Called once the share has really started, which is the only place the share icon turns on.
     */
    @Override
    public void openShareScreenSuccess() {
        iv_control_share_screen.setImageResource(R.drawable.online_meeting_video_control_tv);
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 62
     * minutes and 5 seconds, then 1 hour and 2 minutes, so "01:02:05". Hours are not capped, so
     * 360000 seconds gives "100:00:00".
     */
    public String formatDuration(int allSeconds) {
        int minute = allSeconds / 60;
        int second = allSeconds % 60;
        int hour = minute / 60;
        minute = minute % 60;
        String sec = "";
        if (second < 10) {
            sec = "0" + second;
        } else {
            sec = "" + second;
        }
        String min = "";
        if (minute < 10) {
            min = "0" + minute;
        } else {
            min = "" + minute;
        }
        String h = "";
        if (hour < 10) {
            h = "0" + hour;
        } else {
            h = "" + hour;
        }
        return h + ":" + min + ":" + sec;
    }

    /**
     * Redraws the elapsed time and the recording indicator from LivingParams and the record helper
     * each time it is called. For a creator whose launch extras ask for the hint, it offers once
     * to start recording when the record helper reports a client status and recording is not yet
     * running.
     */
    @Override
    public void refreshPlayDuration() {
        tv_duration.setVisibility(View.VISIBLE);
        int duration = LivingParams.getInstance().getDuration();
        tv_duration.setText(formatDuration(duration));
        // With no record helper, the record icon, the popup's record flag and the status views are
        // left unchanged.
        if (mLivingRecordHelper != null) {
            if (mLivingRecordHelper.isRecording()) {
                mMorePopupWindow.setRecord(true);
                iv_control_record.setImageResource(R.drawable.online_meeting_video_control_record_off);
                findViewById(R.id.tv_record_status).setVisibility(View.VISIBLE);
                // blink the recording tag once per second
                if (duration % 2 == 0) {
                    findViewById(R.id.iv_record_status_tag).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_record_status_tag).setVisibility(View.INVISIBLE);
                }
            } else {
                mMorePopupWindow.setRecord(false);
                iv_control_record.setImageResource(R.drawable.online_meeting_video_control_record);
                findViewById(R.id.tv_record_status).setVisibility(View.GONE);
                findViewById(R.id.iv_record_status_tag).setVisibility(View.GONE);
            }
        }
        if (LivingParams.getInstance().isCreator()
                && mLivingRecordHelper != null
                && mLivingRecordHelper.hasClientStatus()
                && !mLivingRecordHelper.isRecording()
                && getIntent().getBooleanExtra("INTENT_KEY_IS_SHOW_RECORD_HINT", false)) {
            // The null check makes the hint appear only once. Because the field is never cleared,
            // dismissing it does not bring it back on later calls.
            if (mRecordHintDialog == null) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                builder.setMessage(getString(R.string.dialog_enable_record_meeting));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        mLivingRecordHelper.getRecordingServiceStatus(1);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                mRecordHintDialog = builder.build();
                mRecordHintDialog.show();
            }
        }
    }

    @Override
    public void restoreLastMeetStatus() {
        iv_control_mic.setImageResource(LivingParams.getInstance().isOpenMic() ?
                R.drawable.online_meeting_video_control_mic :
                R.drawable.online_meeting_video_control_mic_off
        );
        iv_control_video.setImageResource(LivingParams.getInstance().isOpenVideo() ?
                R.drawable.online_meeting_video_control_video
                : R.drawable.online_meeting_video_control_video_off
        );
        iv_control_share_screen.setImageResource(LivingParams.getInstance().isOpenShareScreen() ?
                R.drawable.online_meeting_video_control_tv
                : R.drawable.online_meeting_video_control_tv_off
        );
        iv_control_voice.setImageResource(AgoraRtc.getInstance().isSpeakerphoneEnabled() ?
                R.drawable.online_meeting_video_control_voice
                : R.drawable.online_meeting_video_control_ear
        );
        tv_control_mic.setText(getString(LivingParams.getInstance().isOpenMic() ? R.string.op_bar_mute : R.string.op_bar_un_mute));
        tv_control_video.setText(getString(LivingParams.getInstance().isOpenVideo() ? R.string.online_meeting_broadcaster_op_bar_stop_video : R.string.online_meeting_broadcaster_op_bar_start_video));
    }

    /**
     * At most one remote-control prompt is visible. A new request hides and replaces the old one,
     * so the latest request is the one the user answers.
     */
    private void showDialog(String msg, WelranexDialog.OnItemsClickListener listener) {
        if (mRemoteControlDialog != null) {
            mRemoteControlDialog.hide();
            mRemoteControlDialog = null;
        }
        WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
        builder.setMessage(msg);
        builder.setOnItemsClickListener(listener);
        mRemoteControlDialog = builder.build();
        mRemoteControlDialog.show();
    }

    private void refreshPopUsers() {
        // Only the poll task calls this. poll starts after the popup has been created, so
        // mUserListPopupWindow is non-null here.
        mUserListPopupWindow.setVideos(VideoPools.getInstance().getPools());
    }

    /**
     * Finishes only after the server confirms the meeting is closed. On error the screen stays
     * open and the error message is shown as a toast.
     */
    private void closeMeeting() {
        mModel.close_meeting(mId, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void ignored) {
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public int getHeaderId() {
        return R.id.title_bar_group;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll runnable so nothing runs on this activity after it is destroyed.
        // The field is set to null afterwards.
        if (mInnerHandler != null) {
            mInnerHandler.removeCallbacksAndMessages(null);
            mInnerHandler = null;
        }
        // Asks for portrait again as the screen closes, undoing any landscape switch made from
        // title_bar3.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void onCloseVirtualBackgroundFragment() {
        // Called by the virtual-background panel when it closes, so the video views are redrawn
        // after the preview.
        refreshCurrentPage();
    }

    /**
     * Periodically refreshes the user list popup while it is shown.
     */
    private static final class InnerHandler extends Handler {

        /**
         * The weak reference lets the repeating runnable run without keeping a destroyed activity
         * in memory.
         */
        WeakReference<OnlineMeetingActivity> mWeakReference;
        /**
         * Delay between refreshes, set by poll and reused by each reschedule.
         */
        long time;
        /**
         * Read at the start of each run. finishPollTask does not remove the posted runnable, so
         * the run already queued still happens and then returns without rescheduling.
         */
        boolean finish;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (finish) {
                    return;
                }
                // Also stops the loop without rescheduling once the activity is gone, finishing or
                // destroyed.
                if (mWeakReference.get() == null || mWeakReference.get().isFinishing() || mWeakReference.get().isDestroyed()) {
                    return;
                }
                mWeakReference.get().refreshPopUsers();
                // Reschedules itself, so refreshes repeat every `time` ms until finish is set or
                // the activity goes away.
                postDelayed(this, time);
            }
        };

        public InnerHandler(OnlineMeetingActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }

        public void poll(long time) {
            // Clears the stop flag and posts the first run after one delay, so the first refresh
            // comes `time` ms after the popup opens.
            this.finish = false;
            this.time = time;
            postDelayed(task, time);
        }

        public void finishPollTask() {
            this.finish = true;
        }
    }

    /**
     * Reuses one ChatRoomFragment for the meeting id. It is added to the container only when the
     * container holds no fragment, and is otherwise just shown again. Adding it to the back stack
     * lets closeChatRoom and the back key slide it away. Opening the chat resets the unread count
     * to 0.
     */
    public void openChatRoom() {
        if (mChatRoomFragment == null) {
            mChatRoomFragment = ChatRoomFragment.newInstance(mId);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.online_meeting_fragment_slide_open_enter_from_right_to_screen,
                R.anim.online_meeting_fragment_slide_open_exit_from_screen_to_left,
                R.anim.online_meeting_fragment_slide_close_enter_from_left_to_screen,
                R.anim.online_meeting_fragment_slide_close_exit_from_screen_to_right
        );
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment == null) {
            fragmentTransaction.add(R.id.container, mChatRoomFragment);
        }
        fragmentTransaction.show(mChatRoomFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        setUnreadCount(0);
    }

    /**
     * Works like openChatRoom but with the virtual-background panel. It sets the preview flag in
     * LivingParams so the video layer knows a preview is showing.
     */
    public void openVirtualBackground() {
        if (mVirtualBackgroundFragment == null) {
            mVirtualBackgroundFragment = VirtualBackgroundFragment.newInstance();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.online_meeting_fragment_slide_open_enter_from_right_to_screen,
                R.anim.online_meeting_fragment_slide_open_exit_from_screen_to_left,
                R.anim.online_meeting_fragment_slide_close_enter_from_left_to_screen,
                R.anim.online_meeting_fragment_slide_close_exit_from_screen_to_right
        );
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment == null) {
            fragmentTransaction.add(R.id.container, mVirtualBackgroundFragment);
        }
        fragmentTransaction.show(mVirtualBackgroundFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        LivingParams.getInstance().setVirtualBackgroundPreview(true);
    }

    /**
     * Built on the first call with the channel current at that time. The user-card listener is set
     * again on each call, and it opens the card with the last argument true, unlike the user list.
     */
    public void openMICConnections() {
        if (mMICConnectionsPopupWindow == null) {
            mMICConnectionsPopupWindow = new MICConnectionsPopupWindow(OnlineMeetingActivity.this, LivingParams.getInstance().getChannel());
        }
        mMICConnectionsPopupWindow.setOnSeeUserInfoListener(new MICConnectionsPopupWindow.OnSeeUserInfoListener() {
            @Override
            public void onSeeUserInfo(String account, String nickname, String photoUrl) {
                mMicroCardViewModel.onShowMicroCard(account, nickname, photoUrl, true);
            }
        });
        mMICConnectionsPopupWindow.show(OnlineMeetingActivity.this.getWindow().getDecorView());
    }

    /**
     * Closing pops the fragment off the back stack that openChatRoom pushed, which plays the close
     * animations.
     */
    public void closeChatRoom() {
        onBackPressed();
    }

    /**
     * Pops the back stack entry pushed by openVirtualBackground.
     */
    public void closeVirtualBackground() {
        onBackPressed();
    }

    /**
     * Vibrates only when the state moves into CONNECTED, not when CONNECTED is repeated. The call
     * button's listener is set only once and reads the current state when clicked. From INIT, a
     * tap asks to apply and then checks mic permission, which sends the request. In
     * SEND_CONNECT_REQ or CONNECTING, a tap cancels with no prompt. In CONNECTED, a tap asks
     * before hanging up.
     */
    @Override
    public void onMICConnectStatusChanged(MICConnectStatus status) {
        if (status == MICConnectStatus.CONNECTED && mCurrentMICConnectStatusStatus != MICConnectStatus.CONNECTED) {
            AppUtils.vibrator(this);
        }
        mCurrentMICConnectStatusStatus = status;
        if (iv_call == null) {
            iv_call = findView(R.id.iv_call);
            iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mCurrentMICConnectStatusStatus) {
                        case INIT:
                            WelranexDialog.Builder builder = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                            builder.setMessage(getString(R.string.dialog_apply_connect_mic));
                            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                                @Override
                                public void ok() {
                                    mAudioPermission.check();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            builder.build().show();
                            break;
                        case SEND_CONNECT_REQ:
                        case CONNECTING: {
                            resetMICConnectStatus();
                        }
                        break;
                        case CONNECTED: {
                            WelranexDialog.Builder builder2 = new WelranexDialog.Builder(OnlineMeetingActivity.this);
                            builder2.setMessage(getString(R.string.dialog_end_connect_mic));
                            builder2.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                                @Override
                                public void ok() {
                                    ToastUtils.show(getString(R.string.end_comic));
                                    resetMICConnectStatus();
                                    onMICConnectStatusChanged(MICConnectStatus.INIT);
                                    AgoraRtc.getInstance().setAudienceRole();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            builder2.build().show();
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        }
        // A null status makes this enum switch throw NullPointerException, and any new enum value
        // not listed here reaches the default branch and throws.
        switch (status) {
            case INIT: {
                iv_call.setImageResource(R.drawable.icon_call);
                iv_call.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                // INIT uses a fixed literal background tint instead of a theme colour and hides
                // the status banner.
                iv_call.setBackgroundTintList(ColorStateList.valueOf(0x33FFFFFF));

                findView(R.id.group_micc_status).setVisibility(View.GONE);
            }
            break;
            case SEND_CONNECT_REQ:
            case CONNECTING: {
                iv_call.setImageResource(R.drawable.icon_call);
                iv_call.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                // While waiting, the button takes the theme colour and the banner shows the
                // awaiting-response text without the animation.
                iv_call.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.common_theme_color)));

                findView(R.id.group_micc_status).setVisibility(View.VISIBLE);
                tottie_micc.setVisibility(View.GONE);
                tv_micc.setText(getString(R.string.om_micc_awaiting_response));
            }
            break;
            case CONNECTED:
                // When connected, the icon changes to hang-up on a red background, and the
                // animation plus "connecting with host" text are shown.
                iv_call.setImageResource(R.drawable.icon_ring_off);
                iv_call.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                iv_call.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.COLOR_FFFF3047)));

                findView(R.id.group_micc_status).setVisibility(View.VISIBLE);
                tottie_micc.setVisibility(View.VISIBLE);
                tv_micc.setText(getString(R.string.om_micc_connecting_with_host));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + status);
        }
    }

    @Override
    public void onMICConnectUsersChanged() {

    }

    @Override
    public void onLongTimeDisconnected() {
        super.onLongTimeDisconnected();
        // Any state that was set and is not INIT is torn down to INIT, and the RTC role becomes
        // audience.
        if (mCurrentMICConnectStatusStatus != null && mCurrentMICConnectStatusStatus != MICConnectStatus.INIT) {
            ToastUtils.show(getString(R.string.net_not_available));
            resetMICConnectStatus();
            onMICConnectStatusChanged(MICConnectStatus.INIT);
            AgoraRtc.getInstance().setAudienceRole();
        }
    }

    /**
     * Runs only while this user is not in their own mic connection, so it never overwrites that
     * banner. It hides the banner and then shows it for each pooled video whose uid is in the
     * connected-uid list and has a non-empty name. For example, uids {7, 9} with videos 7 "Ann"
     * and 9 "Bo" end with "Bo", because the last match wins.
     */
    @Override
    public void onComicItemChanged() {
        if (mCurrentMICConnectStatusStatus == null || mCurrentMICConnectStatusStatus == MICConnectStatus.INIT) {
            findView(R.id.group_micc_status).setVisibility(View.GONE);
            List<VideoPools.Video> videos = VideoPools.getInstance().getPools();
            // With no video pool the banner stays hidden.
            if (videos == null) {
                return;
            }
            int[] uids = LivingParams.getInstance().getComicUids();
            for (VideoPools.Video video : videos) {
                boolean isComicUser = false;
                if (uids != null) {
                    for (int uid : uids) {
                        if (video.getUid() == uid) {
                            isComicUser = true;
                            break;
                        }
                    }
                }
                if (isComicUser) {
                    // A matching user with no name does not show the banner.
                    if (video.getUserName() != null && video.getUserName().length() > 0) {
                        findView(R.id.group_micc_status).setVisibility(View.VISIBLE);
                        findView(R.id.tottie_micc).setVisibility(View.VISIBLE);
                        TextView tv_micc = findView(R.id.tv_micc);
                        tv_micc.setText(getString(R.string.om_micc_connecting_with_host2, video.getUserName()));
                    }

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result goes only to the helper whose code matches, and results for other codes are
        // left to the base class.
        if (requestCode == mEasyPermission.getCode()) {
            mEasyPermission.onRequestPermissionsResult(permissions, grantResults);
        } else if (requestCode == mAudioPermission.getCode()) {
            mAudioPermission.onRequestPermissionsResult(permissions, grantResults);
        } else if (requestCode == mCameraPermission.getCode()) {
            mCameraPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings page is passed to the helper with the matching code. The
        // settings page sets no result or Intent, so neither is checked.
        if (requestCode == mEasyPermission.getCode()) {
            mEasyPermission.onUserRequestResult();
        } else if (requestCode == mAudioPermission.getCode()) {
            mAudioPermission.onUserRequestResult();
        } else if (requestCode == mCameraPermission.getCode()) {
            mCameraPermission.onUserRequestResult();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LivingParams.getInstance().isOpenVideo()) {
            ctlVideo(true);
        }
        if (LivingParams.getInstance().isOpenMic()) {
            ctlMic(true);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppUtils.getAppOrientation(OnlineMeetingActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
            findView(R.id.title_bar).setVisibility(View.GONE);
            findView(R.id.title_bar2).setVisibility(View.GONE);
            findView(R.id.title_bar3).setVisibility(View.VISIBLE);
            findView(R.id.fl_back2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnlineMeetingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        } else {
            if (mUserType == USER_CREATOR_TYPE || mUserType == USER_BROADCASTER_TYPE) {
                findView(R.id.title_bar).setVisibility(View.VISIBLE);
                findView(R.id.title_bar2).setVisibility(View.GONE);
            } else {
                findView(R.id.title_bar).setVisibility(View.GONE);
                findView(R.id.title_bar2).setVisibility(View.VISIBLE);
            }
            findView(R.id.title_bar3).setVisibility(View.GONE);
        }
    }
}
