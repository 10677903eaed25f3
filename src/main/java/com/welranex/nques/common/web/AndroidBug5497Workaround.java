/*
 * Resizes a WebView to the visible part of the window whenever the activity's content layout
 * changes. The constructor hooks a global layout listener on the first child of the content frame.
 * Each callback compares the bottom of the visible frame with the last value seen and, if it
 * changed, sets the WebView height.
 */
package com.welranex.nques.common.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时调整WebView高度，避免遮挡输入框
 */
public class AndroidBug5497Workaround {


    /**
     * The created instance is kept alive only by the layout listener it registers.
     */
    public static void assistActivity (Activity activity, WebView webView) {
        new AndroidBug5497Workaround(activity, webView);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private WebView webView;

    private AndroidBug5497Workaround (Activity activity, WebView webView) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The activity's content view must already be set, or this child is null.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout () {
                possiblyResizeChildOfContent();
            }
        });
        this.webView = webView;
    }

    private void possiblyResizeChildOfContent () {
        // usableHeightPrevious starts at 0, so the first layout pass always applies a height.
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the child's height counts as the keyboard. Example:
            // child 2000 px, visible bottom 1200: the difference 800 exceeds 500, so the WebView
            // gets 1200. With a bottom of 1900, the difference 100 is ignored and the height stays
            // 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                usableHeightSansKeyboard = usableHeightSansKeyboard - heightDifference;
            }
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, usableHeightSansKeyboard);
            } else {
                layoutParams.height = usableHeightSansKeyboard;
            }
            webView.setLayoutParams(layoutParams);
            webView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight () {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Returns the bottom edge of the visible frame, not its height, so everything above that
        // edge counts as usable.
        return (r.bottom);
    }
}
