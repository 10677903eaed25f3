/*
 * Shows a bottom-anchored popup where the user picks how many points to give on a sectioned
 * BubbleSeekBar and then confirms with a button. The constructor inflates the layout, sets up the
 * bar from the point total and wires three listeners that share the bar, the button and
 * mTotalPoints. The seek callback turns the button on or off, the button dismisses the popup and
 * reports the chosen value through OnDonateListener, and the close icon only dismisses. show()
 * displays the popup and dims the host Activity window until it is dismissed.
 */
package com.welranex.nques.common.ui.donate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welranex.nques.common.R;
import com.welranex.nques.common.ui.donate.seekar.BubbleSeekBar;

public class PointDonatePopupWindow extends PopupWindow {

    private Context mContext;
    private View mContentView;

    /**
     * Upper bound for a valid donation: a progress of zero, or above this value, keeps the confirm
     * button disabled.
     */
    private int mTotalPoints;
    private OnDonateListener mOnDonateListener;

    private BubbleSeekBar mSeekBar;

    public PointDonatePopupWindow(Context context, int totalPoints, OnDonateListener onDonateListener) {
        this.mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.common_popup_point_donate, null, false);
        mTotalPoints = totalPoints;
        this.mOnDonateListener = onDonateListener;

        TextView textView = mContentView.findViewById(R.id.textView);
        textView.setText(mContext.getString(R.string.donate_points, Integer.toString(totalPoints)));

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup is focusable and ignores outside touches, so tapping outside it does not close
        // it.
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(mContentView);
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);

        mSeekBar = mContentView.findViewById(R.id.mSeekBar);

        // The bar's max and section count never drop below 1, so a total of 0 still gives a
        // one-section bar from 0 to 1, which disable(totalPoints == 0) then turns off.
        final int max;
        if (totalPoints < 1) {
            max = 1;
        } else {
            max = totalPoints;
        }

        // One section per point together with seekBySection makes every stop a whole number; for
        // example, a total of 5 gives stops 0, 1, 2, 3, 4 and 5.
        mSeekBar.getConfigBuilder()
                .min(0f)
                .max(max)
                .progress(0.0f)
                .sectionCount(max)
                .trackColor(0xFFEEEEEE)  //未滑动过部分
                .secondTrackColor(0xFFF05022)  //已经滑动过的部分
                .thumbColor(Color.BLACK)  //拖动球
                .showSectionText()   //显示刻度尺
                .sectionTextColor(0xFF909090)   //刻度尺颜色
                .sectionTextSize(18)    //刻度尺大小
                .showThumbText()  //显示拖动球
                .showSectionMark()
                .seekBySection()  //按刻度滑动
                .touchToSeek()   //点击定位
                .alwaysShowBubble()
                .autoAdjustSectionMark()
                .sectionTextPosition(2)
                .disable(totalPoints == 0)
                .build();

        Button button = mContentView.findViewById(R.id.button);

        // Progress starts at 0, so the button starts disabled; getProgressOnFinally applies the
        // same 1..mTotalPoints rule again after each change.
        if (mSeekBar.getProgress() == 0 || mSeekBar.getProgress() > mTotalPoints) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener registered in show() before the
                // listener receives the value.
                dismiss();
                if (mOnDonateListener != null) {
                    mOnDonateListener.donate(mSeekBar.getProgress());
                }
            }
        });

        mSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only a final value from 1 to mTotalPoints turns confirmation on; with 3 points,
                // for example, 0 disables the button and 2 enables it.
                if (progress != 0 && progress <= mTotalPoints) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }

            }
        });

        mContentView.findViewById(R.id.mIvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Anchors the popup to the bottom centre of the parent's window with no offset. When the
     * context is an Activity, its window drops to 30% alpha, and the dismiss listener set here
     * restores full opacity; any other context shows the popup without dimming.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.3f;
            window.setAttributes(lp);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1.0f;
                    window.setAttributes(lp);
                }
            }
        });
    }

    /**
     * Receives the chosen point count when confirmation is pressed; the button rule keeps this
     * between 1 and the total.
     */
    public interface OnDonateListener {
        void donate(int points);
    }
}
