/*
 * Shows another H5 page in a bottom popup that hosts its own web view, under a title with cancel
 * and confirm buttons. The web view is given this popup, and each button passes the user's choice
 * to the page through it. show() dims the activity window and then places the popup at the bottom
 * of the given parent.
 */
package com.welranex.nques.common.web;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welranex.nques.common.R;

/**
 * A bottom popup that shows another H5 page (the page's openPopup), with a title and optional
 * cancel and confirm buttons. Cancel tells the page and closes; confirm tells the page, which closes
 * the popup itself (closePopup) when it is done. The screen behind is dimmed while it shows.
 */
public class WelranexH5WebPopupWindow extends PopupWindow {

    private final Activity mActivity;
    private final WelranexH5Web mWeb;
    private final TextView mTvTitle;
    private final TextView mTvConfirm;
    private final TextView mTvCancel;

    public WelranexH5WebPopupWindow(Activity activity, String url) {
        super(LayoutInflater.from(activity).inflate(R.layout.common_popup_h5_web, null),
                ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().heightPixels * 3 / 5);
        mActivity = activity;
        View view = getContentView();
        mTvTitle = view.findViewById(R.id.tv_popup_title);
        mTvConfirm = view.findViewById(R.id.tv_popup_confirm);
        mTvCancel = view.findViewById(R.id.tv_popup_cancel);

        mWeb = new WelranexH5Web(activity);
        // Links the web view to this popup, so the page's calls can reach it.
        mWeb.setPopupWindow(this);
        ((ViewGroup) view.findViewById(R.id.popup_container)).addView(mWeb,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only tells the page and leaves the popup open.
                mWeb.callH5_popupConfirm();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel tells the page first, then closes the popup.
                mWeb.callH5_popupCancel();
                dismiss();
            }
        });

        // Focusable and outside-touchable with a background set, so a tap outside or the back key
        // closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWeb.loadUrl(WelranexH5Web.addVersion(url));
    }

    public WelranexH5Web getWeb() {
        return mWeb;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setConfirmText(String text, boolean show) {
        mTvConfirm.setText(text);
        mTvConfirm.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelText(String text, boolean show) {
        mTvCancel.setText(text);
        mTvCancel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void show(View parent) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        // Half alpha on the activity window dims the screen behind the popup.
        params.alpha = 0.5f;
        mActivity.getWindow().setAttributes(params);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
