/*
 * Renders chat comments as single text lines: each body row joins a dimmed sender prefix with the
 * message content, and in audience mode an extra head row showing the title is added after the
 * last message. getItemCount and getItemViewType both read mIsAudience to decide whether that head
 * row exists. onBindViewHolder relies on the head being the last position, so body positions map
 * straight onto mChatContent. New messages go in at index 0 through insertOne, and taps on a body
 * row reach the listener set through setOnMessageClickListener.
 */
package com.welranex.onlinemeeting.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.utils.StringUtils;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.AbsChatRoomActivity;
import com.welranex.onlinemeeting.live.rtm.Protocol;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMessageClickListener {
        void onClick(View view, Protocol.TalkMessage message);
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public HeadViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    public static class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public BodyViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    private OnMessageClickListener mOnMessageClickListener;
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder to pick the layout.
     */
    private static final int HEAD = 0;
    private static final int BODY = 1;
    /**
     * The constructor copies the given items in, so later additions to the caller's list don't
     * change this adapter.
     */
    private List<Protocol.TalkMessage> mChatContent = new ArrayList<>();
    private String mTitle;
    private boolean mIsAudience;

    public CommentAdapter(String title, List<Protocol.TalkMessage> chatContent) {
        mTitle = title;
        // The head row stays off until setAudience(true) is called.
        mIsAudience = false;
        mChatContent.addAll(chatContent);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        if (viewType == HEAD) {
            return new HeadViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.online_meeting_item_comment_head, parent, false));
        }
        return new BodyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.online_meeting_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == HEAD) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            headViewHolder.textView.setText(new StringBuilder()
                    .append("　　　 ").append(mTitle).toString());
        } else {
            BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
            // A body position is always below mChatContent.size(), because the only extra row is
            // the head at the last position.
            Protocol.TalkMessage talkMessage = mChatContent.get(position);
            TextView textView = bodyViewHolder.textView;
            //评论、提问、答问 前缀
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            // For an answer by A that refers to B this becomes A, the user_answered string, then
            // B; plain comments, and questions or answers without a reference id, get just the
            // sender name.
            String prefix = "";
            prefix += talkMessage.getUserName();
            if (talkMessage.getType() == AbsChatRoomActivity.TYPE_QUESTION
                    || talkMessage.getType() == AbsChatRoomActivity.TYPE_ANSWER) {
                if (talkMessage.getReferenceId() != null && talkMessage.getReferenceId().length() != 0) {
                    if (talkMessage.getType() == AbsChatRoomActivity.TYPE_QUESTION) {
                        prefix += " " + bodyViewHolder.itemView
                                .getContext().getString(R.string.user_asked) + " ";
                    } else if (talkMessage.getType() == AbsChatRoomActivity.TYPE_ANSWER) {
                        prefix += " " + bodyViewHolder.itemView
                                .getContext().getString(R.string.user_answered) + " ";
                    }
                    prefix += StringUtils.standardPrint(talkMessage.getReferenceUserName());
                }
            }

            // The prefix and its full-width colon are drawn in white at 0x99 alpha and the content
            // in opaque white, each span covering only its own appended text.
            spannable.append(prefix + "：", new ForegroundColorSpan(0x99FFFFFF), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(talkMessage.getContent(), new ForegroundColorSpan(Color.WHITE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
            // The listener captures this row's message on every bind, and the listener field is
            // read at click time, so one set later still applies.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMessageClickListener != null) {
                        mOnMessageClickListener.onClick(v, talkMessage);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Audience mode adds one row for the head.
        if (mIsAudience) {
            return mChatContent.size() + 1;
        } else {
            return mChatContent.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // HEAD only for the last position in audience mode; in every other case the row is a body
        // row.
        if (!mIsAudience || position != getItemCount() - 1) {
            return BODY;
        } else {
            return HEAD;
        }
    }

    public void insertOne(Protocol.TalkMessage talkMessage) {
        // Inserting at index 0 keeps the head at the last position, as getItemViewType expects.
        mChatContent.add(0, talkMessage);
        notifyItemInserted(0);
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }

    public void setAudience(boolean isAudience) {
        // Only stores the flag and makes no notify call; getItemCount and getItemViewType read it
        // on every call.
        mIsAudience = isAudience;
    }
}
