/*
 * A bottom-sheet popup collects a name and an optional note for a paid invitation and passes both
 * to a registered callback when confirmed. The constructor inflates and configures a focusable,
 * keyboard-aware window, and initWidget wires the close and OK buttons. It also adds a name
 * watcher that enables OK only for a non-blank name. show clears both fields, opens the popup at
 * the bottom of the anchor's window and dims the hosting Activity to 0.3 alpha. It also sets a
 * dismiss listener that restores full alpha. Confirming dismisses first and then invokes the
 * callback.
 */
package com.welranex.nques.question.invite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.question.R;

public class InviteCommissionPopupWindow extends PopupWindow implements View.OnClickListener {
    
    /**
     * Checked in show and on dismiss; the window is dimmed and restored only when this is an
     * Activity.
     */
    private Context             mContext;
    private View                mContentView;
    
    private EditText            mNameInput;
    private EditText            mInformationInput;
    private TextView            mOkBtn;
    
    /**
     * May stay null, in which case confirming only dismisses the popup.
     */
    private CommissionInviteCallback commissionInviteCallback;

    public InviteCommissionPopupWindow(Context context) {
        mContext = context;
        // Inflated without a parent, so the popup's own width and height set next decide its size.
        mContentView = LayoutInflater.from(context).inflate(R.layout.nq_popup_invite_by_commission, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // Focusable, so the two EditTexts can take keyboard input inside the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        // Asks for the soft keyboard and resizes around it, so the inputs stay visible while
        // typing.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);
        initWidget();
    }

    private void initWidget() {
        mContentView.findViewById(R.id.iv_close).setOnClickListener(this);
        mNameInput = mContentView.findViewById(R.id.et_name_input);
        mInformationInput = mContentView.findViewById(R.id.et_information_input);
        mOkBtn = mContentView.findViewById(R.id.tv_ok);
        // Starts disabled because the name field starts empty; the watcher below turns it on.
        mOkBtn.setEnabled(false);
        mOkBtn.setOnClickListener(this);
        mNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed first, so a name of only spaces counts as empty: "  " trims to "" and
                // the button stays disabled.
                boolean isEmpty = TextUtils.isEmpty(StringUtils.safeTrim(s.toString()));
                // The button colour tracks the same empty test as its enabled state.
                mOkBtn.setTextColor(isEmpty ? 0xffb9c7d0 : 0xfff05022);
                mOkBtn.setEnabled(!isEmpty);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_ok) {
            String name = mNameInput.getText().toString();
            // Checks the raw text on click as well; the name is sent as typed, untrimmed.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(ProxyApplication.get().getString(R.string.invite_answer_name_empty));
                return ;
            }
            String information = mInformationInput.getText().toString();
            // Dismissing runs the listener set in show, which restores the window alpha before the
            // callback starts its work.
            dismiss();
            if (commissionInviteCallback != null) {
                commissionInviteCallback.onOkClick(name, information);
            }
        }
    }

    public void show(View anchorView) {
        // Clearing the name fires the watcher with empty text, so each showing starts with OK
        // disabled.
        mNameInput.setText("");
        mInformationInput.setText("");
        // The anchor only supplies the window; the popup sits at the bottom centre of it with no
        // offset.
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.3f;
            window.setAttributes(layoutParams);
        }

        // A new listener is set on every show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1.0f;
                    window.setAttributes(layoutParams);
                }
            }
        });
    }

    public void setCommissionInviteCallback(CommissionInviteCallback commissionInviteCallback) {
        this.commissionInviteCallback = commissionInviteCallback;
    }

    public interface CommissionInviteCallback {
        void onOkClick(String name, String information);
    }
}
