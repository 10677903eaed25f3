/*
 * Shows a title, a message, and confirm and cancel buttons configured through a Builder. build()
 * passes the builder's theme and the builder itself to the dialog. onCreate reads the builder,
 * inflates the layout, fills the texts and wires the buttons. Each button closes the dialog first
 * and then calls the matching OnItemsClickListener method. The builder is read only in onCreate,
 * which runs once per instance, so changes made to it afterwards do not reach a dialog that has
 * already been shown.
 */
package com.welranex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.widget.R;

public class WelranexDialog extends Dialog {

    private Builder builder;
    private View mContentView;

    protected WelranexDialog(Context context) {
        super(context, R.style.welranex_dialog);
    }

    protected WelranexDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public WelranexDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    /**
     * Callback for the two buttons: ok() follows the submit button and cancel() the cancel button,
     * each after the dialog has closed.
     */
    public interface OnItemsClickListener {
        void ok();
        void cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with the builder's context and kept in mContentView, so getContentView()
        // returns it once the dialog has been created and returns null before that.
        mContentView = LayoutInflater.from(builder.context).inflate(R.layout.ui_component_layout_dialog_normal, null);
        setContentView(mContentView);
        TextView dialogTitle = mContentView.findViewById(R.id.tv_dialog_title);
        TextView dialogMessage = mContentView.findViewById(R.id.tv_dialog_message);
        TextView btnSubmit = mContentView.findViewById(R.id.tv_submit);
        TextView btnCancel = mContentView.findViewById(R.id.tv_cancel);
        dialogTitle.setText(builder.title);
        // A null or empty title hides the title view; the builder's default title is empty, so the
        // title shows only when one was set.
        if (builder.title == null || builder.title.length() == 0) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setVisibility(View.VISIBLE);
        }
        dialogMessage.setText(builder.message);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (builder.onItemsClickListener != null) {
                    builder.onItemsClickListener.ok();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (builder.onItemsClickListener != null) {
                    builder.onItemsClickListener.cancel();
                }
            }
        });
        // Null button texts keep the labels from the layout; setConfirmText and setCancelText are
        // the only way to replace them.
        if (builder.confirmText != null) {
            btnSubmit.setText(builder.confirmText);
        }
        if (builder.cancelText != null) {
            btnCancel.setText(builder.cancelText);
        }
        // Stretches the window to full width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cancel flags are applied here, when the dialog is first created, rather than in the
        // constructor.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * hide() is redirected to cancel(), which dismisses the dialog instead of only hiding its
     * window, so any cancel listener also runs.
     */
    @Override
    public void hide() {
        cancel();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private int theme;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private OnItemsClickListener onItemsClickListener;

        /**
         * Defaults: empty title (so the title is hidden), closable by back press and outside
         * touch, welranex_dialog theme.
         */
        public Builder(Context context) {
            this.context = context;
            this.title = "";
            this.message = "";
            this.cancelable = true;
            this.canceledOnTouchOutside = true;
            this.theme = R.style.welranex_dialog;
        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public int getTheme() {
            return theme;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public String getConfirmText() {
            return confirmText;
        }

        /**
         * Unlike most setters here, this one returns void and cannot be chained.
         */
        public void setConfirmText(String confirmText) {
            this.confirmText = confirmText;
        }

        public String getCancelText() {
            return cancelText;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public OnItemsClickListener getOnItemsClickListener() {
            return onItemsClickListener;
        }

        public Builder setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
            this.onItemsClickListener = onItemsClickListener;
            return this;
        }

        public WelranexDialog build() {
            return new WelranexDialog(context, theme, this);
        }
    }
}
