/*
 * Shows the current network type as text, refreshed on each tick of the shared AppTimer, and stays
 * transparent while no type is available. Each tick posts a task that reads the type through
 * NetworkUtils on the UI thread, then sets both text and alpha. Timer registration follows
 * visibility and window attachment, and isExistListener guards against duplicates.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.welranex.core.ProxyApplication;
import com.welranex.core.timer.AppTimer;
import com.welranex.core.utils.NetworkUtils;

public class NettypeTextView extends AppCompatTextView implements AppTimer.TimerListener {

    private static final String TIME_FORMAT = "HH:mm";

    private AppTimer appTimer;

    public NettypeTextView(@NonNull Context context) {
        this(context, null);
    }

    public NettypeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NettypeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appTimer = AppTimer.getInstance();
        // Starts transparent through alpha, so it keeps its layout space but shows nothing before
        // the first tick.
        setAlpha(0);
    }

    @Override
    public void onTimer(long count) {
        post(new Runnable() {
            @Override
            public void run() {
                String nettype = NetworkUtils.networkType(ProxyApplication.get());
                // Null, empty, "NULL" and "null" all count as no network: the text is cleared and
                // the view is hidden.
                if (nettype == null || nettype.length() <= 0 || nettype.equals("NULL") || nettype.equals("null")) {
                    NettypeTextView.this.setText("");
                    setAlpha(0);
                    return;
                }
                NettypeTextView.this.setText(NetworkUtils.networkType(ProxyApplication.get()));
                setAlpha(1);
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
        // A hidden view is registered later, by onVisibilityChanged, when it becomes visible.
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
