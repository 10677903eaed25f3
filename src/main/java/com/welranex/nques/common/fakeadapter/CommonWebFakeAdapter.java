/*
 * Hosts one shared WebView as the single item of a fake RecyclerView adapter, with a toggle text
 * below it that can clip the web part to a fixed height behind a fading mask or let it grow to
 * full height. getViewHolder builds the views and keeps them in fields, and bindView and its click
 * listener work on those fields, so getViewHolder must run before bindView. bindView sets both the
 * expand and the show-toggle flags itself on each bind. A click flips mExpand, resizes the frame,
 * swaps the text and arrow icon, and then reports the new state to the OnEventListener.
 */
package com.welranex.nques.common.fakeadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

/**
 * 占位布局
 */

public class CommonWebFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * Height in dp, converted with dp2px, used both as the frame's first height in getViewHolder
     * and as the clipped height when collapsed.
     */
    public static final int DP_WEB_PART_HEIGHT = 172;

    private int mWebViewHeight = DP_WEB_PART_HEIGHT;
    private View mExpandMaskView;
    private TextView mTextView;
    private Context mContext;
    private WebView mWebView;
    private FrameLayout mWebLayout;
    private OnEventListener mOnEventListener;
    /**
     * True lets the web frame wrap the page, false clips it to DP_WEB_PART_HEIGHT with the mask
     * shown.
     */
    private boolean mExpand;
    /**
     * Decides whether the mask and toggle text are shown at all; when false the frame is always
     * left at WRAP_CONTENT.
     */
    private boolean mNeedExpandView;
    //使能收起展开
    private final boolean mEnableExpand = false;

    /**
     * The WebView is only stored here and is not attached to any layout until getViewHolder runs.
     */
    public CommonWebFakeAdapter(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
        mExpand = false;
        mNeedExpandView = false;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(ViewUtils.dp2px(mContext, 16), 0,
                ViewUtils.dp2px(mContext, 16), ViewUtils.dp2px(mContext, 12));
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebLayout = new FrameLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(mContext, DP_WEB_PART_HEIGHT));
        contentView.addView(mWebLayout, layoutParams);

        // A view can have only one parent and addView throws if it already has one, so the WebView
        // is detached from any earlier holder first.
        if (mWebView.getParent() != null){
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
        }
        // The WebView wraps its content inside the frame, so the frame's own height is what clips
        // or shows the page.
        mWebLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mExpandMaskView = new View(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dp2px(mContext, 40));
        // A 40dp strip pinned to the bottom of the frame, fading from transparent to white over
        // the cut edge of a clipped page.
        params.gravity = Gravity.BOTTOM;
        mExpandMaskView.setBackground(ViewUtils.getRectGradientBgDrawable(mContext, Color.TRANSPARENT, Color.WHITE, GradientDrawable.Orientation.TOP_BOTTOM));
        mWebLayout.addView(mExpandMaskView, params);
        // Hidden until bindView or a click decides the state.
        mExpandMaskView.setVisibility(View.GONE);

        mTextView = new TextView(mContext);
        mTextView.setTextColor(0xFF96ACB9);
        mTextView.setTextSize(14);
        mTextView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
        // The arrow icon is tinted with the same color as the text so the two match.
        mTextView.setCompoundDrawableTintList(ColorStateList.valueOf(0xFF96ACB9));
        mTextView.setCompoundDrawablePadding(ViewUtils.dp2px(mContext, 6));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, ViewUtils.dp2px(mContext, 10), 0, 0);
        textParams.gravity = Gravity.RIGHT;
        contentView.addView(mTextView, textParams);

        return new RecyclerViewHelper.WelranexViewHolder(contentView);
    }

    @Override
    public int getCount() {
        // One item only, the web block.
        return 1;
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        // The height is changed on the existing params object of the frame; no new params are set.
        ViewGroup.LayoutParams layoutParams = mWebLayout.getLayoutParams();
        mExpand = true;//初始状态展开
        mNeedExpandView = false;//不需要展开
        // mExpand was just set to true, so at bind time only this branch runs: full height,
        // "collect" text and the up arrow.
        if (mExpand) {
            mExpandMaskView.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTextView.setText(mContext.getString(R.string.collect));
            mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.icon_v4_small_white_top_face), null);
        } else {
            mExpandMaskView.setVisibility(View.VISIBLE);
            layoutParams.height = ViewUtils.dp2px(mContext, DP_WEB_PART_HEIGHT);
            mTextView.setText(mContext.getString(R.string.expand));
            mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.icon_v4_small_white_down_face), null);
        }

        // With mNeedExpandView false, as bindView sets it, the mask and text are hidden and the
        // height is forced back to WRAP_CONTENT.
        if(mNeedExpandView){
            mExpandMaskView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mExpandMaskView.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTextView.setVisibility(View.GONE);
        }

        // Example from the bound state: mExpand true, click gives false, the frame becomes 172dp,
        // the mask shows and the text reads "expand" with the down arrow; a second click restores
        // full height.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpand = !mExpand;
                ViewGroup.LayoutParams layoutParams = mWebLayout.getLayoutParams();
                if (mExpand) {
                    mExpandMaskView.setVisibility(View.GONE);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mTextView.setText(mContext.getString(R.string.collect));
                    mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            mContext.getDrawable(R.drawable.icon_v4_small_white_top_face), null);
                } else {
                    mExpandMaskView.setVisibility(View.VISIBLE);
                    layoutParams.height = ViewUtils.dp2px(mContext, DP_WEB_PART_HEIGHT);
                    mTextView.setText(mContext.getString(R.string.expand));
                    mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            mContext.getDrawable(R.drawable.icon_v4_small_white_down_face), null);
                }

                // The listener is told the new state only after the views have been updated.
                if (mOnEventListener != null)
                    mOnEventListener.expand(mExpand);
            }
        });
    }

    /**
     * Sets the flag read by bindView; it does not touch the views.
     */
    public void needExpandView(boolean expandView){
        mNeedExpandView = expandView;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Callback given the state after each toggle, true meaning expanded.
     */
    public static interface OnEventListener {
        void expand(boolean expand);
    }
}
