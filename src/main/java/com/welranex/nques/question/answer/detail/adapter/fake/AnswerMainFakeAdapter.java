/*
 * Supplies the single top row of an answer detail list: an upvote button plus a container that
 * hosts a WebView owned by the caller. The answer comes in through setData, and bindView does
 * nothing until it is set. A tap on upvote reports the answer's current upvoted state to the
 * OnEventListener. The caller then passes the new state to setUpvoteButtonState, which updates the
 * stored answer's flag and count, and the button tint follows on the next bind.
 */
package com.welranex.nques.question.answer.detail.adapter.fake;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答实体内容
 */
public class AnswerMainFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> implements View.OnClickListener {

    /**
     * getCount always returns this, so the section is exactly one row.
     */
    private static final int TOP_ITEM_COUNT = 1;

    private AnswerDto mAnswer;
    private Context mContext;
    private WebView mWebView;
    private List<Integer> mAttachmentList = new ArrayList<>();

    private OnEventListener mOnEventListener;

    public interface OnEventListener {
        void upvote(boolean isUpvoted);
    }

    public AnswerMainFakeAdapter(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_answer_top, parent, false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int realPosition) {

        // Without an answer the row keeps whatever the layout shows, and neither the listener nor
        // the WebView is attached.
        if (mAnswer == null) return;

        TextView tvUpvote = holder.findView(R.id.tv_upvote);
        tvUpvote.setOnClickListener(this);
        setButtonTextStyle(tvUpvote, mAnswer.isUpvoted());

        ViewGroup webContainer = holder.findView(R.id.web_container);

        // The WebView is moved in only when the container is empty, so rebinding the same holder
        // does not add it twice. A view can have only one parent, so it is first detached from any
        // earlier container, for example the one in a previously bound holder.
        if (webContainer.getChildCount() == 0) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.removeView(mWebView);
            }
            webContainer.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * SRC_IN tints the compound drawables with a single color, so the icon takes one fixed color
     * when upvoted and another otherwise.
     */
    private void setButtonTextStyle(TextView textView, boolean isUpvoted) {

        if (isUpvoted) {
            textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(0xFFB9C7D0));
        } else {
            textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(0xFF002C47));
        }

    }

    /**
     * Adjusts the local copy of the answer without a network call. For example, a count of 5
     * becomes 6 on upvote and returns to 5 on cancel, while a count of 0 stays at 0 on cancel, so
     * it never goes negative.
     */
    public void setUpvoteButtonState(boolean isUpvoted) {

        if (mAnswer != null) {
            mAnswer.setUpvoted(isUpvoted);
            int upvoteCount = mAnswer.getUpvoteCount();
            if (isUpvoted) {
                ++upvoteCount;
            } else {
                if (upvoteCount > 0) {
                    --upvoteCount;
                }
            }
            mAnswer.setUpvoteCount(upvoteCount);
        }

    }

    public void setData(AnswerDto answer) {
        mAnswer = answer;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    @Override
    public int getCount() {
        return TOP_ITEM_COUNT;
    }

    /**
     * The state sent is the one before the tap, so the listener can tell whether to add or remove
     * the upvote.
     */
    @Override
    public void onClick(View v) {
        if (mOnEventListener == null) return;
        if (v.getId() == R.id.tv_upvote) {
            mOnEventListener.upvote(mAnswer.isUpvoted());
        }
    }
}
