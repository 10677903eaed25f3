/*
 * Draws a battery gauge whose fill width follows the device charge, refreshed on each tick of the
 * shared AppTimer. Each tick reads capacity and charging status from BatteryManager. An
 * unavailable reading makes the view fully transparent; otherwise a UI-thread task resizes the
 * fill and switches the charging mark and tint. The view registers with the timer only while
 * visible and attached, and it checks isExistListener so it is never added twice.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welranex.core.log.SLog;
import com.welranex.core.timer.AppTimer;
import com.welranex.widget.R;

public class BatteryView extends FrameLayout implements AppTimer.TimerListener {

    /**
     * Value for a capacity or status that has not been read yet.
     */
    public static final int UnKnow = -1;

    private BatteryManager batteryManager;
    private int batteryCapacity;
    private int batteryStatus;
    private AppTimer appTimer;

    private View viewBatteryCapacity;
    private ViewGroup groupBatteryCapacity;
    private View viewBatteryCharging;

    public BatteryView(@NonNull Context context) {
        this(context, null);
    }

    public BatteryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        batteryCapacity = UnKnow;
        batteryStatus = UnKnow;

        appTimer = AppTimer.getInstance();
        // Inflating with attachToRoot true adds the layout under this FrameLayout, so the child
        // lookups below find views inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.ui_component_layout_battery, this, true);
        viewBatteryCapacity = findViewById(R.id.view_battery_capacity);
        groupBatteryCapacity = findViewById(R.id.group_battery_capacity);
        viewBatteryCharging = findViewById(R.id.view_battery_charging);
    }

    @Override
    public void onTimer(long time) {
        batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY); // 电量
        batteryStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS); // 充电状态

        // 无法获得电量
        if (batteryCapacity == UnKnow || batteryCapacity < 0) {
            setAlpha(0);
            return;
        }

        // Capacity is a percentage, so a reading of 75 becomes a rate of 0.75.
        setBatteryCapacityInMainThread(batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING, batteryCapacity / 100f);
        setAlpha(1);
    }

    private void setBatteryCapacityInMainThread(boolean isCharging, float rate) {
        // Posting runs the width and tint changes on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // With a container 40 px wide and a rate of 0.75, the fill is 30 px. Before the
                // container is laid out its width is 0, so the fill stays empty until a later
                // tick.
                int realWidth = (int) (groupBatteryCapacity.getWidth() * rate);
                ViewGroup.LayoutParams layoutParams = viewBatteryCapacity.getLayoutParams();
                // A child without layout params gets new ones that fill the height.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(realWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = realWidth;
                }
                viewBatteryCapacity.setLayoutParams(layoutParams);
                if (isCharging) {
                    viewBatteryCharging.setVisibility(View.VISIBLE);
                    viewBatteryCapacity.setBackgroundTintList(ColorStateList.valueOf(0xFF2AB515));
                } else {
                    viewBatteryCharging.setVisibility(View.GONE);
                    viewBatteryCapacity.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                }
                requestLayout();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when this view itself is inflated from XML; init() also sets
        // these child fields, so views built in code have them too.
        viewBatteryCapacity = findViewById(R.id.view_battery_capacity);
        groupBatteryCapacity = findViewById(R.id.group_battery_capacity);
        viewBatteryCharging = findViewById(R.id.view_battery_charging);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This fires when this view or any ancestor changes visibility, and visibility is that of
        // changedView. Both INVISIBLE and GONE unregister the view.
        if (visibility == VISIBLE) {
            SLog.d("onVisibilityChanged: 可见");
            if (!appTimer.isExistListener(this)) {
                appTimer.addListener(this);
            }
        } else {
            SLog.d("onVisibilityChanged: 不可见");
            appTimer.removeListener(this);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching registers only a visible view; a hidden one waits until onVisibilityChanged
        // reports it as visible.
        if (getVisibility() == VISIBLE && !appTimer.isExistListener(this)) {
            appTimer.addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here keeps the timer from holding this view after it leaves the window.
        appTimer.removeListener(this);
        super.onDetachedFromWindow();
    }
}
