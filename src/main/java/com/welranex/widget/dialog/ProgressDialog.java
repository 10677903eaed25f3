/*
 * Wraps a fixed-size loading dialog that is created lazily and then reused. show() builds the
 * inner AlertDialog on the first call from the stored cancel flags and shows it; hide() cancels it
 * if it exists. The two setters store their flag and also push it to the dialog once it exists, so
 * they work both before and after the first show().
 */
package com.welranex.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welranex.widget.Helper;
import com.welranex.widget.R;
import com.welranex.widget.load.AVLoadingIndicatorView;

public class ProgressDialog {

    private Context mContext;
    private InnerProgressDialog mRealDialog;
    /**
     * Both flags default to false, so by default neither back press nor an outside touch closes
     * the progress dialog.
     */
    private boolean mCancelable = false;
    private boolean mCanceledOnTouchOutside = false;

    public ProgressDialog(Context context) {
        mContext = context;
    }

    public void show() {
        if (mRealDialog == null) {
            mRealDialog = new InnerProgressDialog(mContext);
            mRealDialog.setCancelable(mCancelable);
            mRealDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        }
        mRealDialog.show();
    }

    public void hide() {
        if (null != mRealDialog) {
            mRealDialog.cancel();
        }
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mRealDialog != null) {
            mRealDialog.setCancelable(mCancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        if (mRealDialog != null) {
            mRealDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        }
    }

    /**
     * Themed AlertDialog whose content is the progress layout sized 115 by 105 dp, converted to
     * pixels by Helper.dp2px.
     */
    private static class InnerProgressDialog extends AlertDialog {

        private static final float PROGRESS_DIALOG_HEIGHT = 105f;
        private static final float PROGRESS_DIALOG_WIDTH = 115f;

        private AVLoadingIndicatorView mAviProgress;

        protected InnerProgressDialog(@NonNull Context context) {
            this(context, R.style.ProgressDialogStyle);
        }

        protected InnerProgressDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the explicit LayoutParams built next set the content
            // size instead of the layout root's own size attributes.
            View view = inflater.inflate(R.layout.ui_component_layout_dialog_progress, null, false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Helper.dp2px(context, PROGRESS_DIALOG_WIDTH), Helper.dp2px(context, PROGRESS_DIALOG_HEIGHT));
            setContentView(view, layoutParams);
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        public void cancel() {
            super.cancel();
        }
    }
}
