/*
 * Draws a battery gauge. Its fill width tracks the device charge level, and its tint and charging
 * mark follow the charging state. It polls through the shared AppTimer only while registered. Each
 * onTimer tick reads capacity and status from BatteryManager and posts the view changes with post,
 * so they run on the UI thread. Visibility and attach callbacks add or remove this view as a timer
 * listener, and the add path checks isExistListener first so the view is not registered twice.
 */
package com.welranex.widget.battery;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welranex.core.log.SLog;
import com.welranex.core.timer.AppTimer;
import com.welranex.widget.R;

public class BatteryView extends FrameLayout implements AppTimer.TimerListener {
    /**
     * Starting value for capacity and status before the first reading; onTimer ignores this value
     * and any other negative capacity.
     */
    public static final int UnKnow = -1;

    private BatteryManager batteryManager;
    private int batteryCapacity;
    private int batteryStatus;
    private AppTimer appTimer;
    //显示电量的视图
    private View viewBatteryCapacity;
    private ViewGroup groupBatteryCapacity;
    private View viewBatteryCharging;


    public BatteryView(Context context) {
        this(context,null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        batteryCapacity = UnKnow;
        batteryStatus = UnKnow;
        appTimer = AppTimer.getInstance();
        // The views are looked up right after inflating; onFinishInflate repeats the same lookups
        // when the view comes from XML.
        LayoutInflater.from(getContext()).inflate(R.layout.ui_component_layout_battery,this,true);
        viewBatteryCapacity = findViewById(R.id.view_battery_capacity);
        groupBatteryCapacity = findViewById(R.id.group_battery_capacity);
        viewBatteryCharging = findViewById(R.id.view_battery_charging);
    }

    @Override
    public void onTimer(long times) {
        // Both values are read again on every tick; the fields only keep the latest reading.
        batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        batteryStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        if (batteryCapacity != UnKnow
                && batteryCapacity >= 0) {
            // Only the CHARGING status counts as charging; any other status shows the not-charging
            // look.
            final boolean charging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
            // A capacity of 45 gives 0.45, so the fill becomes 45 percent of the group's width.
            float percent = batteryCapacity / 100f;
            setBatteryCapacityInMainThread(charging,percent);
        }
    }

    /**
     * 在界面线程执行最后图标的绘制
     */
    private void setBatteryCapacityInMainThread(boolean charging, float percent){
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = viewBatteryCapacity.getLayoutParams();
                // The width is read when the runnable runs. If the group has not been laid out
                // yet, its width is 0 and the fill width is 0 too.
                int width = (int) (groupBatteryCapacity.getWidth()*percent);
                if(lp == null){
                    // When the fill view has no params yet, new ones are created with the computed
                    // width and full height.
                    lp = new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
                }else{
                    lp.width = width;
                }
                viewBatteryCapacity.setLayoutParams(lp);
                // Charging shows the charging view and a fixed charging tint; otherwise the mark
                // is hidden and the fill is tinted white.
                if(charging){
                    viewBatteryCharging.setVisibility(View.VISIBLE);
                    viewBatteryCapacity.setBackgroundTintList(ColorStateList.valueOf(0xFF2AB515));
                }else{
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
        viewBatteryCapacity = findViewById(R.id.view_battery_capacity);
        groupBatteryCapacity = findViewById(R.id.group_battery_capacity);
        viewBatteryCharging = findViewById(R.id.view_battery_charging);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor, and the check uses the visibility passed
        // in. VISIBLE registers with the timer; any other value unregisters so polling stops.
        if(visibility == View.VISIBLE){
            SLog.d("onVisibilityChanged: 可见");
            if(!appTimer.isExistListener(this)){
                appTimer.addListener(this);
            }
        }else{
            SLog.d("onVisibilityChanged: 不可见");
            appTimer.removeListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On attach, the view registers only if its own visibility is VISIBLE; the existence check
        // avoids a second registration.
        if(getVisibility() == View.VISIBLE){
            if(!appTimer.isExistListener(this)){
                appTimer.addListener(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the timer ticks even when no visibility change came first.
        appTimer.removeListener(this);
        super.onDetachedFromWindow();
    }
}
