/*
 * Drives a single upvote button for an answer. The button shows a count and a selected look, and
 * its tag holds the state. A tap flips the tag and calls onEvent, which updates mUpvoteCount and
 * the label and restyles the button and its container. It then reports the new count to the
 * optional Callback and posts or deletes the upvote on the server. A failed post calls onEvent
 * again in silent mode to undo the change on screen.
 */
package com.welranex.nques.common.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.ColorUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.widget.R;

import java.util.HashMap;

public class BottomActionBar2 {

    public static final int CALLBACK_CODE_FOLLOW_STATE_CHANGE = 0;
    public static final int CALLBACK_CODE_UPVOTE_STATE_CHANGE = 1;
    /**
     * Resolved once, when the class loads, from the theme color resource.
     */
    private static final int SELECTED_COLOR = ColorUtils.getColor(R.color.ui_component_welranex_theme_color);
    private static final int UN_SELECTED_COLOR = 0xFF002C47;

    public static boolean SELECTED_STATE = true;
    public static boolean UN_SELECTED_STATE = false;

    private View mView;
    private SparseArray<TextView> mTexts = new SparseArray<>();
    private Callback mCallback;

    private HttpModel httpModel;
    private String mAssociateId;
    /**
     * The count last shown; it is the base for the next tap and for the rollback when a post
     * fails.
     */
    private int mUpvoteCount;
    private boolean mUpvoteState;

    public void setAssociateId(String associateId) {
        mAssociateId = associateId;
    }

    public BottomActionBar2(View view) {
        mView = view;
        httpModel = new HttpModel();
        mUpvoteCount = 0;
        mUpvoteState = false;
        init();
    }

    /**
     * Registers the upvote button, hooks its parent for taps and applies the starting style, which
     * sets the tag to false.
     */
    private void init() {

        final TextView tvUpvoteState = mView.findViewById(com.welranex.nques.common.R.id.tv_action_upvote);
        mTexts.put(Constants.ACTION_UPVOTE_TYPE, tvUpvoteState);
        initListener(tvUpvoteState, Constants.ACTION_UPVOTE_TYPE);
        setTextStyle(tvUpvoteState, mUpvoteState);
    }

    /**
     * The listener goes on the button's parent, so the whole container reacts to taps.
     */
    private void initListener(TextView view, int type) {
        ((View) view.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(type);
            }
        });
    }

    public void onEvent(int type) {
        TextView textView = mTexts.get(type);
        // A tap passes the current count. For example, count 7 while unselected becomes selected,
        // and addCount makes it 8.
        onEvent(type, !(boolean) textView.getTag(), mUpvoteCount, false);
    }

    public void onEvent(int type, boolean selected, int count, boolean silent) {
        // The passed count becomes the base before any change, so a caller can set the starting
        // count through onEvent.
        mUpvoteCount = count;
        TextView view = mTexts.get(type);
        // With a negative count the display is left alone, but the callback and the server call
        // still run.
        if (view != null && count >= 0) {
            if (silent) {
                // Silent mode adds one to count minus one, so the label shows count itself; for
                // example, 7 shows 7. It returns before the callback and the server call.
                addCount(view, count - 1);
                setTextStyle(view, selected);
                return;
            }
            if (selected) {
                addCount(view, count);
            } else {
                // Lowers the count by one, for example from 8 to 7; the result never goes below 0.
                decreaseCount(view, count);
            }
            setTextStyle(view, selected);

        }
        if (type == Constants.ACTION_UPVOTE_TYPE) {
            if (mCallback != null) {
                // The callback receives the updated count as an Integer, not the selected state.
                mCallback.call(CALLBACK_CODE_UPVOTE_STATE_CHANGE, mUpvoteCount);
            }
        }
        if (selected) {
            postAction(mAssociateId, type);
        } else {
            deleteAction(mAssociateId, type);
        }
    }

    /**
     * 设置Text的样式
     *
     * @param textView        文本
     * @param selectedTextTag 是否被标记
     */
    private void setTextStyle(TextView textView, boolean selectedTextTag) {
        textView.setTag(selectedTextTag);
        if (selectedTextTag == SELECTED_STATE) {
            textView.setTextColor(SELECTED_COLOR);
            textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(SELECTED_COLOR));
            View container = (View)textView.getParent();
            container.setBackgroundResource(com.welranex.nques.common.R.drawable.ui_component_common_white_999_corner_bg);

            // Keeps the selected color's RGB and sets alpha to 0x20, giving a faint tint of it for
            // the container background.
            container.setBackgroundTintList(ColorStateList.valueOf((SELECTED_COLOR & 0x00FFFFFF) | 0x20000000));

        } else {

            textView.setTextColor(UN_SELECTED_COLOR);
            textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(UN_SELECTED_COLOR));
            View container = (View)textView.getParent();
            container.setBackgroundResource(com.welranex.nques.common.R.drawable.ui_component_common_999_corner_border_bg);
            container.setBackgroundTintList(ColorStateList.valueOf(container.getContext().getColor(com.welranex.nques.common.R.color.ui_component_welranex_divided_line_color)));
            // Deselecting replaces the count set just before by decreaseCount with the plain
            // label.
            textView.setText(mView.getContext().getString(com.welranex.nques.common.R.string.good_answer));
        }
    }

    private void addCount(TextView upvoteTextView, int count) {
        // Pre-increments the passed count, so the value shown is one more than the argument.
        mUpvoteCount = ++count;
        upvoteTextView.setText(StringUtils.formatNumber(mUpvoteCount));
    }

    private void decreaseCount(TextView upvoteTextView, int count) {
        mUpvoteCount = --count;
        // The count is clamped so it never goes below zero.
        if (mUpvoteCount < 0) mUpvoteCount = 0;
        upvoteTextView.setText(StringUtils.formatNumber(mUpvoteCount));
    }



    private void postAction(String associateId, int type) {
        httpModel.post_action(new HashMap<String, Object>() {{
            put("associateId", associateId);
            put("type", type);
            // An answer here, unlike the question in BottomActionBar.
            put("associateType", Constants.ASSOCIATE_ANSWER_TYPE);
        }}, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void aVoid) {}
            @Override
            public void onError(Throwable e) {
                // A failed upvote is taken back on screen: the count before it, unselected.
                onEvent(type, false, mUpvoteCount - 1, true);
            }

        });





    }

    /**
     * A failed delete is ignored, so unlike a failed post it is not undone on screen.
     */
    private void deleteAction(String associateId, int type) {
        httpModel.delete_action(associateId, type, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void aVoid) {
            }
            @Override
            public void onError(Throwable e) {
            }
        });

    }


    /**
     * Destroys the HttpModel that the post and delete requests use.
     */
    public void release() {
        httpModel.destroy();
    }

    public void setOnCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * code is CALLBACK_CODE_UPVOTE_STATE_CHANGE here, and value is the new count.
     */
    public interface Callback {
        void call(int code, Object value);
    }
}
