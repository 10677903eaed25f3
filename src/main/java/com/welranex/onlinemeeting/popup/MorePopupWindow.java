/*
 * Drop-down menu of meeting actions: questions, record, connect and background. Each item
 * dismisses the window before forwarding the tap to OnItemClickListener, and does nothing more
 * when no listener is set. Callers set the creator flag, the recording state and two unread
 * badges. show() anchors the menu to a view and refreshes the first badge in the same step.
 */
package com.welranex.onlinemeeting.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.onlinemeeting.R;

public class MorePopupWindow extends PopupWindow {

    private final View mContentView;
    private final int mHeight;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public MorePopupWindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.online_meeting_popup_more, null, false);

        // Height is fixed at 94dp whichever items are visible, while the width wraps the content.
        mHeight = ViewUtils.dp2px(context, 94);
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        setHeight(mHeight);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);


        // Dismissal comes before the callback, so the menu closes even when no listener is set.
        mContentView.findViewById(R.id.questions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.questions();
                }
            }
        });
        mContentView.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.record();
                }
            }
        });
        mContentView.findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.connect();
                }
            }
        });
        mContentView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.background();
                }
            }
        });

        mTvUnreadCount = mContentView.findViewById(R.id.tv_unread_count);
        mTvComicUnreadCount = mContentView.findViewById(R.id.tv_comic_unread_count);
    }

    private final TextView mTvUnreadCount;
    private final TextView mTvComicUnreadCount;

    private boolean isCreator;

    /**
     * The window is shown first and the badge updated after, so the count passed here overrides
     * any earlier setUnreadCount().
     */
    public void show(int unReadCount, View view) {
        showAsDropDown(view, 0, 0, Gravity.TOP | Gravity.LEFT);
        setUnreadCount(unReadCount);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Looks the views up on each call. True shows the record_off icon with the stop_record text;
     * false shows the record icon with start_record.
     */
    public void setRecord(boolean isRecordFlag) {
        ImageView ivRecord = mContentView.findViewById(R.id.iv_record);
        TextView tvRecord = mContentView.findViewById(R.id.tv_record);
        if (isRecordFlag) {
            ivRecord.setImageResource(R.drawable.online_meeting_video_control_record_off);
            tvRecord.setText(mContext.getString(R.string.stop_record));
        } else {
            ivRecord.setImageResource(R.drawable.online_meeting_video_control_record);
            tvRecord.setText(mContext.getString(R.string.start_record));
        }
    }

    /**
     * 0 hides the badge, 1 to 99 show the number, and anything larger shows "99+" (for example,
     * 150 gives "99+"). Negative counts fall into the second branch and are shown as they are.
     */
    public void setUnreadCount(int unreadCount) {
        if (unreadCount == 0) {
            mTvUnreadCount.setText(unreadCount + "");
            mTvUnreadCount.setVisibility(View.GONE);
        } else if (unreadCount <= 99) {
            mTvUnreadCount.setText(unreadCount + "");
            mTvUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mTvUnreadCount.setText("99+");
            mTvUnreadCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as setUnreadCount(), applied to the second badge.
     */
    public void setComicUnreadCount(int count) {
        if (count == 0) {
            mTvComicUnreadCount.setText(count + "");
            mTvComicUnreadCount.setVisibility(View.GONE);
        } else if (count <= 99) {
            mTvComicUnreadCount.setText(count + "");
            mTvComicUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mTvComicUnreadCount.setText("99+");
            mTvComicUnreadCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-creators lose the record and connect items, but the popup height stays 94dp either way.
     */
    public void setCreator(boolean creator) {
        this.isCreator = creator;
        if (creator) {
            mContentView.findViewById(R.id.record).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.connect).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(R.id.record).setVisibility(View.GONE);
            mContentView.findViewById(R.id.connect).setVisibility(View.GONE);
        }

    }

    /**
     * Every method is called after the popup has already been dismissed.
     */
    public interface OnItemClickListener {

        /**
         * 问答
         */
        void questions();

        /**
         * 录制
         */
        void record();

        void connect();

        /**
         * 后台
         */
        void background();
    }
}
