/*
 * Full-screen playback screen for a meeting's recordings. onCreate reads the meeting id, title and
 * start index from the intent and sets up the status bar, the close and picture-in-picture buttons
 * and the profile view model. init then fetches the meeting and its channel together. From the
 * channel it builds a list of mp4 URLs, hands them to a player fragment, and fills the organizer
 * header, whose follow button is driven by the view model's follow-state LiveData. Orientation and
 * picture-in-picture changes swap which title bar and controls are visible.
 */
package com.welranex.onlinemeeting.live.record;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.ExoPlayerFragment;
import com.welranex.exoplayer.GoogleExoPlayer;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.datamodel.http.dto.rt.ChannelBoxDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.vm.ProfileViewModel;
import com.welranex.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Route(path = Router.WEBINAR_RECORD_PATH)
public class RecordVideoActivity extends BaseSSActivity {


    private LinearLayout mHeadFollowBtn;

    private ImageView mHeadFollowBtnIcon;
    private TextView mHeadFollowText;


    private CircleImageView mCivUserAvatar;
    private TextView mTvUserName;
    private TextView mTvUserTitle;

    /**
     * Follow state as last known on this screen. It is set to true optimistically when the button
     * is tapped and is otherwise set by the follow-state observer.
     */
    private boolean mFollowStatus;

    private String mId;
    /**
     * Index into the mp4 list to start playback from; it is taken from the intent and updated by
     * onNewIntent.
     */
    private int mIndex;
    private String mTitle;

    private ProfileViewModel mProfileViewModel;
    /**
     * Null until init's request succeeds with recordings, so onNewIntent checks it before use.
     */
    private ExoPlayerFragment mExoPlayerFragment;

