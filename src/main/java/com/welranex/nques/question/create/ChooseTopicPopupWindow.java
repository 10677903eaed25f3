/*
 * A full-screen popup that lets the user pick up to MAX_TOPIC topics from candidates supplied by
 * the caller. setList stores the candidates in mList, and updateTopicList copies them into
 * mTopicList, which backs the RecyclerView, leaving out any whose id matches a selected topic.
 * Tapping a row adds that topic to mSelectedTopicList, and notifyWll then rebuilds the chip row,
 * the remaining-count tip and the filtered list; a chip's delete icon takes the same path in
 * reverse. Search text is only forwarded to the OnSearchListener, and new candidates arrive
 * through setList, while OK hands the selection to the OnTopicChangeListener.
 */
package com.welranex.nques.question.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;
import com.welranex.nques.question.R;
import com.welranex.widget.layout.WrapLineLayout;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseTopicPopupWindow extends PopupWindow {
    public static final int MAX_TOPIC = 5;
    private Context mContext;
    /**
     * The full candidate list, as last given to setList; the list the user sees is derived from
     * it.
     */
    private List<TopicDto> mList = new ArrayList<>();
    /**
     * The adapter's ListCounter holds this exact list object, so it is always cleared and refilled
     * in place and never reassigned.
     */
    private List<TopicDto> mTopicList = new ArrayList<>();
    /**
     * show replaces this with a copy of the caller's list, so picks made here do not change that
     * list; OK passes this internal list out instead.
     */
    private List<TopicDto> mSelectedTopicList = new ArrayList<>();
    private WrapLineLayout mWll;
    private View mContentView;
    private RecyclerViewHelper.WelranexAdapter adapter;
    private OnTopicChangeListener mOnTopicChangeListener;
    private OnSearchListener mOnSearchListener;

    public ChooseTopicPopupWindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.nq_popup_create_question_topic_option, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        // Together with setFocusable(true), this lets the search field inside the popup bring up
        // the keyboard, and the popup resizes to make room for it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        mContentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reports the current selection before dismissing, so the listener must have
                // been set before the user can press OK.
                mOnTopicChangeListener.onChange(mSelectedTopicList);
                dismiss();
            }
        });

        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without notifying anyone, so the caller keeps its previous
                // topics.
                dismiss();
            }
        });

        mWll = mContentView.findViewById(R.id.wll);
        adapter = RecyclerViewHelper.quickInitRecyclerView(mContentView.findViewById(R.id.rv_topic), LinearLayoutManager.VERTICAL, R.layout.nq_item_create_question_add_topic, new RecyclerViewHelper.ListCounter(mTopicList), 0, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(final int position, RecyclerViewHelper.WelranexViewHolder holder) {
                ((TextView) holder.findView(R.id.tv_add_topic)).setText(mTopicList.get(position).getName() + "");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit is checked before adding: with 5 topics already selected, a
                        // sixth tap only shows the toast.
                        if(mSelectedTopicList.size() >= MAX_TOPIC) {
                            ToastUtils.show(mContext.getString(R.string.add_maximum_topics, MAX_TOPIC));
                            return;
                        }

                        mTopicList.get(position).getId();
                        mSelectedTopicList.add(mTopicList.get(position));
                        // notifyWll also refilters mTopicList, so the topic just picked disappears
                        // from the list below.
                        notifyWll();
                    }
                });
            }
        });

        ((EditText) mContentView.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including when the field is cleared, and always passes the
                // whole current text.
                mOnSearchListener.search(s.toString());
            }
        });
    }

    /**
     * Rebuilds every chip from scratch on each call, which keeps the chip row, the tip text and
     * the candidate list consistent with mSelectedTopicList.
     */
    private void notifyWll() {
        mWll.removeAllViews();

        for (int i = 0; i < mSelectedTopicList.size(); i++) {
            final TopicDto topic = mSelectedTopicList.get(i);
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.nq_item_create_question_topic_selected, null, false);
            TextView tvName = itemView.findViewById(R.id.mTvName);
            ImageView ivDelete = itemView.findViewById(R.id.mIvDelete);
            tvName.setText(topic.getName() + "");
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal uses the list's object equality on the captured topic. The recursive
                    // notifyWll then also returns the topic to the candidate list.
                    mSelectedTopicList.remove(topic);
                    notifyWll();
                }
            });
            mWll.addView(itemView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ((TextView) mContentView.findViewById(R.id.textView2)).setText(mContext.getString(R.string.add_topic_max_count_tip, MAX_TOPIC - mSelectedTopicList.size()));
        updateTopicList();
        adapter.notifyDataSetChanged();
    }

    /**
     * The order matters: the selection is set first so the candidate list is filtered against it,
     * and the chips are built once the popup is showing.
     */
    public void show(View anchorView, List<TopicDto> topicList) {
        mSelectedTopicList = new ArrayList<>(topicList);
        updateTopicList();
        adapter.notifyDataSetChanged();
        this.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        notifyWll();

        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims the host activity's window to 30% opacity while the popup is open; the dismiss
            // listener below restores it to full opacity.
            lp.alpha = 0.3f;
            window.setAttributes(lp);
        }

        // Page tracking records this popup on show and, on dismiss, switches back to
        // CreateQuestionActivity.
        BuryPoint.trackEnterPage(ChooseTopicPopupWindow.class.getName());
        // The listener is set again on every show, replacing the previous one.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1.0f;
                    window.setAttributes(lp);
                }
                BuryPoint.trackEnterPage(CreateQuestionActivity.class.getName());
            }
        });
    }

    public void setOnTopicChangeListener(OnTopicChangeListener onTopicChangeListener) {
        mOnTopicChangeListener = onTopicChangeListener;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    /**
     * Makes the visible candidates equal to all candidates minus the selected ones, matched by id.
     * For example, candidates A, B, C with B selected leave A, C. Candidate ids are compared with
     * equals, so they must not be null.
     */
    private void updateTopicList() {
        mTopicList.clear();
        mTopicList.addAll(mList);

        if (mSelectedTopicList != null && mSelectedTopicList.size() > 0) {
            Iterator<TopicDto> iterator = mTopicList.iterator();
            while (iterator.hasNext()) {
                TopicDto cursor = iterator.next();

                for (TopicDto selected : mSelectedTopicList) {
                    if (cursor.getId().equals(selected.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Copies the given list into mList, so later changes to the caller's list do not reach the
     * popup until setList is called again.
     */
    public void setList(List<TopicDto> list) {
        mList.clear();
        mList.addAll(list);
        updateTopicList();
        adapter.notifyDataSetChanged();
    }

    public interface OnTopicChangeListener {
        void onChange(List<TopicDto> list);
    }

    public interface OnSearchListener {
        void search(String content);
    }
}
