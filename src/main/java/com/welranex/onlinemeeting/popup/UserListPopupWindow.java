/*
 * Shows a full-screen popup listing the people in a meeting. If there are any broadcasters, the
 * first row holds a nested list of them, built from the video pool. One row per audience member
 * follows, fetched through OnlineUsersViewModel. show() dims the host activity, clears the
 * adapter, shows the loading state and asks for the users of mMeetId. The observer registered in
 * the constructor then fills the audience rows and writes the total into the title. setVideos can
 * be called at any time to replace the broadcasters. For the meeting creator, each broadcaster row
 * also sends peer-to-peer mute commands for that user.
 */
package com.welranex.onlinemeeting.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.datamodel.http.dto.rt.OnlineUserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.rtm.AgoraRtm;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.onlinemeeting.live.vm.OnlineUsersViewModel;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListPopupWindow extends PopupWindow {

    private Context mContext;
    private View mContentView;
    private InnerAdapter mAdapter;
    private String mMeetId;
    private OnlineUsersViewModel mOnlineUsersViewModel;
    private ViewController mViewController;

    /**
     * Anchors the popup at the bottom center of parent and dims the activity window to 30%
     * opacity. It re-registers the dismiss listener on every call, so each later call replaces the
     * previous listener.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.3f;
            window.setAttributes(lp);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
        // Restores full opacity however the popup closes: the back arrow, a touch outside it, or a
        // direct dismiss() call.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.setAttributes(lp);
                }
            }
        });

        // Only the creator gets the invite entry; the visibility is toggled on the button's parent
        // through ViewUtils.
        if (LivingParams.getInstance().isCreator()) {
            ViewUtils.showParent(mContentView.findViewById(R.id.btn_invite));
        } else {
            ViewUtils.hideParent(mContentView.findViewById(R.id.btn_invite));
        }

        // The order matters: clear, then show the loading state, then request, because the
        // response arrives later through the observer. The clear also drops any broadcasters set
        // earlier, and only the next setVideos call restores them.
        mAdapter.clear();
        mViewController.load(true);
        mOnlineUsersViewModel.getOnlineUsers(mMeetId);
    }

    /**
     * Drops screen-share streams so each broadcaster appears once. For example, three videos of
     * which one is a screen share produce two broadcaster rows, in their original order.
     */
    public void setVideos(List<VideoPools.Video> videos) {
        List<VideoPools.Video> temp = new ArrayList<>();
        for (VideoPools.Video video : videos) {
            if (!video.isShareScreen()) {
                temp.add(video);
            }
        }

        // Captured before the replacement, so the check below can tell whether the header row was
        // added or removed.
        boolean hadBroadcasters = !mAdapter.mBroadcasters.isEmpty();
        mAdapter.setBroadcasters(temp);
        // Only row 0, the broadcasters row, is refreshed, and only while the popup is visible,
        // unless that row appears or disappears. The next show() redraws everything anyway.
        if (isShowing()) {
            // Going from zero to two broadcasters inserts row 0 and shifts every audience row down
            // by one, so only a full refresh stays consistent. Note that the title count is not
            // updated here.
            if (hadBroadcasters != !temp.isEmpty()) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyItemChanged(0);
            }
        }
    }

    public void setOnSeeUserInfoListener(OnSeeUserInfoListener onSeeUserInfoListener) {
        if (mAdapter != null) {
            mAdapter.setOnSeeUserInfoListener(onSeeUserInfoListener);
        }
    }

    /**
     * Needs an AppCompatActivity because it serves both as the ViewModel store and as the
     * lifecycle owner. The ViewModel is therefore scoped to the activity, and the observers below
     * stay attached until the activity is destroyed, not until the popup is.
     */
    public UserListPopupWindow(AppCompatActivity context, String meetId) {
        this.mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.online_meeting_popup_user_list, null, false);
        mMeetId = meetId;

        //mask 宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //mask 高度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable, together with the non-null background set below, lets
        // the back key and outside taps close the popup. The transparent color keeps that
        // background invisible.
        setOutsideTouchable(true);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        // Lets the soft keyboard resize the content instead of covering it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);


        mContentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.online_count));

        mViewController = mContentView.findViewById(R.id.view_controller);

        RecyclerView rv_user = mContentView.findViewById(R.id.rv_user);
        rv_user.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new InnerAdapter(mContext);
        rv_user.setAdapter(mAdapter);
        // No item animator, so the frequent row-0 refreshes from setVideos redraw in place without
        // change animations.
        rv_user.setItemAnimator(null);

        // Muting everyone asks for confirmation and then sends a channel-wide command with value
        // 1. The unmute button below sends value 0 at once, with no dialog.
        mContentView.findViewById(R.id.btn_mute_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.dialog_mute_all_member));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {

                    @Override
                    public void ok() {
                        ToastUtils.show(R.string.mute_all);
                        AgoraRtm.getInstance().sendChannelMessage(Protocol.CMD_MUTE_ALL, 1);
                    }

                    @Override
                    public void cancel() {
                    }


                });
                builder.build().show();
            }
        });

        mContentView.findViewById(R.id.btn_unmute_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.show(R.string.cancel_mute_all);
                AgoraRtm.getInstance().sendChannelMessage(Protocol.CMD_MUTE_ALL, 0);
            }
        });
        mContentView.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the guest editor for this meeting.
                Router.MeetRouter.goEditMeetGuest(mContext,mMeetId);
            }
        });



        mOnlineUsersViewModel = new ViewModelProvider(context, new ViewModelProvider.NewInstanceFactory())
                .get(OnlineUsersViewModel.class);
        // Each response replaces the audience list and ends the loading state. The title shows
        // broadcasters plus audiences: two broadcasters and five audiences give "(7)".
        mOnlineUsersViewModel.onOnlineUsers.observe(context, onlineUserDto -> {
            mViewController.show();
            mAdapter.setAudiences(onlineUserDto);
            mAdapter.notifyDataSetChanged();
            ((TextView) mContentView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.online_count) + "(" + mAdapter.getUserCount() + ")");
        });

        // A failure only ends the loading state; the list keeps whatever it holds, which is empty
        // right after show().
        mOnlineUsersViewModel.onError.observe(context, throwable -> {
            mViewController.show();
        });

        // Lays a translucent black foreground over the whole content while a micro card is open;
        // the close event below removes it.
        mOnlineUsersViewModel.onOpenMicroCard.observe(context, unused -> {
            getContentView().setForeground(new ColorDrawable(0x25000000));
        });

        mOnlineUsersViewModel.onCloseMicroCard.observe(context, unused -> {
            getContentView().setForeground(null);
        });


    }

    /**
     * Lays out rows by position: while broadcasters exist, position 0 is a single header row with
     * a nested list, and audiences start at position 1. Otherwise audiences start at position 0.
     */
    public static class InnerAdapter extends RecyclerView.Adapter {

        private static final int Broadcaster_Type = 0;
        private static final int Audience_Type = 1;
        private Context mContext;
        /**
         * mVideos is read by index alongside mBroadcasters. clear() empties only the two ItemValue
         * lists, so mVideos can be longer, and the binder checks its size first.
         */
        private List<OnlineUsersPopupWindow.ItemValue> mBroadcasters = new ArrayList<>();
        private List<VideoPools.Video> mVideos = new ArrayList<>();
        private List<OnlineUsersPopupWindow.ItemValue> mAudiences = new ArrayList<>();
        private OnSeeUserInfoListener mOnSeeUserInfoListener;

        public InnerAdapter(Context context) {
            this.mContext = context;

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only the header uses the broadcasters layout; every other position gets a plain
            // user-row holder.
            if (viewType == Broadcaster_Type) {
                return new BroadcastersViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.online_meeting_item_broadcasters, parent, false));
            }

            return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.online_meeting_item_user_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each bind of the header reinitializes its nested list. The counter reads the live
            // size of mBroadcasters, so the nested list always matches the current data.
            if (position == 0 && mBroadcasters.size() > 0) {
                RecyclerViewHelper.quickInitRecyclerView(((BroadcastersViewHolder) holder).rv_broadcasters, RecyclerView.VERTICAL,
                        R.layout.online_meeting_item_user_list, new RecyclerViewHelper.Counter() {
                            @Override
                            public int size() {
                                return mBroadcasters.size();
                            }
                        }, 0f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                            @Override
                            public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
                                bindView(welranexViewHolder, mBroadcasters.get(position), mVideos.size() > position ? mVideos.get(position) : null);
                                // The very last row of the whole list gets the alternate divider.
                                // For a broadcaster, that is the case only when there are no
                                // audience rows below it.
                                if (mAudiences.size() == 0 && position == (mBroadcasters.size() - 1)) {
                                    welranexViewHolder.findView(R.id.bottom_line).setVisibility(View.GONE);
                                    welranexViewHolder.findView(R.id.bottom_line2).setVisibility(View.VISIBLE);
                                } else {
                                    welranexViewHolder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                                    welranexViewHolder.findView(R.id.bottom_line2).setVisibility(View.GONE);
                                }
                            }
                        });
            } else {
                // Subtracts the header slot: with broadcasters, position 3 maps to audience 2;
                // without them, position 3 maps to audience 3.
                int index = position - ((mBroadcasters.size() > 0) ? 1 : 0);
                RecyclerViewHelper.WelranexViewHolder welranexViewHolder = ((RecyclerViewHelper.WelranexViewHolder) holder);
                this.bindView(welranexViewHolder, mAudiences.get(index), null);
                if (index == (mAudiences.size() - 1)) {
                    welranexViewHolder.findView(R.id.bottom_line).setVisibility(View.GONE);
                    welranexViewHolder.findView(R.id.bottom_line2).setVisibility(View.VISIBLE);
                } else {
                    welranexViewHolder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                    welranexViewHolder.findView(R.id.bottom_line2).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Fills one user row. The name, intro, avatar and role tag always come from itemValue. The
         * mic, camera and screen icons appear only when a video is passed, which the audience rows
         * never do.
         */
        public void bindView(RecyclerViewHelper.WelranexViewHolder welranexViewHolder, OnlineUsersPopupWindow.ItemValue itemValue, VideoPools.Video video) {
            TextView tv_name = welranexViewHolder.findView(R.id.tv_name);
            TextView tv_host = welranexViewHolder.findView(R.id.tv_host);
            TextView tv_intro = welranexViewHolder.findView(R.id.tv_intro);
            View group_user = welranexViewHolder.findView(R.id.group_user);
            CircleImageView civImage = welranexViewHolder.findView(R.id.civ_avatar);
            ImageView iv_mic = welranexViewHolder.findView(R.id.iv_mic);
            ImageView iv_video = welranexViewHolder.findView(R.id.iv_video);
            ImageView iv_control_share_screen = welranexViewHolder.findView(R.id.iv_control_share_screen);

            tv_name.setText(itemValue.getName() + "");
            tv_intro.setText(StringUtils.standardPrint(itemValue.getIntro()));
            // Hides the intro line when the formatted text is blank.
            if (tv_intro.getText().toString().trim().length() == 0) {
                tv_intro.setVisibility(View.GONE);
            } else {
                tv_intro.setVisibility(View.VISIBLE);
            }
            GlideSDK.showUserHeadPortrait(mContext, civImage, itemValue.getAvatarUrl(), itemValue.getId(), itemValue.getName());

            // Audiences show no tag. Otherwise a host gets the host label, a guest gets the guest
            // label, and any remaining user gets none.
            if (itemValue.isAudience()) {
                tv_host.setVisibility(View.GONE);
            } else {
                if (itemValue.isHost()) {
                    tv_host.setVisibility(View.VISIBLE);
                    tv_host.setText(mContext.getString(R.string.host));
                } else {
                    if (itemValue.isGuest()) {
                        tv_host.setVisibility(View.VISIBLE);
                        tv_host.setText(mContext.getString(R.string.guest));
                    } else {
                        tv_host.setVisibility(View.GONE);
                    }
                }
            }

            civImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSeeUserInfoListener != null) {
                        // Pull-stream entries ignore taps, so no user info is opened for them. The
                        // row click below applies the same rule.
                        if (itemValue.isPullStream()) {
                            return;
                        }
                        mOnSeeUserInfoListener.onSeeUserInfo(itemValue.getId(), itemValue.getName(), itemValue.getAvatarUrl());
                    }
                }
            });

            group_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSeeUserInfoListener != null) {
                        if (itemValue.isPullStream()) {
                            return;
                        }
                        mOnSeeUserInfoListener.onSeeUserInfo(itemValue.getId(), itemValue.getName(), itemValue.getAvatarUrl());
                    }
                }
            });

            if (video == null) {
                iv_mic.setVisibility(View.GONE);
                iv_video.setVisibility(View.GONE);
                iv_control_share_screen.setVisibility(View.GONE);

            } else {
                iv_mic.setVisibility(View.VISIBLE);
                iv_video.setVisibility(View.VISIBLE);
                iv_control_share_screen.setVisibility(View.GONE);

                // A mic state of 0 draws a volume level; any other state draws the muted icon.
                // Example: volume 128 gives 128/255·100 = 50, and 50/5 gives level 10. Volume 255
                // gives 100, then 20, which is capped at 13.
                if (video.getMicState() == 0) {
                    int volume = (int) ((video.getVolume() / 255f) * 100);
                    if (volume > 100) volume = 100;
                    int microLevel = volume / 5;
                    if (microLevel > 13) microLevel = 13;

                    // Looks up the drawable by name at run time, with a suffix from 0 to 13.
                    iv_mic.setImageResource(mContext.getResources().getIdentifier("online_meeting_volume_size_gray_" + microLevel, "drawable", mContext.getPackageName()));

                } else {
                    iv_mic.setImageResource(R.drawable.online_meeting_video_control_mic2_off);
                }
                if (video.getVideoState() == 0) {
                    iv_video.setImageResource(R.drawable.online_meeting_video_control_video2);
                } else {
                    iv_video.setImageResource(R.drawable.online_meeting_video_control_video2_off);
                }

                // The screen share counts as active when the pool holds a video under this user's
                // screen id. Both branches use the same gray tint; only the icon differs.
                if(getShareScreenState(video.getScreenId())) {
                    iv_control_share_screen.setImageTintList(ColorStateList.valueOf(0xff999999));
                    iv_control_share_screen.setImageResource(R.drawable.online_meeting_video_control_tv);
                }else{
                    iv_control_share_screen.setImageTintList(ColorStateList.valueOf(0xff999999));
                    iv_control_share_screen.setImageResource(R.drawable.online_meeting_video_control_tv_off);

                }



                // Control taps are wired only for the creator. Otherwise they are cleared, so a
                // recycled row never keeps a listener from an earlier bind.
                if (LivingParams.getInstance().isCreator()) {
                    iv_mic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each command asks for the opposite of the state read at tap time: 1
                            // to mute when the mic is on (state 0), and 0 otherwise. The video and
                            // screen commands follow the same rule.
                            AgoraRtm.getInstance().sendControlMessageFromP2P(video.getUid(), Protocol.CMD_MUTE_AUDIO, video.getMicState() == 0 ? 1 : 0);
                        }
                    });

                    iv_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AgoraRtm.getInstance().sendControlMessageFromP2P(video.getUid(), Protocol.CMD_MUTE_VIDEO, video.getVideoState() == 0 ? 1 : 0);
                        }
                    });

                    iv_control_share_screen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AgoraRtm.getInstance().sendControlMessageFromP2P(video.getUid(), Protocol.CMD_MUTE_SCREEN, getShareScreenState(video.getScreenId()) ? 1 : 0);
                        }
                    });

                } else {
                    iv_mic.setOnClickListener(null);
                    iv_video.setOnClickListener(null);
                    iv_control_share_screen.setOnClickListener(null);
                }

            }
        }

        public void setOnSeeUserInfoListener(OnSeeUserInfoListener onSeeUserInfoListener) {
            mOnSeeUserInfoListener = onSeeUserInfoListener;
        }

        /**
         * Tells whether the screen share is live by checking whether the pool currently holds a
         * video for screenId.
         */
        private boolean getShareScreenState(int screenId) {
            return VideoPools.getInstance().getVideoByUid(screenId) != null;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && mBroadcasters.size() > 0) {
                return Broadcaster_Type;
            }
            return Audience_Type;
        }

        @Override
        public int getItemCount() {
            // The header counts as one row however many broadcasters it holds. Two broadcasters
            // and five audiences give six rows, while getUserCount gives seven.
            return (mBroadcasters.size() > 0 ? 1 : 0) +
                    mAudiences.size()
                    ;
        }

        public int getUserCount() {
            return mBroadcasters.size() + mAudiences.size();
        }

        public void setBroadcasters(List<VideoPools.Video> broadcasters) {
            List<OnlineUsersPopupWindow.ItemValue> temp = new ArrayList<>();
            for (VideoPools.Video broadcaster : broadcasters) {
                boolean isHost = false, isGuest = false, isAud = false;
                // Host when the account matches the creator's id or the auth carries the organizer
                // flag. The || binds last, so the organizer check alone is enough. Otherwise, a
                // user that VideoPools reports as a comic user is marked as audience, and every
                // remaining user as a guest.
                if ((LivingParams.getInstance().getCreator() != null) &&
                        (broadcaster.getUserAccount() != null) &&
                        (LivingParams.getInstance().getCreator() != null) &&
                        (LivingParams.getInstance().getCreator().getId() != null) &&
                        broadcaster.getUserAccount().equals(LivingParams.getInstance().getCreator().getId())
                        || VideoPools.hasAuthorization(broadcaster.getAuth(), LivingParams.AUTH_ORGANIZER)) {
                    isHost = true;
                } else {
                    if (VideoPools.isComicUser(broadcaster.getUid())) {
                        isAud = true;
                    } else {
                        isGuest = true;
                    }
                }
                // Carries over the pull-stream flag, which later stops taps from opening user
                // info.
                temp.add(new OnlineUsersPopupWindow.ItemValue(broadcaster.getUserAccount(), broadcaster.getUserName(), broadcaster.getUserTitle(), broadcaster.getAvatarUrl(), isHost, isGuest, isAud, broadcaster.isPullStream()));
            }
            mBroadcasters.clear();
            mBroadcasters.addAll(temp);
            mVideos.clear();
            // Keeps the list exactly as passed in, so each index matches the ItemValue built from
            // it. setVideos has already removed the screen shares.
            mVideos.addAll(broadcasters);
        }

        /**
         * A null DTO, or a missing audiences or items list, yields an empty audience list. Every
         * entry is marked as audience and as not pull-stream.
         */
        public void setAudiences(OnlineUserDto onlineUserDto) {
            List<OnlineUsersPopupWindow.ItemValue> temp = new ArrayList<>();
            if (onlineUserDto != null) {
                if (onlineUserDto.getAudiences() != null && onlineUserDto.getAudiences().getItems() != null) {
                    for (OnlineUserDto.AudiencesBean.ItemsBean item : onlineUserDto.getAudiences().getItems()) {
                        temp.add(new OnlineUsersPopupWindow.ItemValue(item.getAudience().getUserId()
                                , item.getAudience().getUserInfo().getDisplayName()
                                , item.getAudience().getUserInfo().getTitle()
                                , item.getAudience().getUserInfo().getAvatarUrl()
                                , false
                                , false
                                , true, false));
                    }
                }
            }
            mAudiences.clear();
            mAudiences.addAll(temp);
        }

        /**
         * Leaves mVideos alone and does not notify; callers refresh the view themselves.
         */
        public void clear() {
            mBroadcasters.clear();
            mAudiences.clear();
        }

        public static class AudienceViewHolder extends RecyclerViewHelper.WelranexViewHolder {

            public AudienceViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the nested list that the header row fills with broadcasters.
         */
        public static class BroadcastersViewHolder extends RecyclerView.ViewHolder {

            RecyclerView rv_broadcasters;

            public BroadcastersViewHolder(View itemView) {
                super(itemView);
                rv_broadcasters = itemView.findViewById(R.id.rv_broadcasters);
            }
        }
    }

    /**
     * Called with the user's id, name and avatar URL when a tap on a row or avatar is not ignored
     * as a pull-stream entry.
     */
    public interface OnSeeUserInfoListener {
        void onSeeUserInfo(String userId, String username, String headPortrait);
    }
}
