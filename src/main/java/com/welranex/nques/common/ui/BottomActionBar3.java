/*
 * Wires the like-style action icons in a bottom bar: each TextView child of action_layout whose id
 * maps to an action type is kept in mTextIcons, styled and given a click listener. A click flips
 * the selected state stored in the icon's tag, recolors it, adjusts its count by one, fires share
 * or the Callback, and sends a post or delete request. setAssociateId and setAssociateType should
 * be called before any click, since both values go into those requests; release destroys the HTTP
 * model.
 */
package com.welranex.nques.common.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.event.EventRefreshList;
import com.welranex.nques.common.http.HttpModel;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom icon click event action
 *
 */
public class BottomActionBar3 {
    // Callback code passed with the new upvote state
    public static final int CALLBACK_CODE_UPVOTE_STATE_CHANGE = 1;

    // Callback code passed with the new follow state
    public static final int CALLBACK_CODE_FOLLOW_STATE_CHANGE = 0;

    /**
     * Styling compares against SELECTED_STATE, and the tag set in setIconStyle holds one of these
     * two values.
     */
    public static boolean SELECTED_STATE = true;
    public static boolean UN_SELECTED_STATE = false;

    /**
     * SELECTED_COLOR tints both icon and text, while the unselected state uses separate icon and
     * text colors.
     */
    private static final int SELECTED_COLOR = 0xFFF05022;
    private static final int UN_SELECTED_COLOR = 0xFF333333;
    private static final int UN_SELECTED_TEXT_COLOR = 0xFF96ACB9;

    private View mView;
    private HttpModel httpModel;
    /**
     * Keyed by action type, not by view id, so onEvent and the request callbacks can find an icon
     * from the type alone.
     */
    private SparseArray<TextView> mTextIcons = new SparseArray<>();
    private Callback mCallback;
    /**
     * Sent with each post request and with the refresh event after a delete.
     */
    private int mAssociateType;
    private String mAssociateId;

    public BottomActionBar3(View view) {
        mView = view;
        httpModel = new HttpModel();
        init();
    }

    public interface Callback {
        void call(int code, Object data);
    }

    public void setAssociateId(String workId) {
        this.mAssociateId = workId;
    }

    public void setAssociateType(int workType) {
        this.mAssociateType = workType;
    }

