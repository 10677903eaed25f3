/*
 * Drives a bar of action buttons for a question. Each button's parent view takes the tap, and the
 * button's tag holds its selected state. A tap goes through onEvent, which may restyle the button
 * and then shares, opens a screen or reports to the Callback. It always ends by posting or
 * deleting the action for mAssociateId on the server. setAssociateId and setTitle supply what the
 * screens and requests use, and release destroys the HttpModel.
 */
package com.welranex.nques.common.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.detail.QuestionActivity;

import java.util.HashMap;

public class BottomActionBar {

    public static final int ANSWER_TYPE = 4;
    public static final int ASK_TYPE = 6;
    public static final int INVITE_TYPE = 5;

    public static final int CALLBACK_CODE_FOLLOW_STATE_CHANGE = 0;
    public static final int CALLBACK_CODE_UPVOTE_STATE_CHANGE = 1;
    public static final int CALLBACK_CODE_ASK_STATE_CHANGE = 2;

    /**
     * ARGB colors for the text and icon tint in each state.
     */
    public static final int SELECTED_COLOR = 0xFFB9C7D0;
    public static final int UN_SELECTED_COLOR = 0xFF002C47;

    public static boolean SELECTED_STATE = true;
    public static boolean UN_SELECTED_STATE = false;

    private View mView;
    /**
     * Buttons keyed by action type; only invite, answer and ask are registered in init.
     */
    private SparseArray<TextView> mTexts = new SparseArray<>();
    private Callback mCallback;

    private HttpModel httpModel;
    private String mTitle;
    private String mAssociateId;

    public void setAssociateId(String associateId) {
        mAssociateId = associateId;
    }

    public BottomActionBar(View view) {
        mView = view;
        httpModel = new HttpModel();
        init();
    }

    /**
     * Registers each button under its action type, hooks its parent for taps, and starts it
     * unselected, which sets its tag to false.
     */
    private void init() {

        TextView tvInvite = mView.findViewById(R.id.tv_action_invite);
        final int inviteType = getActionTypeById(tvInvite.getId());
        mTexts.put(inviteType, tvInvite);
        initListener(tvInvite, inviteType);
        setTextStyle(tvInvite, UN_SELECTED_STATE);
        TextView tvAnswer = mView.findViewById(R.id.tv_action_answer);
        final int answerType = getActionTypeById(tvAnswer.getId());
        mTexts.put(answerType, tvAnswer);
        initListener(tvAnswer, answerType);
        setTextStyle(tvAnswer, UN_SELECTED_STATE);
        TextView tvAsk = mView.findViewById(R.id.tv_action_ask);
        final int askType = getActionTypeById(tvAsk.getId());
        mTexts.put(askType, tvAsk);
        initListener(tvAsk, askType);
        setTextStyle(tvAsk, UN_SELECTED_STATE);
    }

    /**
     * The listener goes on the button's parent, so the whole container reacts to taps.
     */
    private void initListener(View view, int type) {
        ViewUtils.setCustomClickListener(((View) view.getParent()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(type);
            }
        });
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void onEvent(int type) {
        // Share ignores the tag and always counts as selected. Other types flip their button's
        // tag. Invite, answer and ask are never restyled by onEvent, so their tag stays false and
        // a tap on them passes selected as true.
        TextView textView = mTexts.get(type);
        if (type == Constants.ACTION_SHARE_TYPE) {
            onEvent(type, true, false);
        } else {
            onEvent(type, !(boolean) textView.getTag(), false);
        }
    }

    /**
     * In silent mode it only restyles the button and returns before any share, navigation,
     * callback or server call. Invite, answer and ask keep their look in every mode.
     */
    public void onEvent(int type, boolean selected, boolean silent) {
        TextView view = mTexts.get(type);
        if (view != null) {
            if (type != INVITE_TYPE && type != ANSWER_TYPE && type != ASK_TYPE) {
                setTextStyle(view, selected);
            }
        }
        /**
         * 不需要处理
         */
        if (silent) return;
        /**
         * 分享
         */
        if (type == Constants.ACTION_SHARE_TYPE) {
            Utils.share(mView.getContext(), Constants.M_WEB_SERVER_URL);
        } else if (type == Constants.ACTION_FOLLOW_TYPE) {
            // mCallback is not null-checked, so the follow, upvote and ask types need setOnCallback first.
            mCallback.call(CALLBACK_CODE_FOLLOW_STATE_CHANGE, selected);
        } else if (type == ANSWER_TYPE) {
            // The answer screen opens with the request code of QuestionActivity and the question's
            // id and title, as set beforehand.
            Router.QuestionRouter.goCreateAnswer((Activity) mView.getContext(), QuestionActivity.REQUEST_CODE_CREATE_ANSWER, mAssociateId, mTitle);
        } else if (type == INVITE_TYPE) {
            Router.QuestionRouter.goInvite((Activity) mView.getContext(), mAssociateId);
        } else if (type == Constants.ACTION_UPVOTE_TYPE) {
            mCallback.call(CALLBACK_CODE_UPVOTE_STATE_CHANGE, selected);
        } else if (type == ASK_TYPE) {
            mCallback.call(CALLBACK_CODE_ASK_STATE_CHANGE, selected);
        }
        // Every event that is not silent, including share and navigation, ends with a server call:
        // a post when selected, otherwise a delete.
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
        // The tag stores the state as a Boolean, and onEvent(int) flips it.
        textView.setTag(selectedTextTag);
        if (selectedTextTag == SELECTED_STATE) {
            setIconColor(textView, SELECTED_COLOR);
        } else {
            setIconColor(textView, UN_SELECTED_COLOR);
        }
    }

    /**
     * 更改Icon颜色
     */
    private void setIconColor(TextView textView, int color) {
        textView.setTextColor(color);
        // SRC_IN tinting draws the compound icons in the same color as the text.
        textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
        textView.setCompoundDrawableTintList(ColorStateList.valueOf(color));
    }

    /**
     * Maps the three button ids to action types; any other id gives -1.
     */
    private int getActionTypeById(int resId) {
        if (resId == R.id.tv_action_ask) {
            return ASK_TYPE;
        } else if (resId == R.id.tv_action_answer) {
            return ANSWER_TYPE;
        } else if (resId == R.id.tv_action_invite) {
            return INVITE_TYPE;
        }
        return -1;
    }

    private void postAction(String associateId, int type) {
        // Builds the request body as an anonymous HashMap subclass. Results are ignored, so a
        // failed post leaves the button as it is.
        httpModel.post_action(new HashMap<String, Object>() {{

            put("associateId", associateId);
            put("type", type);
            // A question here; BottomActionBar2 sends an answer.
            put("associateType", Constants.ASSOCIATE_QUESTION_TYPE);

        }},new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void aVoid) {
            }

            @Override
            public void onError(Throwable e) {
            }

        } );


    }

    private void deleteAction(String associateId, int type) {
        // Deletes by id and type; a failure is ignored and changes nothing on screen.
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
     * Destroys the HttpModel; requests are made through it after construction, so call this when
     * the bar is done.
     */
    public void release() {
        httpModel.destroy();
    }

    public void setOnCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * code is one of the CALLBACK_CODE values, and value is the new selected state as a Boolean.
     */
    public interface Callback {
        void call(int code, Object value);
    }


}
