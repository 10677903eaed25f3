/*
 * Drives a two-tab header (personal and org) inside a parent view: the constructor looks up two
 * tab labels, two fixed underline placeholders and one moving active underline, and routes label
 * clicks to hitTarget. Selecting a tab colours and enlarges its label, resets the previous label,
 * and moves the active underline onto the chosen tab's placeholder position. The first selection,
 * made through init or postInit, is applied instantly and does not notify the listener; later
 * switches animate over 200 ms and call OnSwitchOptionListener. getCurrentIndex throws until that
 * first selection has happened.
 */
package com.welranex.nques.user.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welranex.nques.user.R;

public class TabLayoutHelper {

    /**
     * These indices select entries in mTvTabs and mFixedUnderlines, so they must match the array
     * order built in the constructor.
     */
    public static final int PERSONAL_TAB_INDEX = 0;
    public static final int ORG_TAB_INDEX = 1;

    private Context mContext;
    private View mParent;
    private View mActiveUnderLine;
    private View[] mFixedUnderlines;
    private TextView[] mTvTabs;
    /**
     * Stays NONE until the first selection; hitTarget uses that to apply the first tab instantly
     * without calling the listener.
     */
    private int mCurrentHitIndex = NONE;

    private OnSwitchOptionListener mOnSwitchOptionListener;

    private static final int NONE = -1;
    private static final float TAB_TEXT_SCALE_VALUE = 1.2f;
    private static final float TAB_TEXT_NO_SCALE_VALUE = 1.0f;
    private static final int DEFAULT_TAB_TEXT_COLOR = R.color.user_tab_text_color;
    private static final int ACTIVE_TAB_TEXT_COLOR = R.color.user_tab_text_color_selected;

    public TabLayoutHelper(Context context, View parent) {
        mContext = context;
        mParent = parent;
        mTvTabs = new TextView[]{mParent.findViewById(R.id.tv_personal), mParent.findViewById(R.id.tv_org)};
        mFixedUnderlines = new View[]{mParent.findViewById(R.id.space_underline_fixed), mParent.findViewById(R.id.space_underline_fixed_01)};
        mActiveUnderLine = mParent.findViewById(R.id.view_underline_active);
        defaultTextTabsStyle();
        for (TextView tvTab : mTvTabs) {
            tvTab.setOnClickListener(v -> {
                if(v.getId() == R.id.tv_personal){
                    hitTarget(PERSONAL_TAB_INDEX);
                }else if(v.getId() == R.id.tv_org){
                    hitTarget(ORG_TAB_INDEX);
                }else{
                    throw new RuntimeException("TabLayoutHelper said: What are you doing?");
                }
            });
        }
    }

    /**
     * Init parent and default tab
     */
    public void init(){
        mActiveUnderLine.setVisibility(View.VISIBLE);
        hitTarget(PERSONAL_TAB_INDEX);
    }

    /**
     * Invoke after onCreate
     */
    public void postInit(){
        // Posting defers init to the parent's message queue, so the placeholders have normally
        // been laid out and their getX/getY give real positions instead of zero.
        mParent.post(this::init);
    }

    public void hitTarget(int targetTabIndex){
        // Reselecting the current tab is a no-op, so the listener fires only on an actual change.
        if(mCurrentHitIndex == targetTabIndex) return;
        // The first selection is applied without animation and without notifying the listener
        if(mCurrentHitIndex == NONE){
            hitTarget(targetTabIndex, mCurrentHitIndex, false);
        }else{
            hitTarget(targetTabIndex, mCurrentHitIndex, true);
            if(mOnSwitchOptionListener != null){
                mOnSwitchOptionListener.onSwitch(targetTabIndex);
            }
        }
        // Updated after the listener runs, so during onSwitch getCurrentIndex still returns the
        // previous tab.
        mCurrentHitIndex = targetTabIndex;
    }

    /**
     * An index outside 0..1 throws ArrayIndexOutOfBoundsException; a NONE target leaves both
     * labels unselected and hides the underline.
     */
    private void hitTarget(int targetTabIndex, int inactiveTabIndex, boolean anim){
        TextView targetTxTab = null, inactiveTxTab = null;
        View targetUnderline = null;
        if(targetTabIndex != NONE){
            targetTxTab = mTvTabs[targetTabIndex];
            targetUnderline = mFixedUnderlines[targetTabIndex];
        }
        if(inactiveTabIndex != NONE){
            inactiveTxTab = mTvTabs[inactiveTabIndex];
        }
        if(targetTxTab != null){
            targetTxTab.setTextColor(mContext.getColor(ACTIVE_TAB_TEXT_COLOR));
        }
        if(inactiveTxTab != null){
            inactiveTxTab.setTextColor(mContext.getColor(DEFAULT_TAB_TEXT_COLOR));
        }

        if(anim){
            if(targetTxTab != null){
                targetTxTab.animate().scaleX(TAB_TEXT_SCALE_VALUE).scaleY(TAB_TEXT_SCALE_VALUE).setDuration(200).start();
            }
            if(inactiveTxTab != null){
                inactiveTxTab.animate().scaleX(TAB_TEXT_NO_SCALE_VALUE).scaleY(TAB_TEXT_NO_SCALE_VALUE).setDuration(200).start();
            }
        }else{
            // Initial selection: apply the scale directly
            if(targetTxTab != null){
                targetTxTab.setScaleX(TAB_TEXT_SCALE_VALUE);
                targetTxTab.setScaleY(TAB_TEXT_SCALE_VALUE);
            }
            if(inactiveTxTab != null){
                inactiveTxTab.setScaleX(TAB_TEXT_NO_SCALE_VALUE);
                inactiveTxTab.setScaleY(TAB_TEXT_NO_SCALE_VALUE);
            }
        }

        if(targetUnderline != null){
            mActiveUnderLine.setVisibility(View.VISIBLE);
            // Slides only between adjacent tabs; with two tabs every switch qualifies, e.g. target
            // 1 from 0 gives |1 - 0| = 1, so the underline animates to the placeholder's x and y.
            if(anim && targetTabIndex != NONE && inactiveTabIndex != NONE && Math.abs(targetTabIndex - inactiveTabIndex) == 1){
                mActiveUnderLine.animate().x(targetUnderline.getX()).y(targetUnderline.getY()).setDuration(200).start();
            }else{
                mActiveUnderLine.setX(targetUnderline.getX());
                mActiveUnderLine.setY(targetUnderline.getY());
            }
        }else{
            mActiveUnderLine.setVisibility(View.INVISIBLE);
        }
    }

    private void defaultTextTabsStyle(){
        // Default tabs style
        for (TextView tvTab : mTvTabs) {
            tvTab.setTextColor(mContext.getColor(DEFAULT_TAB_TEXT_COLOR));
        }
    }

    public void setOnSwitchOptionListener(OnSwitchOptionListener onSwitchOptionListener) {
        mOnSwitchOptionListener = onSwitchOptionListener;
    }

    public interface OnSwitchOptionListener {
        void onSwitch(int targetTabIndex);
    }

    public int getCurrentIndex(){
        if(mCurrentHitIndex == NONE) throw new RuntimeException("TabLayoutHelper isn't init?");
        return mCurrentHitIndex;
    }
}
