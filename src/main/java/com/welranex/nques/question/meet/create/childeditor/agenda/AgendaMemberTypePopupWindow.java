/*
 * A full-width popup at the bottom of the screen lets the user choose between Speaker and Poster.
 * show dims the host activity's window while the popup is open and restores it on dismiss, but
 * only when the context is an Activity. Each option closes the popup first and then calls the
 * registered listener, if one is set.
 */
package com.welranex.nques.question.meet.create.childeditor.agenda;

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
import android.widget.TextView;

import com.welranex.nques.common.R;

public class AgendaMemberTypePopupWindow extends PopupWindow {
    private Context mContext;
    private View mContentView;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Being focusable and outside-touchable with a background drawable lets a touch outside the
     * popup dismiss it, which also triggers the restore in the dismiss listener.
     */
    public AgendaMemberTypePopupWindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.common_popup_agenda_member_type_selector, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        TextView tvSpeaker = mContentView.findViewById(R.id.tv_speaker);
        // These labels are set in code and replace any text given in the layout.
        tvSpeaker.setText("Speaker");
        mContentView.findViewById(R.id.tv_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional. Without one, the tap only closes the popup.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.speaker();
                }
            }
        });

        TextView tvPoster = mContentView.findViewById(R.id.tv_poster);
        tvPoster.setText("Poster");
        mContentView.findViewById(R.id.tv_poster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.poster();
                }
            }
        });
    }
    
    /**
     * The window alpha is lowered to 0.45 while the popup is shown. The dismiss listener is
     * registered again on every call, replacing the previous one, and sets the alpha back to 1.
     */
    public void show(View parendView) {
        showAtLocation(parendView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.45f;
            window.setAttributes(layoutParams);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1f;
                    window.setAttributes(layoutParams);
                }
            }
        });
    }
    
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }
    
    public interface OnItemClickListener {
        void speaker();
        void poster();
    }
}
