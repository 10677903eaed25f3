/*
 * Shows a confirm/cancel dialog for an app upgrade, configured entirely by a Builder. Builder
 * collects texts, flags, theme and a listener, and build() passes the builder itself into the
 * dialog. The dialog reads those settings only in onCreate, so setter calls made after build() but
 * before the dialog is first shown still take effect. Both buttons close the dialog through
 * hide(), which here cancels rather than hides, and then call the listener's ok() or cancel().
 */
package com.welranex.nques.appupdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranex.nques.R;

public class UpgradeDialog extends Dialog {
    /**
     * Set by the three-argument constructor, which build() uses; onCreate reads every setting from
     * here.
     */
    private Builder builder;
    private View mContentView;

    protected UpgradeDialog(Context context) {
        super(context, R.style.welranex_dialog);
    }

    protected UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpgradeDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates with the builder's context and no parent, so the layout root's own width and
        // height params are not applied; the window size set further down decides them instead.
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        mContentView = inflater.inflate(R.layout.layout_update_dialog, null);
        setContentView(mContentView);
        TextView titleTv = mContentView.findViewById(R.id.tv_dialog_title);
        TextView msgTv = mContentView.findViewById(R.id.tv_dialog_message);
        TextView msgTv2 = mContentView.findViewById(R.id.tv_dialog_message2);
        View submit = mContentView.findViewById(R.id.tv_submit);
        View cancel = mContentView.findViewById(R.id.tv_cancel);
        titleTv.setText(builder.title);
        // A title equal to "" (the Builder default) hides the title view; any other title shows
        // it.
        if (builder.title.length()==0){
            titleTv.setVisibility(View.GONE);
        }else {
            titleTv.setVisibility(View.VISIBLE);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() is overridden to cancel(), so the dialog is already closed when the
                // listener runs; the listener is never called when the dialog closes by back key
                // or outside tap.
                hide();
                if (builder.onItemsClickListener != null) {
                    builder.onItemsClickListener.ok();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (builder.onItemsClickListener != null) {
                    builder.onItemsClickListener.cancel();
                }
            }
        });
        // Stretches the window to full width, with height fitted to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // Forced update hides the cancel button and the view with id line, leaving only submit;
        // back key and outside tap still follow cancelable and canceledOnTouchOutside, which are
        // set independently.
        if (builder.forceUpdate){
            findViewById(R.id.line).setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }else {
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }
        // Null and empty messages are both hidden, while the title is checked only for length.
        if (builder.message==null || builder.message.isEmpty()){
            msgTv.setText("");
            msgTv.setVisibility(View.GONE);
        }else {
            msgTv.setText(builder.message);
            msgTv.setVisibility(View.VISIBLE);
        }
        if (builder.message2==null || builder.message2.isEmpty()){
            msgTv2.setText("");
            msgTv2.setVisibility(View.GONE);
        }else {
            msgTv2.setText(builder.message2);
            msgTv2.setVisibility(View.VISIBLE);
        }
    }

    public View getContentView(){
        return mContentView;
    }

    /**
     * Any hide() call, including those from the buttons, cancels and dismisses the dialog instead
     * of only making it invisible; cancel() also fires any OnCancelListener set on the dialog.
     */
    @Override
    public void hide() {
        cancel();
    }

    /**
     * Most setters return the builder for chaining, but setForceUpdate and setMessage2 return void
     * and must be called as separate statements.
     */
    public static class Builder {
        private String title;
        private String message, message2;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private boolean forceUpdate ;
        private OnItemsClickListener onItemsClickListener;
        private Context context;
        private int theme;

        /**
         * Defaults are empty texts, cancelable by back key and by outside tap, the welranex_dialog
         * theme, and no forced update.
         */
        public Builder(Context context) {
            this.context = context;
            this.title = "";
            this.message = "";
            this.message2 = "";
            this.cancelable = true;
            this.canceledOnTouchOutside = true;
            this.theme = R.style.welranex_dialog;
            this.forceUpdate = false;
        }

        public String getTitle() {
            return title;
        }

        public UpgradeDialog.Builder setTitle(String title) {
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

        public OnItemsClickListener getOnItemsClickListener() {
            return onItemsClickListener;
        }

        public Builder setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
            this.onItemsClickListener = onItemsClickListener;
            return this;
        }

        /**
         * Each call makes a new dialog sharing this builder, so later setter calls reach every
         * built dialog that has not yet run onCreate.
         */
        public UpgradeDialog build() {
            return new UpgradeDialog(context, theme, this);
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public void setMessage2(String msg) {
            this.message2 = msg;
        }
    }

    /**
     * Receives submit and cancel button presses, each after the dialog has been closed.
     */
    public interface OnItemsClickListener {
        void ok();

        void cancel();
    }

}
