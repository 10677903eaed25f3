/*
 * Collects options through a fluent Builder and shows a CreateRealDialog that offers three create
 * actions. build() only keeps the builder reference; the real dialog is created lazily on the
 * first show() from the builder's context, listener and cancel flags, and later calls reuse it.
 * hide() cancels that dialog if it exists and does nothing before the first show().
 */
package com.welranex.widget.dialog;

import android.content.Context;
import android.view.View;

public class CreateNqDialog {

    private Builder builder;
    private CreateRealDialog mRealDialog;
    private View mContentView;

    CreateNqDialog(Builder builder) {
        this.builder = builder;
    }

    /**
     * Receives the choice made in CreateRealDialog; each method is called after the dialog has
     * dismissed itself.
     */
    public interface OnCreateProjectListener {
        void forum();
        void ques();
        void webinar();
    }

    public void show() {
        // Builder values are read only here, so changing the builder after the first show() does
        // not affect the dialog already created.
        if (mRealDialog == null) {
            // builder.context must be an Activity, because CreateRealDialog casts it.
            mRealDialog = new CreateRealDialog(builder.context);
            mRealDialog.setListener(builder.onCreateProjectListener);
            mRealDialog.setCancelable(builder.cancelable);
            mRealDialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }
        mRealDialog.show();
    }

    public void hide() {
        if (null != mRealDialog) {
            mRealDialog.cancel();
        }
    }


    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private OnCreateProjectListener onCreateProjectListener;

        /**
         * Defaults: empty title and message, and the dialog closes on back press and on a touch
         * outside.
         */
        public Builder(Context context) {
            this.context = context;
            this.title = "";
            this.message = "";
            this.cancelable = true;
            this.canceledOnTouchOutside = true;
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

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public OnCreateProjectListener getOnCreateProjectListener() {
            return onCreateProjectListener;
        }

        public Builder setOnCreateProjectListener(OnCreateProjectListener onCreateProjectListener) {
            this.onCreateProjectListener = onCreateProjectListener;
            return this;
        }

        public CreateNqDialog build() {
            return new CreateNqDialog(this);
        }
    }
}
