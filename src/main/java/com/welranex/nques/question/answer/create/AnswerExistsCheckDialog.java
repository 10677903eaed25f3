/*
 * Bottom-anchored, non-cancelable dialog offering a close button and save-draft and
 * continue-posting actions. The constructor inflates the layout, styles the window and wires all
 * three buttons to onClick. onClick first dismisses the dialog and then, if a CallbackListener was
 * set, calls saveDraft or continuePost. The close button only dismisses.
 */
package com.welranex.nques.question.answer.create;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welranex.nques.question.R;

/**
 * 提示dialog：保存草稿或继续发布
 */
public class AnswerExistsCheckDialog extends Dialog implements View.OnClickListener {

    public AnswerExistsCheckDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.nq_layout_answer_exists_check_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and content height, pinned to the bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM ;
        window.setAttributes(params);
        // A transparent, unpadded decor view lets the layout's own background reach the screen
        // edges instead of the default dialog frame.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Back presses and outside taps are both ignored, so the dialog closes only through its
        // three buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
    }


    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_save_draft).setOnClickListener(this);
        findViewById(R.id.btn_continue_post).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_close == v.getId()) {
            AnswerExistsCheckDialog.this.dismiss();
        } else if (R.id.btn_save_draft == v.getId()) {
            AnswerExistsCheckDialog.this.dismiss();
            // The listener is optional, and without one both action buttons just dismiss the
            // dialog.
            if (null != callbackListener) {
                callbackListener.saveDraft();
            }
        } else if (R.id.btn_continue_post == v.getId()) {
            AnswerExistsCheckDialog.this.dismiss();
            if (null != callbackListener) {
                callbackListener.continuePost();
            }
        }
    }

    //事件回调监听
    private CallbackListener callbackListener;
    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }
    public interface CallbackListener {
        void saveDraft();
        void continuePost();
    }

}
