/*
 * Shows a full-width bottom popup that lets the user pick a map app. Options for map apps whose
 * package is not installed are hidden. Each option closes the popup and then calls the matching
 * method of an optional listener. While the popup is open, show dims the screen, and the dismiss
 * listener set in show undoes the dimming. hasInstallAnyMapApp checks the same three packages
 * without building a popup.
 */
package com.welranex.nques.question.forum.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;

public class ChooseMapPopupWindow extends PopupWindow {

    private Context mContext;
    private View mContentView;
    private OnItemClickListener mOnItemClickListener;

    public ChooseMapPopupWindow(Context context) {
        super();
        mContext = context;
        // Inflated with a null root, so the root's own layout params are not applied; the width
        // and height set below take their place.
        mContentView = LayoutInflater.from(context).inflate(R.layout.common_popup_choose_map, null, false);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a focusable, outside-touchable popup is dismissed by a
        // tap outside it.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        // Lets the window resize for the soft keyboard instead of being covered by it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        // Each option dismisses the popup before calling the listener, so the dimming is restored
        // first. With no listener set, a tap only closes the popup.
        mContentView.findViewById(R.id.tv_baidu_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.goBaiduMap();
                }
            }
        });
        mContentView.findViewById(R.id.tv_gaode_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.goGaoDeMap();
                }
            }
        });
        mContentView.findViewById(R.id.tv_google_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.goGoogleMap();
                }
            }
        });
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // hideParent is applied to each option whose package check fails. If none of the three
        // packages is found, only the cancel option stays visible, so callers can check
        // hasInstallAnyMapApp first.
        if (!AppUtils.isAppInstall(mContext, "com.baidu.BaiduMap")) {
            ViewUtils.hideParent(mContentView.findViewById(R.id.tv_baidu_map));
        }
        if (!AppUtils.isAppInstall(mContext, "com.autonavi.minimap")) {
            ViewUtils.hideParent(mContentView.findViewById(R.id.tv_gaode_map));
        }
        if (!AppUtils.isAppInstall(mContext, "com.google.android.apps.maps")) {
            ViewUtils.hideParent(mContentView.findViewById(R.id.tv_google_map));
        }

    }

    /**
     * Dimming depends on the context type. A BaseSSDialogActivity shows its bg overlay view, any
     * other Activity has its window alpha set to 0.45, and a non-Activity context gets no dimming.
     */
    public void show(View anchoView) {
        showAtLocation(anchoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof BaseSSDialogActivity) {
            ((BaseSSDialogActivity) mContext).findView(R.id.bg).setVisibility(View.VISIBLE);

        } else if (mContext instanceof Activity) {
            final Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.alpha = 0.45f;
            window.setAttributes(windowLayoutParams);
        }

        // The listener is set again on every show and replaces the previous one. It reverses the
        // same branch: it hides the overlay or resets alpha to 1.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof BaseSSDialogActivity) {
                    ((BaseSSDialogActivity) mContext).findView(R.id.bg).setVisibility(View.GONE);

                } else if (mContext instanceof Activity) {
                    final Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                    windowLayoutParams.alpha = 1f;
                    window.setAttributes(windowLayoutParams);
                }
            }
        });
    }


    public interface OnItemClickListener {
        void goGoogleMap();

        void goGaoDeMap();

        void goBaiduMap();
    }

    public void setOnItemClickListener(ChooseMapPopupWindow.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Returns true as soon as one of the three packages is found, checked in the same order as the
     * popup's options. It returns false only when all three checks fail.
     */
    public static boolean hasInstallAnyMapApp(Context context) {
        if (AppUtils.isAppInstall(context, "com.baidu.BaiduMap")) {
            return true;
        }
        if (AppUtils.isAppInstall(context, "com.autonavi.minimap")) {
            return true;
        }
        if (AppUtils.isAppInstall(context, "com.google.android.apps.maps")) {
            return true;
        }
        return false;
    }

}
