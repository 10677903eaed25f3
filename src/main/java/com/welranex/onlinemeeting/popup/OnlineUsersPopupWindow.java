/*
 * Shows a full-screen popup listing the people in a meeting, with a title count and a tag for each
 * row marking host or guest. On show() it dims the activity window, clears the old data, shows the
 * loading state and asks the activity-scoped OnlineUsersViewModel for users. The reply arrives
 * through the onOnlineUsers observer. getAdapterData() then merges the stored video-pool entries
 * from setList() with the reply's audience list into mAdapterData, which the RecyclerView adapter
 * reads through its Counter and bind callbacks. Clicking a row passes that user to the
 * OnSeeUserInfoListener.
 */
package com.welranex.onlinemeeting.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.rt.OnlineUserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;
import com.welranex.onlinemeeting.live.vm.OnlineUsersViewModel;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class OnlineUsersPopupWindow extends PopupWindow {

    /**
     * Latest reply from the view model; null until the reply for the current show() arrives, which
     * makes getAdapterData() return null.
     */
    private OnlineUserDto mOnlineUserDto;
    private ViewController mViewController;
    private int mTotalCount;
    private View mContentView;
    private String mMeetId;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Video-pool entries without screen shares, copied in by setList(); they become the first rows
     * of the list.
     */
    private List<VideoPools.Video> mList = new ArrayList<>();
    /**
     * Rows the adapter binds; null while waiting for a reply, which the Counter turns into an
     * empty list.
     */
    private List<ItemValue> mAdapterData = new ArrayList<>();
    private RecyclerViewHelper.WelranexAdapter adapter;

    private OnlineUsersViewModel mOnlineUsersViewModel;
    private Context mContext;

    public OnlineUsersPopupWindow(AppCompatActivity context, String meetId) {
        this.mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.online_meeting_popup_online_users, null, false);

        this.mMeetId = meetId;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.online_count));

        mViewController = mContentView.findViewById(R.id.view_controller);
        // The Counter and bind proxy read mAdapterData by field each time, so assigning a new list
        // plus notifyDataSetChanged() is enough to refresh.
        adapter = RecyclerViewHelper.quickInitRecyclerView(mContentView.findViewById(R.id.rv_user), RecyclerView.VERTICAL, R.layout.online_meeting_item_online_users, new RecyclerViewHelper.Counter() {
            @Override
            public int size() {
                return mAdapterData == null ? 0 : mAdapterData.size();
            }
        }, 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(int i, RecyclerViewHelper.WelranexViewHolder holder) {
                ItemValue itemValue = mAdapterData.get(i);
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvHost = holder.findView(R.id.tv_host);
                TextView tvIntro = holder.findView(R.id.tv_intro);
                CircleImageView ivAvatar = holder.findView(R.id.civ_avatar);

                // Prepending "" makes a null name show as the text "null" instead of throwing.
                tvName.setText("" + itemValue.getName());
                tvIntro.setText(StringUtils.standardPrint(itemValue.getIntro()));
                // Checks the text after formatting, so an intro that formats to blanks hides the
                // line instead of leaving an empty gap.
                if (tvIntro.getText().toString().trim().length() == 0) {
                    tvIntro.setVisibility(View.GONE);
                } else {
                    tvIntro.setVisibility(View.VISIBLE);
                }
                GlideSDK.showUserHeadPortrait(mContext, ivAvatar, itemValue.getAvatarUrl(), itemValue.getId(), itemValue.getName());
                // Audience is checked first, then host before guest. getAdapterData() sets at most
                // one flag per row, so the order only matters for an ItemValue whose setters have
                // changed it.
                if (itemValue.isAudience) {
                    tvHost.setVisibility(View.GONE);
                } else {
                    if (itemValue.isHost) {
                        tvHost.setVisibility(View.VISIBLE);
                        tvHost.setText(mContext.getString(R.string.host));
                    } else if (itemValue.isGuest) {
                        tvHost.setVisibility(View.VISIBLE);
                        tvHost.setText(mContext.getString(R.string.guest));
                    } else {
                        tvHost.setVisibility(View.GONE);
                    }
                }

                // Hide the divider under the last row of the list
                if (i == mAdapterData.size() - 1) {
                    // INVISIBLE keeps the divider's space, so the last row is as tall as the
                    // others. With 5 rows only i == 4 hides it.
                    holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
                } else {
                    holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Negative positions are dropped before the list lookup.
                if (i < 0) {
                    return;
                }
                if (mOnSeeUserInfoListener != null) {
                    ItemValue itemValue = mAdapterData.get(i);
                    // Rows backed by a pulled stream open no user info; only other video entries
                    // and audience rows reach the listener.
                    if (!itemValue.isPullStream()) {
                        mOnSeeUserInfoListener.onSeeUserInfo(itemValue.getId(), itemValue.getName(), itemValue.getAvatarUrl());
                    }
                }
            }
        });

        // The view model is scoped to the activity, and each observer is bound to the activity's
        // lifecycle. Requests from show() and the LiveData updates therefore go through the same
        // instance as other users of the activity.
        mOnlineUsersViewModel = new ViewModelProvider(context, new ViewModelProvider.NewInstanceFactory()).get(OnlineUsersViewModel.class);
        mOnlineUsersViewModel.onOnlineUsers.observe(context, new Observer<OnlineUserDto>() {
            @Override
            public void onChanged(OnlineUserDto onlineUserDto) {
                mOnlineUserDto = onlineUserDto;
                // Rebuilds the rows from the reply and the current video list. For example, 2
                // video entries and 3 audience items give 5 rows, so the title becomes the
                // online-count text plus "(5)".
                mAdapterData = getAdapterData();
                // Reads the count the adapter reports, which its Counter takes from mAdapterData,
                // so the Counter's list size drives the title.
                mTotalCount = adapter.getItemCount();
                ((TextView) mContentView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.online_count) + "(" + mTotalCount + ")");
                // Clears the loading state from show(), whether the list is empty or not; the
                // error observer does the same so loading never hangs.
                mViewController.show();
                adapter.notifyDataSetChanged();
            }
        });

        mOnlineUsersViewModel.onError.observe(context, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                mViewController.show();
            }
        });

        mOnlineUsersViewModel.onOpenMicroCard.observe(context, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // Lays a foreground color over the list while the micro card is open; the close
                // event removes it by setting null.
                getContentView().setForeground(new ColorDrawable(0x25000000));
            }
        });
        mOnlineUsersViewModel.onCloseMicroCard.observe(context, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                getContentView().setForeground(null);
            }
        });
    }

    /**
     * Each call dims the activity window to alpha 0.3 and installs a dismiss listener that sets it
     * back to 1.0. It then drops the previous data so old rows don't stay visible, shows the
     * loading state and starts a new request whose answer lands in the onOnlineUsers observer.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.3f;
            window.setAttributes(layoutParams);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1.0f;
                    window.setAttributes(layoutParams);
                }
            }
        });
        // Both fields are cleared together: the Counter then reports 0 rows, and a setList() call
        // before the reply arrives finds no DTO and leaves the rows empty.
        mOnlineUserDto = null;
        mAdapterData = null;
        mViewController.load(true);
        mOnlineUsersViewModel.getOnlineUsers(mMeetId);
    }

    /**
     * Replaces the stored video list and skips screen-share entries. When the popup is showing, it
     * rebuilds the rows at once. If no reply has arrived yet, getAdapterData() returns null, so
     * the title keeps its old text and the list shows empty.
     */
    public void setList(List<VideoPools.Video> list) {
        mList.clear();
        for (VideoPools.Video video : list) {
            if (!video.isShareScreen()) {
                mList.add(video);
            }
        }
        if (isShowing()) {
            mAdapterData = getAdapterData();
            if (mAdapterData != null) {
                mTotalCount = adapter.getItemCount();
                ((TextView) mContentView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.online_count) + "(" + mTotalCount + ")");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when VideoPools holds a video for this uid.
     */
    private boolean getShareScreenState(int uid) {
        return VideoPools.getInstance().getVideoByUid(uid) != null;
    }

    /**
     * Builds one row per stored video, then one per audience item in the reply, in that order. A
     * video is host when its account matches the creator's id or its auth has AUTH_ORGANIZER;
     * otherwise it is audience if VideoPools.isComicUser() says so, and guest in every other case.
     * Reply audiences are always audience rows with isPullStream false. Returns null when no reply
     * is stored.
     */
    public List<ItemValue> getAdapterData() {
        if (mOnlineUserDto == null) {
            return null;
        }
        List<ItemValue> values = new ArrayList<>();
        boolean isHost = false;
        boolean isGuest = false;
        boolean isAudience = false;
        for (VideoPools.Video video : mList) {
            // Each step of this chain checks for null, so a missing creator, account or creator id
            // just skips the account match, and the organizer check still decides.
            if ((LivingParams.getInstance().getCreator() != null && video.getUserAccount() != null && LivingParams.getInstance().getCreator() != null && LivingParams.getInstance().getCreator().getId() != null && video.getUserAccount().equals(LivingParams.getInstance().getCreator().getId()))
                    || VideoPools.hasAuthorization(video.getAuth(), LivingParams.AUTH_ORGANIZER)) {
                isHost = true;
                isGuest = false;
                isAudience = false;
            } else if (VideoPools.isComicUser(video.getUid())) {
                isHost = false;
                isGuest = false;
                isAudience = true;
            } else {
                isHost = false;
                isGuest = true;
                isAudience = false;
            }
            values.add(new ItemValue(video.getUserAccount(), video.getUserName(), video.getUserTitle(), video.getAvatarUrl(), isHost, isGuest, isAudience, video.isPullStream()));
        }
        if (mOnlineUserDto != null && mOnlineUserDto.getAudiences() != null && mOnlineUserDto.getAudiences().getItems() != null) {
            for (OnlineUserDto.AudiencesBean.ItemsBean itemsBean : mOnlineUserDto.getAudiences().getItems()) {
                isHost = false;
                isGuest = false;
                isAudience = true;
                values.add(new ItemValue(itemsBean.getAudience().getUserId(), itemsBean.getAudience().getUserInfo().getDisplayName(), itemsBean.getAudience().getUserInfo().getOrganization(), itemsBean.getAudience().getUserInfo().getAvatarUrl(), isHost, isGuest, isAudience, false));
            }
        }
        return values;
    }

    /**
     * One list row. getAdapterData() sets at most one of isHost, isGuest and isAudience; the
     * binder uses these flags for the tag text, and isPullStream blocks the click callback.
     */
    public static class ItemValue {
        private String id;
        private String name;
        private String intro;
        private String avatarUrl;
        private boolean isHost;
        private boolean isGuest;
        private boolean isAudience;
        private boolean isPullStream;

        public ItemValue(String id, String name, String intro, String avatarUrl, boolean isHost, boolean isGuest, boolean isAudience, boolean isPullStream) {
            this.id = id;
            this.name = name;
            this.intro = intro;
            this.avatarUrl = avatarUrl;
            this.isHost = isHost;
            this.isGuest = isGuest;
            this.isAudience = isAudience;
            this.isPullStream = isPullStream;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public boolean isHost() {
            return isHost;
        }

        public void setHost(boolean host) {
            isHost = host;
        }

        public boolean isGuest() {
            return isGuest;
        }

        public void setGuest(boolean guest) {
            isGuest = guest;
        }

        public boolean isAudience() {
            return isAudience;
        }

        public void setAudience(boolean audience) {
            isAudience = audience;
        }

        public boolean isPullStream() {
            return isPullStream;
        }

        public void setPullStream(boolean pullStream) {
            isPullStream = pullStream;
        }
    }

    /**
     * Set by the host screen; row clicks do nothing while it is null.
     */
    private OnSeeUserInfoListener mOnSeeUserInfoListener;

    public void setOnSeeUserInfoListener(OnSeeUserInfoListener onSeeUserInfoListener) {
        mOnSeeUserInfoListener = onSeeUserInfoListener;
    }

    /**
     * Gets the id, name and avatar URL of a clicked row.
     */
    public interface OnSeeUserInfoListener {
        void onSeeUserInfo(String userId, String userName, String avatarUrl);
    }
}
