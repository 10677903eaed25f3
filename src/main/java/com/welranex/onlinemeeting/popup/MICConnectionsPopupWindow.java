/*
 * A full-screen popup lists the raise-hand items of one channel and lets the user connect one
 * attendee or disconnect the connected one. The list mData is shared: the adapter's counter and
 * binder read it, and the ComicViewModel observers refill it. A connect or disconnect tap posts a
 * request to the view model. Each agree, reject or raise-hand event then calls getComicList, and
 * its result repaints the rows. The observers are tied to the activity's lifecycle in the
 * constructor. show(View) displays the popup, dims the activity and reloads the list, and
 * dismissal restores the brightness.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.basic.invite.InviteUserDto;
import com.welranex.nques.common.datamodel.http.dto.rt.RaisehandDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.onlinemeeting.live.vm.ComicViewModel;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MICConnectionsPopupWindow extends PopupWindow {

    /**
     * Holds the AppCompatActivity given to the constructor, so the instanceof Activity checks in
     * the dimming methods pass.
     */
    private Context mContext;

    private String mChannel;

    private View mContentView;
    private RecyclerViewHelper.WelranexAdapter mAdapter;

    private ViewController mViewController;

    private ComicViewModel mComicViewModel;

    /**
     * The adapter reads its size and rows straight from this list, so every change to it must be
     * followed by a notify call on mAdapter.
     */
    private List<RaisehandDto.Item> mData = new ArrayList<>();

    private RecyclerView recyclerView;

    public MICConnectionsPopupWindow(AppCompatActivity context, String channel) {
        mContext = context;
        // Inflated with no parent, so the layout's size comes from the MATCH_PARENT width and
        // height set on the popup below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.online_meeting_popup_micconnections, null, false);
        mChannel = channel;

        // Both dimensions are MATCH_PARENT, so the popup covers the whole screen and is anchored
        // only by the gravity passed in show().
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        // Together with ADJUST_RESIZE, the popup's content is resized rather than covered when the
        // soft keyboard opens.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(mContentView);

        mContentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tv_title = mContentView.findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.title_mic_connect));

        mViewController = mContentView.findViewById(R.id.view_controller);


        recyclerView = mContentView.findViewById(R.id.recyclerView);
        // The Counter reports mData's current size and the proxy binds each row from mData, so the
        // adapter keeps no copy of the data.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL,
                R.layout.online_meeting_item_micconnection,
                new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        return mData.size();
                    }
                },
                0.0f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        // Assumes neither the item nor its user is null. A null name prints as the
                        // text "null" because of the string concatenation.
                        RaisehandDto.Item item = mData.get(position);
                        InviteUserDto user = item.getUser();

                        TextView tv_name = holder.findView(R.id.tv_name);
                        TextView tv_intro = holder.findView(R.id.tv_intro);
                        CircleImageView civ_avatar = holder.findView(R.id.civ_avatar);
                        ImageView iv_call = holder.findView(R.id.iv_call);
                        View lav_loading = holder.findView(R.id.lav_loading);
                        ViewGroup group_connect = holder.findView(R.id.group_connect);
                        View civ_avatar_border = holder.findView(R.id.civ_avatar_border);


                        tv_name.setText("" + user.getName());
                        tv_intro.setText(StringUtils.standardPrint(user.getTitle()));
                        // The intro line is hidden when the formatted title is empty or only
                        // whitespace, so it takes no space in the row.
                        if (tv_intro.getText().toString().trim().length() == 0) {
                            tv_intro.setVisibility(View.GONE);
                        } else {
                            tv_intro.setVisibility(View.VISIBLE);
                        }
                        GlideSDK.showUserHeadPortrait(mContext, civ_avatar, user.getAvatarUrl(), item.getId(), user.getName());

                        // Captured at bind time: the click listener below acts on this value, not
                        // on the item's state at the moment of the click.
                        int localStatus = item.getLocalStatus();

                        // Holders are recycled, so a pulse left on the avatar or its border from an
                        // earlier connected row must be stopped here.
                        if (localStatus != ComicViewModel.CONNECTED && civ_avatar.getAnimation() != null) {
                            civ_avatar.getAnimation().cancel();
                            civ_avatar.setAnimation(null);
                        }
                        if (localStatus != ComicViewModel.CONNECTED && civ_avatar_border.getAnimation() != null) {
                            civ_avatar_border.getAnimation().cancel();
                            civ_avatar_border.setAnimation(null);
                        }
                        // There are three looks: CONNECTING shows a grey bordered button with a
                        // loading view, CONNECTED shows a red ring-off button with pulsing avatar
                        // and border, and any other status shows a green call button.
                        if (localStatus == ComicViewModel.CONNECTING) {
                            group_connect.setBackgroundResource(R.drawable.common_white_999_corner_border_bg);
                            group_connect.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.common_thick_divided_line_color)));
                            iv_call.setVisibility(View.GONE);
                            lav_loading.setVisibility(View.VISIBLE);
                        } else if (localStatus == ComicViewModel.CONNECTED) {
                            group_connect.setBackgroundResource(R.drawable.common_white_999_corner_bg);
                            group_connect.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.COLOR_FFFF3047)));
                            iv_call.setVisibility(View.VISIBLE);
                            lav_loading.setVisibility(View.GONE);
                            iv_call.setImageResource(R.drawable.icon_ring_off);
                            iv_call.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                            
                            // The pulse starts only when none is attached, so rebinding a row that
                            // is still connected does not restart it. The avatar shrinks from 1.0
                            // to 0.75 over 2000 ms and then grows back, while the border grows to
                            // 1.2 at the same time. Both scale around their centres, so one full
                            // cycle takes 4 seconds.
                            if (civ_avatar.getAnimation() == null) {
                                ScaleAnimation anim = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                anim.setDuration(2000);
                                anim.setRepeatCount(Animation.INFINITE);
                                anim.setRepeatMode(ScaleAnimation.REVERSE);
                                civ_avatar.setAnimation(anim);
                                anim.start();


                                ScaleAnimation border_anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                border_anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                border_anim.setDuration(2000);
                                border_anim.setRepeatCount(Animation.INFINITE);
                                border_anim.setRepeatMode(ScaleAnimation.REVERSE);
                                civ_avatar_border.setAnimation(border_anim);
                                border_anim.start();
                            }
                        } else {
                            group_connect.setBackgroundResource(R.drawable.common_white_999_corner_bg);
                            group_connect.setBackgroundTintList(ColorStateList.valueOf(mContext.getColor(R.color.COLOR_FF00BC4F)));
                            iv_call.setVisibility(View.VISIBLE);
                            lav_loading.setVisibility(View.GONE);
                            iv_call.setImageResource(R.drawable.icon_call);
                            iv_call.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                        }

                        group_connect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only an UNCONNECT row may start a connection, and only while no
                                // row is CONNECTING or CONNECTED, which keeps at most one attendee
                                // active. For example, if row 2 is CONNECTED and row 0 is tapped,
                                // the first loop finds nothing, the second finds row 2, and a
                                // toast is shown. Tapping a CONNECTING row does nothing.
                                if (localStatus == ComicViewModel.UNCONNECT) {
                                    for (RaisehandDto.Item it : mData) {
                                        if (it.getLocalStatus() == ComicViewModel.CONNECTING) {
                                            ToastUtils.show(mContext.getString(R.string.connect_one_attendee));
                                            return;
                                        }
                                    }
                                    for (RaisehandDto.Item it : mData) {
                                        if (it.getLocalStatus() == ComicViewModel.CONNECTED) {
                                            ToastUtils.show(mContext.getString(R.string.connect_one_attendee));
                                            return;
                                        }
                                    }
                                    // Nothing changes locally here; the onAgreeUMic observer
                                    // reloads the list, and the new statuses arrive through
                                    // onComicListResult.
                                    mComicViewModel.postAgreeUMic(mChannel, item.getId());
                                } else if (localStatus == ComicViewModel.CONNECTED) {
                                    mComicViewModel.postRejectUMic(mChannel, item.getId());
                                }
                            }
                        });

                        // The last row swaps bottom_line for bottom_line2. Because holders are
                        // recycled, the else branch must restore the normal line on every other
                        // row.
                        if (position == mData.size() - 1) {
                            holder.findView(R.id.bottom_line).setVisibility(View.GONE);
                            holder.findView(R.id.bottom_line2).setVisibility(View.VISIBLE);
                        } else {
                            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);
                            holder.findView(R.id.bottom_line2).setVisibility(View.GONE);
                        }

                        // The listener field is read at click time, so setting it after the popup
                        // is built or shown still takes effect.
                        civ_avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnSeeUserInfoListener != null) {
                                    mOnSeeUserInfoListener.onSeeUserInfo(user.getId(), user.getName(), user.getAvatarUrl());
                                }
                            }
                        });

                        // Tapping anywhere in the user area opens the same user info as tapping
                        // the avatar.
                        holder.findView(R.id.group_user).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnSeeUserInfoListener != null) {
                                    mOnSeeUserInfoListener.onSeeUserInfo(user.getId(), user.getName(), user.getAvatarUrl());
                                }
                            }
                        });
                    }
                });


        // Using the activity as the owner returns the same ComicViewModel for this activity each
        // time, so state and events are shared with other users of it in that activity.
        mComicViewModel = new ViewModelProvider(context, new ViewModelProvider.NewInstanceFactory())
                .get(ComicViewModel.class);
        // An empty or null result clears the rows and shows the empty state. When the size is
        // unchanged, for example 3 items replaced by 3, notifyItemRangeChanged(0, 3) rebinds the
        // holders in place, so still-connected rows keep their pulse. A size change triggers a
        // full refresh.
        mComicViewModel.onComicListResult.observe(context, new Observer<List<RaisehandDto.Item>>() {
            @Override
            public void onChanged(List<RaisehandDto.Item> items) {
                if (items == null || items.size() == 0) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    mViewController.showEmpty(mContext.getString(R.string.vc_no_connections));
                } else {
                    mViewController.show();
                    boolean isEqual = mData.size() == items.size();
                    mData.clear();
                    mData.addAll(items);
                    if (!isEqual) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                    }
                }
            }
        });
        // After a connect is agreed, the list is fetched again so the rows show the new statuses.
        mComicViewModel.onAgreeUMic.observe(context, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                mComicViewModel.getComicList(mChannel);
            }
        });

        // A raise-hand message for the channel triggers a reload, so new requests appear while the
        // popup is in use.
        mComicViewModel.onComic.observe(context, new Observer<Protocol.RaisehandMessage>() {
            @Override
            public void onChanged(Protocol.RaisehandMessage raisehandMessage) {
                mComicViewModel.getComicList(mChannel);
            }
        });

        // After a disconnect is posted, the list is reloaded to clear the connected row.
        mComicViewModel.onPostRejectUMic.observe(context, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                mComicViewModel.getComicList(mChannel);
            }
        });

        mComicViewModel.onDMic.observe(context, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

            }
        });
    }

    /**
     * The popup is placed at the bottom, centred horizontally. Because the view is MATCH_PARENT,
     * this fills the screen.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        showBackgroundAnimator();
        // Registered on every show, so each dismissal, including by back press or outside touch,
        // restores the window alpha.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                hideBackgroundAnimator();
            }
        });

        // Requests a fresh list, and its result arrives later through the onComicListResult
        // observer.
        mComicViewModel.getComicList(mChannel);

        mViewController.load(true);
        // This check reads mData before it is refilled below, so it looks at the rows left from
        // the previous showing.
        if (mData.size() == 0) {
            mViewController.show();
        }
        // Fills the rows from the view model's getData() and refreshes them right away. Any later
        // onComicListResult update then replaces them.
        mData.clear();
        mData.addAll(mComicViewModel.getData());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 将所在 Activity 窗口调暗
     */
    private void showBackgroundAnimator() {
        // Sets the whole activity window to 30% opacity behind the popup, and only when the
        // context is an Activity.
        if (this.mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams windowManagerParams = window.getAttributes();
            windowManagerParams.alpha = 0.3f;
            window.setAttributes(windowManagerParams);
        }
    }

    /**
     * 恢复窗口透明度
     */
    private void hideBackgroundAnimator() {
        // Brings the activity window back to full opacity, undoing showBackgroundAnimator.
        if (this.mContext instanceof Activity) {
            Window window = ((Activity) this.mContext).getWindow();
            WindowManager.LayoutParams windowManagerParams = window.getAttributes();
            windowManagerParams.alpha = 1f;
            window.setAttributes(windowManagerParams);
        }
    }

    /**
     * Optional. When it is null, taps on the avatar or user area do nothing.
     */
    private OnSeeUserInfoListener mOnSeeUserInfoListener;

    public void setOnSeeUserInfoListener(OnSeeUserInfoListener onSeeUserInfoListener) {
        this.mOnSeeUserInfoListener = onSeeUserInfoListener;
    }

    /**
     * Called with the tapped row's user id, name and avatar URL, so the host screen can show that
     * user's details.
     */
    public interface OnSeeUserInfoListener {
        void onSeeUserInfo(String userId, String userName, String userAvatar);
    }
}
