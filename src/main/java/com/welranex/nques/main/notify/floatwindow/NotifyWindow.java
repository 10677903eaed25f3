/*
 * Fills the banner layout with a notification's title and message and sends taps on either text to
 * the notice handler when the window's context is an Activity. onDismiss marks the message as
 * shown and reports to a single optional listener. isFinish combines that mark, detachment and the
 * message's age.
 */
package com.welranex.nques.main.notify.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welranex.nques.common.datamodel.http.dto.notify.NotifyDto;
import com.welranex.nques.main.R;
import com.welranex.nques.main.notify.AbsNoticeActivity;

public class NotifyWindow extends AbsNotifyWindow {
    private View view;
    private NotifyDto notifyDto;
    private boolean finish;

    public NotifyWindow(Context context) {
        super(context);
    }

    public NotifyWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains into this one, but it runs after the superclass constructor has
        // already called createView.
        finish = false;
    }

    @Override
    public View createView() {
        // The view field is set here while the superclass constructor runs. It is declared without
        // an initializer, so this value survives the subclass's field initialization.
        view = LayoutInflater.from(getContext()).inflate(R.layout.main_layout_notify_float_window,null);
        return view;
    }

    @Override
    public void onDismiss() {
        // Marks the message itself as shown; isFinish treats -1 as finished.
        notifyDto.setElapsedRealtime(-1);
        finish = true;
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finish = true;
    }

    /**
     * Must be called before isFinish, which reads notifyDto. The lookups rely on createView having
     * already inflated the layout.
     */
    public void setNotifyMessage(final NotifyDto notifyDto) {
        this.notifyDto = notifyDto;
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvTitle.setText(notifyDto.getTitle());
        tvMessage.setText(notifyDto.getMessage());
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof Activity) {
                    AbsNoticeActivity.onNotifyEvent((Activity) getContext(), notifyDto);
                }
            }
        });
        tvMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof Activity) {
                    AbsNoticeActivity.onNotifyEvent((Activity) getContext(), notifyDto);
                }
            }
        });
    }

    interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener listener){
        mOnDismissListener = listener;
    }

    public boolean isFinish(){
        // Age counts from when the service queued the message. Queued at 10000 ms and checked at
        // 16000 ms gives 6000 ≥ 5000 + 600 + 400, so the window counts as finished even if it is
        // still showing; time spent waiting in the queue counts too.
        return finish || notifyDto.getElapsedRealtime() == -1
                || SystemClock.elapsedRealtime()-notifyDto.getElapsedRealtime() >= REMAIN_MILLIS+ENTER_MILLIS+EXIT_MILLIS;
    }
}
