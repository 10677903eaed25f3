/*
 * Shows a header for one user (avatar, name, certification mark and title) with a follow button,
 * and keeps that button in step with the user's follow status through a ProfileViewModel. onCreate
 * creates the view model and bindView looks up the views, and setFollowTileBar uses both, so it
 * must run after them. setFollowTileBar registers a one-shot observer and asks the view model for
 * the status. Tapping the button follows the user at once, and onChangeCreatorFollowStatus lets a
 * status be pushed in from elsewhere. All three paths write mFollowStatus and redraw through
 * changeFollowStatus.
 */
package com.welranex.onlinemeeting.live;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.vm.ProfileViewModel;
import com.welranex.widget.imageview.CircleImageView;

public abstract class AbsFollowTitleActivity extends AbsChatRoomActivity {

    private ProfileViewModel mProfileViewModel;
    private TextView mHeadFollowText;
    private ImageView mHeadFollowBtnIcon;
    private LinearLayout mHeadFollowBtn;
    private CircleImageView mCivUserAvatar;
    private TextView mTvUserName;
    private TextView mTvUserTitle;
    /**
     * Id of the user now shown. A later call with the same id returns early, so the status is
     * fetched once per user.
     */
    private String mLastId;
    /**
     * Last known follow state, which the click handler reads to ignore taps once the user is
     * followed.
     */
    private boolean mFollowStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ProfileViewModel.class);
        // Passes the inherited mModel to the view model before any request is made through it.
        mProfileViewModel.setModel(mModel);
        mProfileViewModel.networkError.observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });

        findView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void bindView() {
        super.bindView();

        mHeadFollowText = findViewById(R.id.tv_head_follow);
        mHeadFollowBtnIcon = findViewById(R.id.iv_head_follow_btn_icon);
        mHeadFollowBtn = findViewById(R.id.ll_head_follow_btn);
        mCivUserAvatar = findView(R.id.civ_user_avatar);
        mTvUserName = findView(R.id.tv_user_name);
        mTvUserTitle = findView(R.id.tv_user_title);
    }

    /**
     * Redraws the button for one state. When followed, the icon image is cleared and hidden and
     * the label is dimmed to 60% alpha; when not followed, the add icon shows and the label is at
     * full alpha. With animation and followed, the button stays visible but disabled, waits 2000
     * ms, fades out over 500 ms (2.5 s in all) and then is gone; without animation a followed
     * button is hidden at once. An unfollowed state leaves the button enabled and visible on both
     * paths.
     */
    private void changeFollowStatus(boolean followed, boolean animated) {
        mHeadFollowText.setText(getString(followed ? R.string.action_followed : R.string.action_follow));
        mHeadFollowBtnIcon.setImageResource(followed ? 0 : R.drawable.icon_add_white);
        mHeadFollowBtnIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        if (followed) {
            mHeadFollowBtnIcon.setVisibility(View.GONE);
            mHeadFollowText.setTextColor(Color.WHITE);
            mHeadFollowText.setAlpha(0.6f);
        } else {
            mHeadFollowBtnIcon.setVisibility(View.VISIBLE);
            mHeadFollowText.setTextColor(Color.WHITE);
            mHeadFollowText.setAlpha(1f);
        }
        if (animated) {
            if (followed) {
                mHeadFollowBtn.setEnabled(false);
                mHeadFollowBtn.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(500);
                alphaAnimation.setStartOffset(2000);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // clearAnimation drops the fill-after transparent state, so a later
                        // unfollowed state that shows the button again is not left invisible.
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
     * Points the header at a user. A null id clears the click listener and the observer and hides
     * the avatar's parent, and an id equal to the last one does nothing. Any other id fills the
     * views, and for anyone but the signed-in user it fetches the status and wires the follow
     * click.
     */
    public void setFollowTileBar(String id, String userName, String userTitle, String avatarUrl, boolean accreditation, int role) {
        if (id == null) {
            mLastId = null;
            mHeadFollowBtn.setOnClickListener(null);
            mProfileViewModel.followStateResult.removeObservers(this);
            ViewUtils.hideParent(mCivUserAvatar);
            return;
        }
        if (mLastId != null && id.equals(mLastId)) return;

        // With accreditation the certification icon is added to the name, with role == 1 passed as
        // a flag. Without it any earlier drawable is removed, because the same view is reused
        // across users.
        if (accreditation) Utils.showCertificationIdentityIcon(mTvUserName, userName, role == 1);
        else mTvUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

        setOpenCreatorMicroCardEvent(new View[]{
                mCivUserAvatar, mTvUserName, mTvUserTitle
        }, id, userName, avatarUrl);

        ViewUtils.showParent(mCivUserAvatar);

        mLastId = id;
        mTvUserName.setText(userName);
        mTvUserTitle.setText(userTitle);
        // A zero-length title falls back to the unverified text. The check at the end also catches
        // titles made only of spaces.
        if (mTvUserTitle.length() == 0) mTvUserTitle.setText(getString(R.string.unverified));

        GlideSDK.showUserHeadPortrait(this, mCivUserAvatar, avatarUrl, userName, false);
        // Drops an observer left from a previous user, so its late result cannot overwrite this
        // user's button.
        mProfileViewModel.followStateResult.removeObservers(this);
        // For the signed-in user's own profile only the follow label's parent is hidden; no status
        // is fetched and the click listener is cleared.
        if (id.equals(UserL3Cache.getInstance().getUserId())) {
            mHeadFollowBtn.setOnClickListener(null);
            ViewUtils.hideParent(mHeadFollowText);
        } else {
            // Kept in an array so the anonymous observer can read a flag that changes after the
            // observer is created.
            final boolean[] attaching = {true};
            mProfileViewModel.followStateResult.observe(AbsFollowTitleActivity.this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean followed) {
                    // A value handed over while attaching belongs to an earlier request.
                    if (attaching[0]) return;
                    mFollowStatus = followed;
                    changeFollowStatus(mFollowStatus, false);
                    // One-shot: after the first fetched status the observer removes itself, so
                    // later values are not applied.
                    mProfileViewModel.followStateResult.removeObservers(AbsFollowTitleActivity.this);
                }
            });

            attaching[0] = false;
            // The request is sent only after attaching is cleared, so its result is the first
            // value the observer accepts.
            mProfileViewModel.getFollowStatus(id);
            mHeadFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A followed user cannot be unfollowed from this button, so taps are ignored.
                    if (mFollowStatus) {
                        return;
                    }
                    // The state is set before the request so the header changes at once. Removing
                    // the observer keeps a status fetch that is still pending from reverting it.
                    mFollowStatus = true;
                    mProfileViewModel.followStateResult.removeObservers(AbsFollowTitleActivity.this);
                    mProfileViewModel.followUser(mFollowStatus, id);
                    changeFollowStatus(mFollowStatus, true);
                }
            });
        }
        // Trimming catches a title made only of whitespace, such as "  ", which passed the length
        // check above.
        if (mTvUserTitle.getText().toString().trim().length() == 0) {
            mTvUserTitle.setText(getString(R.string.unverified));
        }
        findView(R.id.iv_zoom).setVisibility(View.VISIBLE);
    }

    /**
     * Applies a status given from outside, without animation. Updating mFollowStatus keeps the
     * click guard in line with what is shown.
     */
    @Override
    public void onChangeCreatorFollowStatus(boolean isFollowed) {
        mFollowStatus = isFollowed;
        changeFollowStatus(isFollowed, false);
    }
}
