/*
 * Shows a full-width popup at the bottom of the screen that offers to apply for a connection or to
 * cancel, dimming the host Activity window while it is open. Display it through show, because that
 * is what dims the window and installs the dismiss listener that restores full opacity. The apply
 * button calls the optional listener and then dismisses.
 */
package com.welranex.onlinemeeting.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welranex.onlinemeeting.R;

public class ApplyConnectPopupWindow extends PopupWindow {
    private View mContentView;
    private Context mContext;
    private ApplyConnectPopupWindow.OnItemClickListener mOnItemClickListener;

    /**
     * The layout is inflated once here; the popup's width fills the screen and its height wraps
     * the layout.
     */
    public ApplyConnectPopupWindow(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mContentView = inflater.inflate(R.layout.online_meeting_popup_apply_connect, null, false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches plus focus let the popup close when the user taps outside it; the
        // transparent background lets the layout's own background show through.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(com.welranex.nques.common.R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);
        mContentView.findViewById(R.id.tv_apply_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the popup dismisses whether or not one is set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onApplyConnect();
                }
                dismiss();
            }
        });
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View v) {
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dimming happens only when the context is an Activity; with any other context the popup
        // shows without it. The 0.45 alpha applies to the whole host window behind the popup.
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.45f;
            window.setAttributes(layoutParams);
        }

        // Set on each show, this replaces any dismiss listener a caller set earlier; every
        // dismissal, from either button or an outside tap, sets the window alpha back to 1.0.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1.0f;                          // 设置背景不透明
                    window.setAttributes(layoutParams);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onApplyConnect();
    }

}
