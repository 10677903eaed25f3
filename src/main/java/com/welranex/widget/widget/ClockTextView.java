/*
 * Shows the current time as hours and minutes, refreshed on every tick of the shared AppTimer. The
 * tick only posts a task, and the UI thread formats the time and sets the text. Registration with
 * the timer follows the view's visibility and window attachment, and isExistListener keeps the
 * same listener from being added twice.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.welranex.core.timer.AppTimer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockTextView extends AppCompatTextView implements AppTimer.TimerListener {

    /**
     * Uses a 24-hour clock, so 9:05 pm shows as 21:05.
     */
    private static final String TIME_FORMAT = "HH:mm";

    private AppTimer appTimer;

    public ClockTextView(@NonNull Context context) {
        this(context, null);
    }

    public ClockTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appTimer = AppTimer.getInstance();
    }

    @Override
    public void onTimer(long count) {
        post(new Runnable() {
            @Override
            public void run() {
                // A new formatter for each tick means no formatter is shared between threads; it
                // uses the default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
                ClockTextView.this.setText(sdf.format(new Date()));
            }
        });
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (!appTimer.isExistListener(this)) {
                appTimer.addListener(this);
            }
        } else {
            appTimer.removeListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Until the first tick after registration, the text stays as it was set in the layout or
        // in code.
        if (getVisibility() == VISIBLE && !appTimer.isExistListener(this)) {
            appTimer.addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        appTimer.removeListener(this);
        super.onDetachedFromWindow();
    }
}