    private void init() {
        // Every child of action_layout is cast to TextView, so a child of another kind throws
        // ClassCastException. Children whose id has no action type (-1) are left untouched.
        ViewGroup rootView = (ViewGroup) mView;
        ViewGroup iconsActionRootView = rootView.findViewById(R.id.action_layout);
        int childCount = iconsActionRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView iconView = (TextView) iconsActionRootView.getChildAt(i);
            final int type = getActionTypeById(iconView.getId());
            if (type != -1) {
                mTextIcons.put(type, iconView);
                initListener(iconView, type);
                // Sets the tag to false for each mapped icon, which onEvent(int) relies on when it
                // unboxes the tag.
                setIconStyle(iconView, UN_SELECTED_STATE);
            }
        }
    }

    private void initListener(TextView iconView, final int type) {
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEvent(type);
            }
        });
    }

    /**
     * Turns a click into a state change: share always goes out as selected, other types toggle the
     * Boolean kept in the view tag. The current count is parsed from the icon's text.
     */
    public void onEvent(int type) {

        TextView textView = mTextIcons.get(type);
        // share is always sent as selected
        if (type == Constants.ACTION_SHARE_TYPE) {
            onEvent(type, true, getCount(textView), false);
        } else {
            boolean nowSelectState = (boolean) textView.getTag();
            onEvent(type, !nowSelectState, getCount(textView), false);
        }

    }

    /**
     * When the icon is missing or count is negative, the style and text step is skipped, but
     * share, the callback and the request still run. With onlyUpdateText the method returns after
     * setting style and text, so no request is sent.
     */
    public void onEvent(int type, final boolean isSelected, final int count, boolean onlyUpdateText) {
        TextView textView = mTextIcons.get(type);
        if (null != textView && count >= 0) {
            if (onlyUpdateText) {
                setIconStyle(textView, isSelected);
                textView.setText(StringUtils.formatNumber(count));
                return;
            } else {
                setIconStyle(textView, isSelected);
                // Count is the pre-click value: selecting with 5 shows 6, deselecting with 5 shows
                // 4, and deselecting with 0 stays 0.
                if (isSelected) {
                    addCount(textView, count);
                } else {
                    decreaseCount(textView, count);
                }
            }
        }

        if (type == Constants.ACTION_SHARE_TYPE) {
            // share
            Utils.share(mView.getContext(), Constants.M_WEB_SERVER_URL);
        } else if (type == Constants.ACTION_FOLLOW_TYPE) {
            // follow
            if (null != mCallback) {
                mCallback.call(CALLBACK_CODE_FOLLOW_STATE_CHANGE, isSelected);
            }
        } else if (type == Constants.ACTION_UPVOTE_TYPE) {
            // like
            if (null != mCallback) {
                mCallback.call(CALLBACK_CODE_UPVOTE_STATE_CHANGE, isSelected);
            }
        }

        // mAssociateId is sent as is, so it is null if setAssociateId was never called.
        if (isSelected) {
            postAction(mAssociateId, type);
        } else {
            deleteAction(mAssociateId, type);
        }
    }

    private void setIconStyle(TextView textView, boolean isSelected) {
        textView.setTag(isSelected);

        if (isSelected == SELECTED_STATE) {
            setIconColor(textView, SELECTED_COLOR, SELECTED_COLOR);
        } else {
            setIconColor(textView, UN_SELECTED_COLOR, UN_SELECTED_TEXT_COLOR);
        }
    }

    private void setIconColor(TextView textView, int colorStateListTintIcon, int textColor) {
        textView.setTextColor(textColor);
        // SRC_IN replaces the drawable's colors with the tint while keeping its alpha shape.
        textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
        textView.setCompoundDrawableTintList(ColorStateList.valueOf(colorStateListTintIcon));
    }

    private int getActionTypeById(int id) {

        if (id == R.id.tv_action_favorite) {
            // favorite
            return Constants.ACTION_FAVORITE_TYPE;
        } else if (id == R.id.tv_action_follow) {
            // follow
            return Constants.ACTION_FOLLOW_TYPE;
        } else if (id == R.id.tv_action_share) {
            // share
            return Constants.ACTION_SHARE_TYPE;
        }
        return -1;
    }

    private int getCount(TextView textView) {
        // Parses the displayed text, so the icon text must be a plain integer or
        // NumberFormatException is thrown.
        return Integer.parseInt(textView.getText().toString());
    }

    private void addCount(TextView textView, int count) {
        textView.setText(StringUtils.formatNumber(count + 1));
    }

    private void decreaseCount(TextView textView, int count) {
        count -= 1;
        if (count < 0) {
            count = 0;
        }
        textView.setText(StringUtils.formatNumber(count));
    }

    private void postAction(String workId, int type) {
        httpModel.post_action(new HashMap<String, Object>() {{
            put("associateId", workId);
            put("type", type);
            put("associateType", mAssociateType);
        }}, new ModelProxy.Response<Void>() {

            @Override
            public void onSuccessful(Void unused) {

            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the icon is reset to unselected and its shown count drops by one,
                // e.g. 6 back to 5, undoing the optimistic update from onEvent.
                TextView textView = mTextIcons.get(type);
                if (null != textView) {
                    setIconStyle(textView, UN_SELECTED_STATE);
                    decreaseCount(textView, getCount(textView));
                }
            }
        });
    }

    private void deleteAction(String workId, final int type) {
        httpModel.delete_action(workId, type, new ModelProxy.Response<Void>() {

            @Override
            public void onSuccessful(Void unused) {
                // After a successful delete, lists listening on EventBus are told to refresh for
                // this action type and associate type.
                EventBus.getDefault().post(EventRefreshList.getActionRefreshEvent(type, mAssociateType));
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public void release() {
        httpModel.destroy();
    }

    public void setOnCallback(Callback callback) {
        this.mCallback = callback;
    }

}
