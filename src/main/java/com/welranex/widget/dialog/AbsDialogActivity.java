/*
 * Hosts a dialog-styled screen as a full-width window anchored to the bottom of the display,
 * leaving a strip at the top uncovered. Subclasses inherit the sizing done in onCreate, callers
 * open them through the static helpers so the page slides in, and finish plays the matching
 * slide-out.
 */
package com.welranex.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.welranex.core.context.CoreActivity;
import com.welranex.core.utils.ViewUtils;
import com.welranex.widget.R;

public abstract class AbsDialogActivity extends CoreActivity {
    private static final int PAGE_IN_ANIMATION = R.anim.dialog_activity_slide_page_in;
    private static final int PAGE_OUT_ANIMATION = R.anim.dialog_activity_slide_page_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_component_activity_abs_dialog);
        // The window is sized from the display metrics: if 80dp converts to 240px on a 1920px-tall
        // display, the window is 1680px tall, and bottom gravity leaves the top 240px uncovered.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels - ViewUtils.dp2px(this, 80);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Passing 0 as the exit animation leaves the calling screen without its own transition while
     * the new page slides in.
     */
    public static void startActivityWithAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(PAGE_IN_ANIMATION, 0);
    }

    public static void startActivityWithAnimation(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(PAGE_IN_ANIMATION, 0);
    }

    /**
     * The fragment must be attached, since the transition is applied to its host activity.
     */
    public static void startActivityWithAnimation(Fragment fragment, Intent intent) {
        fragment.startActivity(intent);
        fragment.getActivity().overridePendingTransition(PAGE_IN_ANIMATION, 0);
    }

    public static void startActivityWithAnimation(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(PAGE_IN_ANIMATION, 0);
    }

    @Override
    public void finish() {
        // The transition is set after super.finish(), so the slide-out replaces the default
        // closing animation.
        super.finish();
        overridePendingTransition(0, PAGE_OUT_ANIMATION);
    }
}
