/*
 * Turns activity lifecycle callbacks into page-view tracking. onActivityStarted rebuilds the
 * screen properties from the activity class, and onActivityResumed and onActivityPaused send enter
 * and exit events through DataAnalyticsApi with a copy of them. The resumed event's onPageEnter
 * tag makes the API stamp a time, which the later exit event reads back as its exit_time.
 */
package com.welranex.burypoint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welranex.burypoint.util.SensorsDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAnalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private DataAnalyticsApi mDataAnalyticsApi;
    private JSONObject endDataProperty = new JSONObject();
    private JSONObject activityProperty = new JSONObject();

    public DataAnalyticsActivityLifecycleCallbacks(DataAnalyticsApi api) {
        this.mDataAnalyticsApi = api;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * This class never changes the count, so every onActivityStarted rebuilds the screen
     * properties.
     */
    private int startActivityCount;

    @Override
    public void onActivityStarted(Activity activity) {
        if (startActivityCount == 0) {
            buildScreenProperties(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A fresh object per event keeps the $lib_method and $life tags out of the shared
        // activityProperty.
        JSONObject properties = new JSONObject();
        SensorsDataUtils.mergeJSONObject(activityProperty, properties);
        try {
            properties.put("$lib_method", "autoTrack");
            properties.put("$life", "onPageEnter");
        } catch (JSONException e) {
            DALog.printStackTrace(e);
        }
        mDataAnalyticsApi.trackViewScreen(SensorsDataUtils.getScreenUrl(activity), properties);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // This pairs with onActivityResumed. Both go out under the $AppViewScreen name, so the
        // onPageExit tag is what tells this event apart.
        JSONObject properties = new JSONObject();
        SensorsDataUtils.mergeJSONObject(activityProperty, properties);
        try {
            properties.put("$lib_method", "autoTrack");
            properties.put("$life", "onPageExit");
        } catch (JSONException e) {
            DALog.printStackTrace(e);
        }
        mDataAnalyticsApi.trackLeaveViewScreen(SensorsDataUtils.getScreenUrl(activity), properties);
    }

    private void buildScreenProperties(Activity activity) {
        JSONObject properties = new JSONObject();
        try {
            String activityName = activity.getClass().getCanonicalName();
            properties.put(AopConstants.SCREEN_NAME, activityName);
            // Replacing activityProperty means later resume and pause events carry this activity's
            // $screen_name until the next start.
            activityProperty = properties;
            SensorsDataUtils.mergeJSONObject(properties, endDataProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