    @Override
    public void bindView() {
        mHeadFollowText = findViewById(R.id.tv_head_follow);
        mHeadFollowBtnIcon = findViewById(R.id.iv_head_follow_btn_icon);
        mHeadFollowBtn = findViewById(R.id.ll_head_follow_btn);

        mCivUserAvatar = findView(R.id.civ_user_avatar);
        mTvUserName = findView(R.id.tv_user_name);
        mTvUserTitle = findView(R.id.tv_user_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_activity_play_record;
    }

    @Override
    public void setListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mId = getIntent().getStringExtra("INTENT_KEY_ID");
        mTitle = getIntent().getStringExtra("INTENT_KEY_TITLE");
        // A missing position extra defaults to 0, the first file in the list.
        mIndex = getIntent().getIntExtra("INTENT_KEY_POSITION", 0);

        ImmersionBar.with(this).reset()
                .statusBarDarkFont(false)
                .init();

        // Adds the status-bar height plus 8dp as top padding so the title bar clears the status
        // bar area.
        findViewById(R.id.title_bar).setPadding(0, ImmersionBar.getStatusBarHeight(this) + ViewUtils.dp2px(this, 8), 0, 0);

        findView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findView(R.id.iv_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterPictureInPictureMode();
                // Hides the container while the window shrinks to picture-in-picture;
                // onPictureInPictureModeChanged makes it visible again.
                findView(R.id.container).setVisibility(View.INVISIBLE);
            }
        });
        // NewInstanceFactory builds the view model with its no-arg constructor, so the model has
        // to be injected right after via setModel, before any request is made.
        mProfileViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ProfileViewModel.class);
        mProfileViewModel.setModel(mModel);

        mProfileViewModel.networkError.observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Any error the view model posts is shown only as a toast of its message.
                ToastUtils.show(throwable.getMessage());
            }
        });

        // Runs after the view model exists, because init's success path calls setFollowTileBar,
        // which uses mProfileViewModel.
        init();
    }


    private void init() {
        Map<String, Object> params = new HashMap<>();
        params.put("includeAttendess", true);
        params.put("includeActivitySponsors", true);
        mModel.get_meet_and_channel_by_id(mId, params, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                // The response is an Object array holding the meeting box in result[0] and the
                // channel box in result[1]. A different order or type would throw
                // ClassCastException here.
                Object[] result = (Object[]) data;
                ForumDto meetDto = ((ForumBoxDto) result[0]).getItem();
                Channel channel = ((ChannelBoxDto) result[1]).getChannel();
                // If either part is null, nothing is shown: no player, no header, and the zoom and
                // follow buttons keep whatever visibility the layout gave them.
                if (meetDto != null && channel != null) {
                    ArrayList<String> videoFileUrls = new ArrayList<>();
                    if (!DataUtils.isEmpty(channel.getFileUrls()) || !DataUtils.isEmpty(channel.getRecordings())) {
                        ArrayList<String> fileUrls = new ArrayList<>();
                        // Recordings take priority over plain file URLs: when both exist, only the
                        // recording URLs are used.
                        if (!DataUtils.isEmpty(channel.getRecordings())) {
                            for (Channel.RecordDto dto : channel.getRecordings()) {
                                fileUrls.add(dto.getFileUrl());
                            }
                        } else if (!DataUtils.isEmpty(channel.getFileUrls())) {
                            fileUrls.addAll(channel.getFileUrls());
                        }
                        // only mp4 files are played
                        for (String filePath : fileUrls) {
                            String fileExtension = MediaFile.getFileTypeName(filePath);
                            // The type name is matched case-insensitively against mp4, so "MP4"
                            // passes, while an empty type name is skipped.
                            if (!StringUtils.isEmpty(fileExtension) && fileExtension.equalsIgnoreCase("mp4")) {
                                videoFileUrls.add(filePath);
                            }
                        }
                        // The list can be empty if no file is mp4; the fragment is still created,
                        // with mIndex as the start position.
                        mExoPlayerFragment = GoogleExoPlayer.newFragment(videoFileUrls, mIndex);
                        // Gives the player the id of title_bar2, the same bar that
                        // onConfigurationChanged shows in landscape.
                        mExoPlayerFragment.setTitleId(R.id.title_bar2);
                        addFragmentToActivity(mExoPlayerFragment);
                    }
                    OwnerDto eventOwner = meetDto.getOwner();
                    if (eventOwner != null) {
                        setFollowTileBar(eventOwner.getId()
                                , eventOwner.getDisplayName()
                                , eventOwner.getOrganization()
                                , eventOwner.getAvatarUrl()
                                , eventOwner.isCertified()
                                , eventOwner.getMemberType());
                    }
                    // Shown after any successful load, even when the channel had no recordings.
                    findView(R.id.iv_zoom).setVisibility(View.VISIBLE);
                    findView(R.id.ll_head_follow_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Controls are hidden while in picture-in-picture and restored on return. In both cases
        // the container hidden by the zoom button is shown again.
        if (isInPictureInPictureMode) {
            findView(R.id.controller_container).setVisibility(View.GONE);
        } else {
            findView(R.id.controller_container).setVisibility(View.VISIBLE);
        }
        findView(R.id.container).setVisibility(View.VISIBLE);
    }

    private void addFragmentToActivity(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.player_container, fragment);
        transaction.show(fragment);
        // Allowing state loss lets the add go through even if the response arrives after the
        // activity saved its state, at the cost of the fragment not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent for this running screen only changes the start index. The meeting id is not
        // re-read, so a different id in the new intent is ignored.
        mIndex = intent.getIntExtra("INTENT_KEY_POSITION", 0);
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setStartPosition(mIndex);
        }
    }

    /**
     * Renders the follow button for the given state. With followed=true it shows dimmed followed
     * text. With hasAnim it then keeps the button for 2 s, fades it over 0.5 s and hides it;
     * without animation it hides it at once. With followed=false it re-enables and shows the
     * button with the add icon.
     */
    private void changeFollowStatus(boolean followed, boolean hasAnim) {
        mHeadFollowText.setText(getString(followed ? R.string.action_followed : R.string.action_follow));
        mHeadFollowBtnIcon.setImageResource(followed ? 0 : R.drawable.icon_add_white);
        mHeadFollowBtnIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        if (followed) {
            mHeadFollowBtnIcon.setVisibility(View.GONE);
            mHeadFollowText.setTextColor(Color.WHITE);
            mHeadFollowText.setAlpha(.6f);
        } else {
            mHeadFollowBtnIcon.setVisibility(View.VISIBLE);
            mHeadFollowText.setTextColor(Color.WHITE);
            mHeadFollowText.setAlpha(1f);
        }

        if (hasAnim) {
            if (followed) {
                // Disabled first, so taps during the 2 s delay and the fade cannot fire another
                // follow.
                mHeadFollowBtn.setEnabled(false);
                mHeadFollowBtn.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setStartOffset(2000);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                // fillAfter keeps the faded alpha until onAnimationEnd hides the view, so it does
                // not flash back to full opacity.
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHeadFollowBtn.setVisibility(View.GONE);
                        mHeadFollowBtn.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mHeadFollowBtn.setAnimation(alphaAnimation);
                alphaAnimation.start();
            } else {
                mHeadFollowBtn.setEnabled(true);
                mHeadFollowBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (followed) {
                mHeadFollowBtn.setEnabled(false);
                mHeadFollowBtn.setVisibility(View.GONE);
            } else {
                mHeadFollowBtn.setEnabled(true);
                mHeadFollowBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * userTitle is shown as the title line. When it is empty, the "unverified" string is shown instead.
     */
    public void setFollowTileBar(String userId, String displayName, String userTitle, String photoUrl, boolean certified, int memberType) {
        // Fills the organizer header. Then it either hides the follow control when the organizer
        // is the signed-in user, or loads the follow state once and wires up the follow tap.
        ViewUtils.showParent(mCivUserAvatar);
        if (certified) {
            Utils.showCertificationIdentityIcon(mTvUserName, displayName, memberType == 1);
        } else {
            // Clears any certification icon left over from an earlier call.
            mTvUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        mTvUserName.setText(displayName);

        mTvUserTitle.setText(userTitle);

        // A null or empty title falls back to the unverified string. The check is repeated with
        // trimming at the end, so a whitespace-only title also gets the fallback.
        if (mTvUserTitle.length() == 0) {
            mTvUserTitle.setText(getString(R.string.unverified));
        }

        GlideSDK.showUserHeadPortrait(this, mCivUserAvatar, photoUrl, displayName);

        // userId must be non-null, since equals is called on it; it comes straight from the
        // meeting owner in the response.
        if (userId.equals(UserL3Cache.getInstance().getUserId())) {
            ViewUtils.hideParent(mHeadFollowText);
        } else {
            // Old observers are removed so that repeated calls do not stack several one-shot
            // observers on the same LiveData.
            mProfileViewModel.followStateResult.removeObservers(this);
            mProfileViewModel.followStateResult.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean followed) {
                    mFollowStatus = followed;
                    changeFollowStatus(mFollowStatus, false);
                    // Detaches after the first value, so any later value posted to
                    // followStateResult is ignored by this screen.
                    mProfileViewModel.followStateResult.removeObservers(RecordVideoActivity.this);
                }
            });
            mProfileViewModel.getFollowStatus(userId);

            ViewUtils.showParent(mHeadFollowText);

            mHeadFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following is one-way here: once followed, taps do nothing, and there is no
                    // unfollow path.
                    if (mFollowStatus)
                        return;
                    mFollowStatus = true;
                    // Removes any observer still waiting for the initial status, so a late reply
                    // cannot flip the button back.
                    mProfileViewModel.followStateResult.removeObservers(RecordVideoActivity.this);
                    mProfileViewModel.followUser(mFollowStatus, userId);
                    changeFollowStatus(mFollowStatus, true);
                }
            });


        }
        if (mTvUserTitle.getText().toString().trim().length() == 0) {
            mTvUserTitle.setText(getString(R.string.unverified));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the app rather than from newConfig. Landscape switches to
        // title_bar2 with its back button and hides the system bars; portrait restores title_bar
        // with light status-bar icons.
        if (AppUtils.getAppOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            findView(R.id.title_bar).setVisibility(View.GONE);
            findView(R.id.title_bar2).setVisibility(View.VISIBLE);
            findView(R.id.fl_back2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forcing portrait, when this activity handles the change itself, brings
                    // control back here in the portrait branch.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
            ImmersionBar.with(this).reset()
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        } else {
            findView(R.id.title_bar).setVisibility(View.VISIBLE);
            findView(R.id.title_bar2).setVisibility(View.GONE);
            ImmersionBar.with(this).reset()
                    .statusBarDarkFont(false)
                    .init();
        }
    }

}
