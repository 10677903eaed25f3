/*
 * A full-width popup at the bottom of the screen offers document, media file and cancel, and any
 * of them dismisses it. The document and media options also call the registered listener, which
 * the agenda editor uses to open the matching file picker. While the popup is open, the background
 * is dimmed in one of two ways. If the context is a BaseSSDialogActivity, its bg view is shown. If
 * the context is any other Activity, the window alpha is lowered. The dismiss listener undoes
 * whichever was applied.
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

import com.welranex.nques.common.R;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;

public class ChooseFilePopupWindow extends PopupWindow {
    private Context mContext;
    private View mContentView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The popup is built from the given context, which decides how show dims the background. The
     * agenda fragment passes its requireContext().
     */
    public ChooseFilePopupWindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.common_popup_choose_file, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        mContentView.findViewById(R.id.tv_document).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.chooseDocumentFile();
                }
            }
        });

        mContentView.findViewById(R.id.tv_media_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.chooseMediaFile();
                }
            }
        });

        // Cancel only dismisses, and the dismiss listener still restores the background.
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The BaseSSDialogActivity check comes before the Activity check, so such a host gets its bg
     * view shown instead of the alpha change. A context that is not an Activity gets no dimming.
     * The dismiss listener is replaced on every call.
     */
    public void show(View parendView) {
        showAtLocation(parendView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof BaseSSDialogActivity) {
            ((BaseSSDialogActivity) mContext).findView(R.id.bg).setVisibility(View.VISIBLE);
        } else if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.45f;
            window.setAttributes(layoutParams);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This mirrors the branch taken in show. It hides the bg view again or sets the
                // window alpha back to 1.
                if (mContext instanceof BaseSSDialogActivity) {
                    ((BaseSSDialogActivity) mContext).findView(R.id.bg).setVisibility(View.GONE);
                } else if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1f;
                    window.setAttributes(layoutParams);
                }
            }
        });
    }

    /**
     * The listener is optional. If none is set, the document and media options only close the
     * popup.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void chooseDocumentFile();
        void chooseMediaFile();
    }
}
