/*
 * Shows a small action bar for one chat message, with follow up, answer and copy buttons. Each
 * button dismisses the popup and passes the stored message to the OnItemClickListener. show()
 * stores the message and chooses whether the bar sits above or below the anchor view, with an
 * arrow pointing at it. After layout, a posted task centers the bar on the anchor and shifts the
 * arrow when the bar must be clamped to the screen edge.
 */
package com.welranex.onlinemeeting.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welranex.core.utils.ViewUtils;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.AbsChatRoomActivity;
import com.welranex.onlinemeeting.live.rtm.Protocol;

public class QuotePopupWindow extends PopupWindow {

    private Context mContext;
    private View mContentView;
    /**
     * Message from the latest show(); every button passes it on.
     */
    private Protocol.TalkMessage mClickMessage;
    /**
     * Popup height in pixels: CONTENT_HEIGHT dp converted once in the constructor.
     */
    private int mHeight;
    private static final int CONTENT_HEIGHT = 90;

    public QuotePopupWindow(Context context) {
        this.mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.online_meeting_popup_comment_quote, null, false);

        mHeight = ViewUtils.dp2px(context, CONTENT_HEIGHT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(mHeight);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        mContentView.findViewById(R.id.znext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses before the callback, so the listener can open other UI
                // without the bar still in front.
                dismiss();
                if (mOnItemClickListener != null) mOnItemClickListener.followUp(mClickMessage);
            }
        });
        mContentView.findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) mOnItemClickListener.answer(mClickMessage);
            }
        });
        mContentView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) mOnItemClickListener.copy(mClickMessage);
            }
        });
    }

    public void show(View parent, Protocol.TalkMessage message) {
        mClickMessage = message;
        // Answer messages get no answer action.
        if (message.getType() == AbsChatRoomActivity.TYPE_ANSWER) {
            mContentView.findViewById(R.id.answer).setVisibility(View.GONE);
        } else {
            mContentView.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        }
        int height = ViewUtils.dp2px(mContext, CONTENT_HEIGHT);
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // The bar goes above the anchor only when the anchor's top is more than twice the bar
        // height from the window top; otherwise it goes just below the anchor. For example, with a
        // bar 90dp high, an anchor at 150dp goes below and one at 200dp goes above.
        if (location[1] > ViewUtils.dp2px(mContext, CONTENT_HEIGHT * 2)) {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, location[1] - height);
            // Kept invisible until the posted task sets the horizontal offset, so the bar is never
            // seen at the left edge first.
            mContentView.setVisibility(View.INVISIBLE);
            mContentView.findViewById(R.id.top_face).setVisibility(View.GONE);
            mContentView.findViewById(R.id.bottom_face).setVisibility(View.VISIBLE);
        } else {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, (location[1] + parent.getMeasuredHeight()));
            mContentView.setVisibility(View.INVISIBLE);
            mContentView.findViewById(R.id.top_face).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.bottom_face).setVisibility(View.GONE);
        }
        // Clears arrow offsets left from an earlier show().
        mContentView.findViewById(R.id.top_face).setTranslationX(0);
        mContentView.findViewById(R.id.bottom_face).setTranslationX(0);

        // Center the popup over the anchor once it is measured; if it would leave the screen, shift the arrow instead
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                mContentView.setVisibility(View.VISIBLE);
                ViewGroup contentViewGroup = (ViewGroup) mContentView;
                int[] location = new int[2];
                parent.getLocationInWindow(location);
                // Centers the first child on the anchor. For example, an anchor at x = 20 with
                // width 100 has center 70; a 200px child gives left = -30. The arrows then shift
                // by -30 so they still point at the anchor, and left becomes 0.
                int left = location[0] + parent.getMeasuredWidth() / 2 - contentViewGroup.getChildAt(0).getMeasuredWidth() / 2;
                if (left < 0) {
                    mContentView.findViewById(R.id.top_face).setTranslationX(left);
                    mContentView.findViewById(R.id.bottom_face).setTranslationX(left);
                    left = 0;
                } else if (left > mContentView.getWidth() - contentViewGroup.getChildAt(0).getMeasuredWidth()) {
                    int maxLeft = mContentView.getWidth() - contentViewGroup.getChildAt(0).getMeasuredWidth();
                    mContentView.findViewById(R.id.top_face).setTranslationX(left - maxLeft);
                    mContentView.findViewById(R.id.bottom_face).setTranslationX(left - maxLeft);
                    left = maxLeft;
                }
                mContentView.setTranslationX(left);
            }
        });
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Actions for the message passed to show(); each is called after dismiss().
     */
    public interface OnItemClickListener {
        void followUp(Protocol.TalkMessage message);

        void answer(Protocol.TalkMessage message);

        void copy(Protocol.TalkMessage message);
    }
}
