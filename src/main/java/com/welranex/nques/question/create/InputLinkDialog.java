/*
 * Shows a bottom-anchored dialog with one link field, an add button and a close icon, configured
 * through the nested Builder, which holds the context, two cancel flags and the listener. The
 * first show() inflates the layout, stretches the window to full width at the bottom and attaches
 * the listeners once. Later calls reuse that dialog and only clear the field. Pressing add with
 * text hides the dialog and passes the text to OnItemsClickListener.ok, while the close icon hides
 * it and calls cancel.
 */
package com.welranex.nques.question.create;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.question.R;

public class InputLinkDialog {
    private Builder builder;
    /**
     * Created on the first show() and kept for the life of this object, so the setup and listeners
     * below run only once.
     */
    private Dialog mRealDialog;
    /**
     * Inflated dialog content; show() looks up the link field in it on every call to reset the
     * text.
     */
    private View mContentView;

    InputLinkDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // The two cancel flags are read from the builder only here, so changing them on the
        // Builder after the first show() has no effect, while the listener is read again at each
        // click.
        if (null == mRealDialog) {
            mRealDialog = new Dialog(builder.context);
            mContentView = LayoutInflater.from(builder.context).inflate(R.layout.nq_layout_input_link_dialog,null,false);
            mRealDialog.setContentView(mContentView);
            Window window = mRealDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            // Removing the default dialog background and padding lets the layout's own background
            // reach the window edges.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0,0,0,0);

            mRealDialog.setCancelable(builder.cancelable);
            mRealDialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

            View ivClose = mContentView.findViewById(R.id.iv_close);
            TextView viewAdd = mContentView.findViewById(R.id.tv_add);
            EditText etLink = mContentView.findViewById(R.id.et_link);

            etLink.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text made only of whitespace counts as empty, so "   " disables add; the
                    // first color is used while empty and the second once any non-blank character
                    // is present.
                    boolean isEmpty = TextUtils.isEmpty(StringUtils.safeTrim(s.toString()));
                    viewAdd.setTextColor(isEmpty?0xFFB9C7D0:0xFF002C47);
                    viewAdd.setEnabled(!isEmpty);
                }
            });
            viewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a zero-length field is rejected here, while the watcher above disables
                    // the button for any blank text.
                    if (etLink.getText().toString().length() == 0){
                        ToastUtils.show(mContentView.getContext().getString(R.string.input_link_empty));
                        return;
                    }
                    // The dialog is hidden before the listener runs; both ok arguments receive the
                    // same untrimmed field text.
                    hide();
                    if (null != builder.onItemsClickListener){
                        builder.onItemsClickListener.ok(etLink.getText().toString(), etLink.getText().toString());
                    }
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (null != builder.onItemsClickListener){
                        builder.onItemsClickListener.cancel();
                    }
                }
            });
        }
        // Runs on every show, so a reopened dialog starts with an empty field instead of the last
        // link.
        EditText etLink = mContentView.findViewById(R.id.et_link);
        etLink.setText("");
        mRealDialog.show();
    }

    public void hide(){
        // Does nothing before the first show(); cancel() is used, so any cancel listener set on
        // the Dialog also fires.
        if (null != mRealDialog) mRealDialog.cancel();
    }

    public static class Builder {

        private OnItemsClickListener onItemsClickListener;

        private Context context;

        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        /**
         * Both flags default to true, so back press and outside touches close the dialog unless
         * the caller turns them off.
         */
        public Builder(Context context) {
            this.context = context;
            this.cancelable = true;
            this.canceledOnTouchOutside = true;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public OnItemsClickListener getOnItemsClickListener() {
            return onItemsClickListener;
        }

        public Builder setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
            this.onItemsClickListener = onItemsClickListener;
            return this;
        }

        /**
         * The dialog keeps a reference to this Builder rather than copying its values.
         */
        public InputLinkDialog build() {
            return new InputLinkDialog(this);
        }

    }

    /**
     * Called only from the dialog's own controls; closing by back press or an outside touch calls
     * neither method.
     */
    public interface OnItemsClickListener {

        void ok(String text, String link);

        void cancel();

    }


}
