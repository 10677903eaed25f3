/*
 * Shows the subclass layout inside a shared dialog frame that fills the window, is anchored to the
 * bottom edge and slides in when created and out when finished. The base onCreate calls
 * setContentView, which this class overrides to inflate the frame and place getLayoutId() inside
 * its content area. The frame supplies a cancel view that finishes the activity and an outside
 * area whose taps are swallowed.
 */
package com.welranex.nques.common.architecture.base;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.annotation.LayoutRes;

import com.welranex.widget.R;

public abstract class BaseSSDialogActivity extends BaseSSActivity {

    private static final int PAGE_IN_ANIMATION = R.anim.dialog_activity_slide_page_in;
    private static final int PAGE_OUT_ANIMATION = R.anim.dialog_activity_slide_page_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is sized to the display's full pixel width, and its height is set to
        // MATCH_PARENT.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // tapping outside the dialog content does nothing
        findView(R.id.view_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // finish() is overridden below, so cancelling also plays the slide-out animation.
        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layoutResID argument is ignored; the frame layout is set and getLayoutId() is
        // inflated into its content container instead.
        super.setContentView(R.layout.ui_component_activity_abs_dialog);
        LayoutInflater.from(this).inflate(getLayoutId(), findView(R.id.content), true);

        ViewGroup container = findView(R.id.parent);
        container.startAnimation(AnimationUtils.loadAnimation(this, PAGE_IN_ANIMATION));
    }

    @Override
    public void finish() {
        super.finish();
        // Must come right after finish: 0 means no enter animation for the activity underneath,
        // and the exit uses the slide-out.
        overridePendingTransition(0, PAGE_OUT_ANIMATION);
    }
}
