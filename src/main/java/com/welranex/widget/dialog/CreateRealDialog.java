/*
 * Shows a full-screen dialog with a close control and three create options, drawn over a blurred
 * capture of the activity behind it. The constructor inflates the layout, stretches the window and
 * wires each option to onClick. onClick dismisses the dialog before reporting the choice to the
 * listener set by setListener. show() blurs the background only after the window is shown.
 */
package com.welranex.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welranex.widget.R;

import java.lang.ref.WeakReference;

import jp.wasabeef.blurry.Blurry;

public class CreateRealDialog extends Dialog implements View.OnClickListener {
    private CreateNqDialog.OnCreateProjectListener listener;
    /**
     * Held weakly so the dialog does not keep the activity alive; the blur step falls back to
     * plain white once the activity is gone.
     */
    private WeakReference<Activity> activityReference;

    public CreateRealDialog(Context context) {
        super(context, R.style.create_nq_dialog);
        setContentView(R.layout.main_dialog_create_nq);
        // The cast makes an Activity context a precondition; any other Context throws
        // ClassCastException here.
        activityReference = new WeakReference<>((Activity)context);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Clearing the decor background and padding lets the layout reach the screen edges.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        initView();
    }

    private void initView() {
        this.findViewById(R.id.fl_close).setOnClickListener(this);
        this.findViewById(R.id.layout_create_question).setOnClickListener(this);
        this.findViewById(R.id.layout_create_forum).setOnClickListener(this);
        this.findViewById(R.id.layout_create_webinar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.fl_close == v.getId()) {
            dismiss();
        } else if (R.id.layout_create_question == v.getId()) {
            dismiss();
            if (listener != null) {
                listener.ques();
            }
        } else if (R.id.layout_create_forum == v.getId()) {
            dismiss();
            if (listener != null) {
                listener.forum();
            }
        } else if (R.id.layout_create_webinar == v.getId()) {
            dismiss();
            if (listener != null) {
                listener.webinar();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        showBlurBackground();
    }

    private void showBlurBackground() {
        // Any exception during capture or drawing is swallowed, so show() still completes and the
        // dialog keeps its current background.
        try {
            if (activityReference != null && activityReference.get() != null) {
                // Captures the activity's decor view downsampled by 8 and blurred with radius 10.
                // The result is overlaid with white at alpha 153 of 255, about 60 percent.
                Bitmap bitmap = Blurry.with(getContext())
                        .radius(10).sampling(8).color(Color.argb(153, 255, 255, 255))
                        .capture(activityReference.get().getWindow().getDecorView()).get();
                getWindow().getDecorView().setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
            } else {
                getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
        }
    }

    public void setListener(CreateNqDialog.OnCreateProjectListener listener) {
        this.listener = listener;
    }
}
