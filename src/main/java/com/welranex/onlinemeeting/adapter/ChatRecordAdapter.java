/*
 * Shows chat records in a RecyclerView, copying each message into a WrapTalkMessage that also
 * carries a time-group key and an optional HH:MM label. The constructor wraps the initial list and
 * runs groupByTime once over it. insertOne later wraps a single message and puts it at index 0,
 * grouping it against the current index-0 item, so both paths use the same 60-second grouping.
 * onBindViewHolder reads the wrapper to choose own-versus-other styling, a host badge, a reply
 * line and whether to show the time. Taps on the message text go to the listener set through
 * setOnMessageClickListener.
 */
package com.welranex.onlinemeeting.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.fragment.ChatRoomFragment;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for taps on a message bubble; it receives the tapped view and the wrapped message
     * bound to that row.
     */
    public interface OnMessageClickListener {
        void onClick(View view, Protocol.TalkMessage message);
    }

    /**
     * Read when a click happens, not at bind time, so a listener set after rows are bound still
     * gets their clicks; while it is null, clicks do nothing.
     */
    private OnMessageClickListener mOnMessageClickListener;

    /**
     * Holds the views of one chat row, looked up once per inflated row so binding doesn't search
     * the layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView civ_avatar;
        public TextView tv_name;
        public TextView tv_host;
        public TextView tv_reply_name;
        public TextView tv_action;
        public ImageView iv_face;
        public TextView tv_chat_content;
        public TextView tv_time;

        public MyViewHolder(View view) {
            super(view);
            civ_avatar = view.findViewById(R.id.civ_avatar);
            tv_name = view.findViewById(R.id.tv_name);
            tv_host = view.findViewById(R.id.tv_host);
            tv_reply_name = view.findViewById(R.id.tv_reply_name);
            tv_action = view.findViewById(R.id.tv_action);
            iv_face = view.findViewById(R.id.iv_face);
            tv_chat_content = view.findViewById(R.id.tv_chat_content);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Owned by the adapter and filled with new wrapper objects, so later changes to the list
     * passed to the constructor don't reach it.
     */
    private List<WrapTalkMessage> mChatContent = new ArrayList<>();

    /**
     * Message plus display data: showTime is set only on the first message of a time group, and
     * groupByTime holds that group's start time in milliseconds, or -1 when the creation time
     * couldn't be parsed.
     */
    public static class WrapTalkMessage extends Protocol.TalkMessage {
        private String showTime;
        private long groupByTime;

        /**
         * Copies the message fields one by one; showTime stays null and groupByTime stays 0 until
         * groupByTime or insertOne assigns them.
         */
        public WrapTalkMessage(Protocol.TalkMessage message) {
            this.setType(message.getType());
            this.setUserId(message.getUserId());
            this.setUserName(message.getUserName());
            this.setMessageId(message.getMessageId());
            this.setContent(message.getContent());
            this.setCreationTime(message.getCreationTime());
            this.setReferenceId(message.getReferenceId());
            this.setReferenceUserId(message.getReferenceUserId());
            this.setReferenceUserName(message.getReferenceUserName());
        }

        /**
         * Walks from the last index toward index 0 and starts a new labelled group whenever a
         * message is at least 60 s after the current group's start. Example: times 10:00:00,
         * 10:00:30, 10:01:05 in walking order give labels 10:00, none, 10:01, because 30 s is
         * under the limit and 65 s is not. A message whose time can't be parsed gets -1 and leaves
         * the current group open for the next message.
         */
        public static void groupByTime(List<WrapTalkMessage> messageList) {
            if (messageList == null || messageList.size() == 0) {
                return;
            }
            // -1 means no group has started yet, so the first parsable message in the walk always
            // gets a label.
            long msgTime = -1;
            for (int i = messageList.size() - 1; i >= 0; --i) {
                WrapTalkMessage message = messageList.get(i);
                Date creationTime = DateUtils.PARSE_SERVER_FORMAT_TIME(message.getCreationTime());
                if (creationTime != null) {
                    if (msgTime == -1
                            || (creationTime.getTime() - msgTime >= 60 * 1000)) {
                        message.groupByTime = creationTime.getTime();
                        message.showTime = DateUtils.FORMAT_HH_MM(creationTime);
                        msgTime = creationTime.getTime();
                    } else {
                        // Joins the open group without a label, keeping the group start rather
                        // than its own time, so the 60 s window is measured from the labelled
                        // message.
                        message.groupByTime = msgTime;
                    }
                } else {
                    message.groupByTime = -1;
                }
            }
        }

        /**
         * Puts one new message at index 0, continuing the grouping that groupByTime built: it
         * compares against the group start of the current index-0 item, the same neighbour the
         * backward walk would have checked last.
         */
        public static void insertOne(List<WrapTalkMessage> messageList, Protocol.TalkMessage insertOne) {
            WrapTalkMessage wrapTalkMessage = new WrapTalkMessage(insertOne);
            // With no earlier message there is no group to join, so a parsable time always gets a
            // label here.
            if (messageList.size() == 0) {
                Date creationTime = DateUtils.PARSE_SERVER_FORMAT_TIME(wrapTalkMessage.getCreationTime());
                if (creationTime != null) {
                    wrapTalkMessage.groupByTime = creationTime.getTime();
                    wrapTalkMessage.showTime = DateUtils.FORMAT_HH_MM(creationTime);
                } else {
                    wrapTalkMessage.groupByTime = -1;
                }
            } else {
                WrapTalkMessage first = messageList.get(0);
                Date creationTime = DateUtils.PARSE_SERVER_FORMAT_TIME(wrapTalkMessage.getCreationTime());
                if (creationTime != null) {
                    // If the current first item has no usable group (-1), the new message starts
                    // its own labelled group instead of being compared with -1.
                    if (first.groupByTime != -1) {
                        if ((creationTime.getTime() - first.groupByTime >= 60 * 1000)) {
                            wrapTalkMessage.groupByTime = creationTime.getTime();
                            wrapTalkMessage.showTime = DateUtils.FORMAT_HH_MM(creationTime);
                        } else {
                            wrapTalkMessage.groupByTime = first.groupByTime;
                        }
                    } else {
                        wrapTalkMessage.groupByTime = creationTime.getTime();
                        wrapTalkMessage.showTime = DateUtils.FORMAT_HH_MM(creationTime);
                    }
                } else {
                    wrapTalkMessage.groupByTime = -1;
                }
            }
            // Index 0 matches the walk order of groupByTime, which treats lower indexes as coming
            // after higher ones.
            messageList.add(0, wrapTalkMessage);
        }
    }

    /**
     * Every message is wrapped before grouping, because the grouping fields exist only on the
     * wrapper.
     */
    public ChatRecordAdapter(List<Protocol.TalkMessage> chatContent) {
        for (Protocol.TalkMessage talkMessage : chatContent) {
            mChatContent.add(new WrapTalkMessage(talkMessage));
        }
        WrapTalkMessage.groupByTime(mChatContent);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.online_meeting_item_chat_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        WrapTalkMessage talkMessage = mChatContent.get(position);
        GlideSDK.showUserHeadPortrait(holder.itemView.getContext(), myViewHolder.civ_avatar, null,
                talkMessage.getUserId(), talkMessage.getUserName());
        myViewHolder.tv_chat_content.setText(talkMessage.getContent());
        // Messages whose user id matches the cached signed-in user get that user's picture, white
        // text on a blue tint and the R.string.me label; every other sender gets dark text on the
        // default window colour and their own user name.
        if (talkMessage.getUserId() != null && talkMessage.getUserId().equals(UserL3Cache.getInstance().getUserId())) {
            GlideSDK.showUserHeadPortrait(holder.itemView.getContext(),
                    myViewHolder.civ_avatar, UserL3Cache.getInstance().getPicture(), talkMessage.getUserName());
            myViewHolder.tv_chat_content.setTextColor(Color.WHITE);
            myViewHolder.tv_chat_content.setBackgroundTintList(ColorStateList.valueOf(0xFF3187FF));
            myViewHolder.tv_name.setText(myViewHolder.itemView.getContext().getString(R.string.me));
        } else {
            GlideSDK.showUserHeadPortrait(holder.itemView.getContext(),
                    myViewHolder.civ_avatar, null, talkMessage.getUserId(), talkMessage.getUserName());
            myViewHolder.tv_chat_content.setTextColor(0xFF002C47);
            myViewHolder.tv_chat_content.setBackgroundTintList(ColorStateList.valueOf(
                    holder.itemView.getContext().getColor(R.color.common_default_window_bg_color)));
            myViewHolder.tv_name.setText(talkMessage.getUserName());
        }
        // Shows the host badge when the sender id equals the meeting creator's id; the else branch
        // hides and clears it because a recycled row keeps the previous row's state.
        if (LivingParams.getInstance().getCreator() != null &&
                talkMessage.getUserId() != null &&
                LivingParams.getInstance().getCreator() != null &&
                LivingParams.getInstance().getCreator().getId() != null &&
                talkMessage.getUserId().equals(LivingParams.getInstance().getCreator().getId())) {
            myViewHolder.tv_host.setVisibility(View.VISIBLE);
            myViewHolder.tv_host.setText(myViewHolder.itemView.getContext().getString(R.string.host));
        } else {
            myViewHolder.tv_host.setVisibility(View.GONE);
            myViewHolder.tv_host.setText("");
        }
        // The reply line (icon, action word, referenced user name) appears only for questions and
        // answers with a non-empty reference id; every branch sets all three visibilities so a
        // recycled row never keeps a stale reply line.
        if (talkMessage.getType() == ChatRoomFragment.TYPE_QUESTION
                || talkMessage.getType() == ChatRoomFragment.TYPE_ANSWER) {
            if (talkMessage.getReferenceId() == null || talkMessage.getReferenceId().length() == 0) {
                myViewHolder.iv_face.setVisibility(View.GONE);
                myViewHolder.tv_reply_name.setVisibility(View.GONE);
                myViewHolder.tv_action.setVisibility(View.GONE);
            } else {
                if (talkMessage.getType() == ChatRoomFragment.TYPE_QUESTION) {
                    myViewHolder.tv_action.setText(myViewHolder.itemView
                            .getContext().getString(R.string.user_asked));
                } else if (talkMessage.getType() == ChatRoomFragment.TYPE_ANSWER) {
                    myViewHolder.tv_action.setText(myViewHolder.itemView
                            .getContext().getString(R.string.user_answered));
                }
                myViewHolder.tv_reply_name.setText(talkMessage.getReferenceUserName());
                myViewHolder.iv_face.setVisibility(View.VISIBLE);
                myViewHolder.tv_reply_name.setVisibility(View.VISIBLE);
                myViewHolder.tv_action.setVisibility(View.VISIBLE);
            }
        } else {
            myViewHolder.iv_face.setVisibility(View.GONE);
            myViewHolder.tv_reply_name.setVisibility(View.GONE);
            myViewHolder.tv_action.setVisibility(View.GONE);
        }

        // Only group-leading messages have showTime, so one time label appears per 60-second
        // group.
        if (talkMessage.showTime != null && talkMessage.showTime.length() != 0) {
            myViewHolder.tv_time.setVisibility(View.VISIBLE);
            myViewHolder.tv_time.setText(talkMessage.showTime);
        } else {
            myViewHolder.tv_time.setVisibility(View.GONE);
        }

        // A fresh listener is set on each bind and captures this row's message, so a recycled view
        // reports the message it now shows.
        myViewHolder.tv_chat_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onClick(v, talkMessage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChatContent.size();
    }

    /**
     * Only position 0 is notified, since the new message joins or starts a group without changing
     * the labels of older rows.
     */
    public void insertOne(Protocol.TalkMessage talkMessage) {
        WrapTalkMessage.insertOne(mChatContent, talkMessage);
        notifyItemInserted(0);
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }
}
