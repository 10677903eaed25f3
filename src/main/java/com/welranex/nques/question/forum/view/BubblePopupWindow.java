/*
 * Shows a caller's view in a popup above an anchor view, inside a BubbleRelativeLayout that paints
 * the pointed background. setBubbleView builds the content and must run before any show call,
 * since those read bubbleView. Each show call measures the bubble, sets its leg side and offset,
 * then positions the window in screen coordinates so its bottom meets the anchor's top.
 * showLinkWindow centers the bubble over the anchor and keeps it on screen, moving the leg to keep
 * pointing at the anchor's center.
 */
package com.welranex.nques.question.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welranex.core.utils.ViewUtils;

public class BubblePopupWindow extends PopupWindow {

    private Context context;
    private BubbleRelativeLayout bubbleView;

    public BubblePopupWindow(Context context) {
        this.context = context;
        // The window spans the full width until setParam changes it.
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The popup takes focus, and with clipping disabled the window may extend past the screen
        // edges.
        setFocusable(true);

        setOutsideTouchable(false);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBubbleView(View view) {
        bubbleView = new BubbleRelativeLayout(context);
        bubbleView.setBackgroundColor(Color.TRANSPARENT);
        bubbleView.addView(view, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 5 dp bottom padding of this wrapper is counted by getMeasureHeight, which measures
        // the content view, but not by getMeasuredWidth, which measures only the bubble.
        FrameLayout container = new FrameLayout(context);
        container.addView(bubbleView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int padding = ViewUtils.dp2px(context, 5f);
        container.setPadding(0,0,0,padding);
        setContentView(container);
    }

    /**
     * 设置宽高
     */
    public void setParam(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void show(View view) {
        // Places the bubble above the view, with its leg on the bottom edge 12.5 dp from the
        // bubble's left side.
        show(view, Gravity.TOP, ViewUtils.dp2px(context,12.5f));
    }

    public void showLinkWindow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example with a 1080 px screen and a 400 px bubble: a view at x 900 with width 100 has
        // its center at 950, so showX is 750, and 750 + 400 exceeds 1080; the window goes to 680
        // and the leg to 950 - 680 = 270. A view at x 20 gives showX -130, so the window goes to 0
        // and the leg to the center, 70.
        int padingLeftRight = getMeasuredWidth() / 2;
        int showX = location[0] + view.getWidth() / 2 - padingLeftRight;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (showX < 0) {
            bubbleView.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, location[0] + view.getWidth() / 2);
            showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] - getMeasureHeight());
        } else if (showX + getMeasuredWidth() > screenWidth) {
            // Pinned to the right edge of the screen, with the leg at the view's center.
            int rightX = screenWidth - getMeasuredWidth();
            bubbleView.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, location[0] + view.getWidth() / 2 - rightX);
            showAtLocation(view, Gravity.NO_GRAVITY, rightX, location[1] - getMeasureHeight());
        } else {
            bubbleView.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, padingLeftRight);
            showAtLocation(view, Gravity.NO_GRAVITY, showX, location[1] - getMeasureHeight());
        }
    }

    private void show(View view, int direction, float center) {
        BubbleRelativeLayout.BubbleLegOrientation orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
        // Calling this while the popup is showing dismisses it instead, so repeated calls
        // alternate between showing and hiding.
        if (!isShowing()) {
            // The leg goes on the side facing the anchor, opposite to where the popup goes: a
            // popup above the view gets a leg on its bottom edge.
            switch (direction) {
                case Gravity.LEFT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;
                case Gravity.RIGHT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.BOTTOM:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;
                case Gravity.TOP:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;
            }
            bubbleView.setBubbleParams(orientation, center);
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            switch (direction) {
                case Gravity.LEFT:
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0] - getMeasuredWidth(),
                            location[1] - view.getHeight() / 2);
                    break;
                case Gravity.RIGHT:
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(),
                            location[1] - view.getHeight() / 2);
                    break;
                case Gravity.BOTTOM:
                    showAsDropDown(view);
                    break;
                case Gravity.TOP:
                    showAtLocation(view, Gravity.NO_GRAVITY, location[0],
                            location[1] - getMeasureHeight());
                    break;
            }
        } else {
            dismiss();
        }
    }

    public int getMeasureHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so this is the content's natural size,
        // recomputed on every call.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    public int getMeasuredWidth() {
        bubbleView.measure(0, 0);
        return bubbleView.getMeasuredWidth();
    }
}
