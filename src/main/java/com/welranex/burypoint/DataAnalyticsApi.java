/*
 * Singleton event tracker: start creates it, and creating it registers the lifecycle callbacks,
 * starts the task queue thread and collects a fixed map of device properties. Page enter and exit
 * calls keep the current and previous screen URLs to fill $referrer. Every event goes through
 * trackEventInternal, which wraps the custom and device properties in an envelope with a time, a
 * random id, a distinct id and the event name. The finished JSON goes only to the
 * AnalyticsMessageReceiver, if one is set.
 */
package com.welranex.burypoint;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.welranex.burypoint.util.AppInfoUtils;
import com.welranex.burypoint.util.DeviceUtils;
import com.welranex.burypoint.util.NetworkUtils;
import com.welranex.burypoint.util.SensorsDataUtils;
import com.welranex.burypoint.util.TimeUtils;
import com.welranex.core.device.Device;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分析
 */
public class DataAnalyticsApi {

    public static final String TAG = "DataAnalyticsApi";
    private static volatile DataAnalyticsApi mInstance = null;
    private Context mContext;
    /**
     * 用户的 distinctId
     */
    protected String mAndroidId = null;


    /**
     * track 事件时，携带的预置属性
     */
    protected Map<String, Object> mDeviceInfo;

    /**
     * Screen state shared by trackViewScreen and trackLeaveViewScreen: the current URL and its
     * properties, and the URL and properties of the screen before it.
     */
    protected String mLastScreenTime;
    protected JSONObject mLastScreenTrackProperties;
    protected String mCurrentScreenUrl;
    protected String mLastScreenUrl;
    protected JSONObject mCurrentScreenTrackProperties;


    /**
     * 任务管理器
     */
    protected TrackTaskManager mTrackTaskManager;
    protected TrackTaskManagerThread mTrackTaskManagerThread;


    protected AnalyticsMessageReceiver mAnalyticsMessageReceiver;

    public void setAnalyticsMessageReceiver(AnalyticsMessageReceiver messageReceiver) {
        this.mAnalyticsMessageReceiver = messageReceiver;
    }

    /**
     * Each call builds a new instance and replaces the old one, which registers the callbacks and
     * starts a thread again.
     */
    public static void start(Context context) {
        mInstance = new DataAnalyticsApi(context);
    }

    public static DataAnalyticsApi getInstance() {
        if (mInstance == null) {
            // Calling getInstance before start fails with this exception instead of returning
            // null.
            throw new NullPointerException("DataAnalyticsApi 没有start");
        }
        return mInstance;
    }

    /**
     * 构造方法
     *
     * @param context
     */
    private DataAnalyticsApi(Context context) {
        this.mContext = context;
        ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(new DataAnalyticsActivityLifecycleCallbacks(this));

        mTrackTaskManager = TrackTaskManager.getInstance();
        mTrackTaskManagerThread = new TrackTaskManagerThread();
        Thread trackThread = new Thread(mTrackTaskManagerThread, ThreadNameConstants.THREAD_TASK_QUEUE);
        trackThread.start();
        // The device id is read before setupDeviceInfo because that method adds it as $device_id,
        // and only when it is not empty.
        mAndroidId = Device.getDeviceId(mContext);
        mDeviceInfo = setupDeviceInfo();
    }

    /**
     * 页面管理---初始化
     *
     * @param url                 页面的url
     * @param activityProperties  页面的参数
     */
    public void trackViewScreen(String url, JSONObject activityProperties) {
        try {
            // The call is skipped only when the URL is empty and there are no properties; either
            // one is enough to send an event.
            if (TextUtils.isEmpty(url) && activityProperties == null) {
                return;
            }
            JSONObject properties = new JSONObject();

            properties.put("$referrer", "");

            //相同的url时沿用上一个页面作为来源
            if (TextUtils.equals(mCurrentScreenUrl, url)) {
                if (mLastScreenUrl == null) {
                    properties.put("$referrer", "");
                } else {
                    properties.put("$referrer", mLastScreenUrl);
                }
            } else {
                // mCurrentScreenUrl上一个url
                String lastScreenUrl = mCurrentScreenUrl;

                // Moving to a new URL shifts the current one into mLastScreenUrl. For example, A
                // then B gives B the referrer A, and resuming B again keeps A through the branch
                // above.
                mLastScreenUrl = lastScreenUrl;
                mCurrentScreenUrl = url;

                mLastScreenTrackProperties = mCurrentScreenTrackProperties;
                mCurrentScreenTrackProperties = activityProperties;

                if (lastScreenUrl != null) {
                    properties.put("$referrer", lastScreenUrl);
                }
            }

            // A $url in the page properties wins over the url argument.
            if (activityProperties != null && activityProperties.has("$url")) {
                properties.put("$url", activityProperties.optString("$url"));
            } else {
                properties.put("$url", url);
            }
            if (activityProperties != null) {
                SensorsDataUtils.mergeJSONObject(activityProperties, properties);
            }

            if (!TextUtils.isEmpty(url)) {
            }

            // The built properties, not the raw page properties assigned above, become the current
            // screen's properties. For onPageEnter events, trackEventInternal then adds time to
            // this same object, and trackLeaveViewScreen reads it as exit_time.
            mCurrentScreenTrackProperties = properties;
            mCurrentScreenUrl = url;
            trackEvent("$AppViewScreen", properties);

        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
    }

    /**
     * 离开页面
     *
     * @param url                 页面的URL
     * @param activityProperties  页面的属性
     */
    public void trackLeaveViewScreen(String url, JSONObject activityProperties) {
        try {
            if (TextUtils.isEmpty(url) && activityProperties == null) {
                return;
            }
            JSONObject properties = new JSONObject();

            // The leave event takes the screen before the current one as its referrer, the same
            // value the enter event used.
            if (mLastScreenUrl != null) {
                properties.put("$referrer", mLastScreenUrl);
            } else {
                properties.put("$referrer", "");
            }

            if (activityProperties != null && activityProperties.has("$url")) {
                properties.put("$url", activityProperties.optString("$url"));
            } else {
                properties.put("$url", url);
            }
            if (activityProperties != null) {
                SensorsDataUtils.mergeJSONObject(activityProperties, properties);
            }
            JSONObject custom = new JSONObject();
            // If no enter event has been sent, mCurrentScreenTrackProperties is null. It also
            // lacks time when the page properties had no onPageEnter tag. In either case the
            // exception is caught below and no exit event is sent.
            custom.put("exit_time", mCurrentScreenTrackProperties.getLong("time"));
            properties.put("custom", custom);
            // The exit also uses the $AppViewScreen name; the $life value in the caller's
            // properties tells it apart.
            trackEvent("$AppViewScreen", properties);
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
    }


    /**
     * Public entry for custom events. Unlike trackEvent, it also sets $referrer among the preset
     * properties to the screen before the current one.
     */
    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject messageProperties;
            try {
                if (mDeviceInfo != null) {
                    // Copying the read-only device map gives each event its own object to add
                    // network and carrier fields to.
                    messageProperties = new JSONObject(mDeviceInfo);
                } else {
                    messageProperties = new JSONObject();
                }
                if (mLastScreenUrl != null) {
                    messageProperties.put("$referrer", mLastScreenUrl);
                } else {
                    messageProperties.put("$referrer", "");
                }

                //有些机器不一定能获取到运营商信息，缺失时重新获取
                try {
                    String carrier = messageProperties.optString("$carrier");
                    if (TextUtils.isEmpty(carrier)) {
                        String carrierString = SensorsDataUtils.getCarrier(mContext);
                        if (!TextUtils.isEmpty(carrierString)) {
                            messageProperties.put("$carrier", carrierString);
                        }
                    }
                } catch (Exception e) {
                    DALog.printStackTrace(e);
                }
                String networkType = NetworkUtils.networkType(mContext);
                // $wifi is true only when the network type string is exactly WIFI.
                messageProperties.put("$wifi", "WIFI".equals(networkType));
                messageProperties.put("$network_type", networkType);


                trackEventInternal(eventName, properties, messageProperties);
            } catch (JSONException e) {
                // A JSON error is rethrown as a plain Exception and caught by the outer handler,
                // so a failed event is logged and dropped.
                throw new Exception("Unexpected property");
            }
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }

    }

    /**
     * @param eventName  事件名称
     * @param properties 自定义 Properties
     */
    protected void trackEvent(String eventName, JSONObject properties) {
        // Used by the page enter and exit calls. It is the same as track but without the $referrer
        // preset.
        try {
            JSONObject messageProperties;
            try {
                if (mDeviceInfo != null) {
                    messageProperties = new JSONObject(mDeviceInfo);
                } else {
                    messageProperties = new JSONObject();
                }
                //有些机器不一定能获取到运营商信息，缺失时重新获取
                try {
                    String carrier = messageProperties.optString("$carrier");
                    if (TextUtils.isEmpty(carrier)) {
                        String carrierString = SensorsDataUtils.getCarrier(mContext);
                        if (!TextUtils.isEmpty(carrierString)) {
                            messageProperties.put("$carrier", carrierString);
                        }
                    }
                } catch (Exception e) {
                    DALog.printStackTrace(e);
                }

                String networkType = NetworkUtils.networkType(mContext);
                messageProperties.put("$wifi", "WIFI".equals(networkType));
                messageProperties.put("$network_type", networkType);

                trackEventInternal(eventName, properties, messageProperties);
            } catch (JSONException e) {
                throw new Exception("Unexpected property");
            }
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
    }


    protected Map<String, Object> setupDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("$lib", "Android");
        deviceInfo.put("$lib_version", "1.0");
        deviceInfo.put("$os", "Android");
        deviceInfo.put("$os_version", DeviceUtils.getOS());
        deviceInfo.put("$manufacturer", DeviceUtils.getManufacturer());
        deviceInfo.put("$model", DeviceUtils.getModel());
        deviceInfo.put("$app_version", AppInfoUtils.getAppVersionName(mContext));
        // Index 0 of the size array is taken as the width and index 1 as the height.
        int[] sizes = DeviceUtils.getDeviceSize(mContext);
        deviceInfo.put("$screen_width", sizes[0]);
        deviceInfo.put("$screen_height", sizes[1]);

        // The carrier is left out when empty, which is why each track call tries to fetch it
        // again.
        String carrier = SensorsDataUtils.getCarrier(mContext);
        if (!TextUtils.isEmpty(carrier)) {
            deviceInfo.put("$carrier", carrier);
        }

        if (!TextUtils.isEmpty(mAndroidId)) {
            deviceInfo.put("$device_id", mAndroidId);
        }

        Integer offset = TimeUtils.getZoneOffset();
        if (offset != null) {
            deviceInfo.put("$timezone_offset", offset);
        }

        deviceInfo.put("$app_id", AppInfoUtils.getProcessName(mContext));
        deviceInfo.put("$app_name", AppInfoUtils.getAppName(mContext));
        // The map is wrapped read-only, so per-event changes must go to the copies made in track
        // and trackEvent.
        return Collections.unmodifiableMap(deviceInfo);
    }

    /**
     * 内部打点
     *
     * @param eventName         事件名称
     * @param properties        自定义属性
     * @param messageProperties 预置属性
     * @throws JSONException JSON 异常
     */
    private void trackEventInternal(String eventName, JSONObject properties, JSONObject messageProperties)
            throws JSONException {
        // The time is read once so the envelope and the onPageEnter stamp share the same value.
        long time = System.currentTimeMillis();

        JSONObject jsonObject = new JSONObject();
        try {

            SecureRandom random = new SecureRandom();
            int num = random.nextInt();
            // _track_id is a random int per event. If generating it throws, the event goes on
            // without it.
            jsonObject.put("_track_id", num);
        } catch (Exception e) {
        }


        jsonObject.put("time", time);
        if (properties.has("$life")) {
            String life = properties.getString("$life");
            if (!TextUtils.isEmpty(life) && life.equals("onPageEnter")) {
                // This writes into the caller's properties object, which trackViewScreen also
                // keeps as mCurrentScreenTrackProperties, so the enter time survives for the later
                // exit event.
                properties.put("time", time);
            }
        }
        try {
            // A preset $time that is a valid Date replaces the envelope time. The key is then
            // removed so it is not sent as a property.
            if (messageProperties.has("$time")) {
                try {
                    Object presetTime = messageProperties.opt("$time");
                    if (presetTime instanceof Date) {
                        if (TimeUtils.isDateValid((Date) presetTime)) {
                            jsonObject.put("time", ((Date) presetTime).getTime());
                        }
                    }
                } catch (Exception e) {
                    DALog.printStackTrace(e);
                }
                messageProperties.remove("$time");
            }
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
        if (TextUtils.isEmpty(mAndroidId)) {
            // distinct_id is always present, and it is empty when no device id was obtained.
            jsonObject.put("distinct_id", "");
        } else {
            jsonObject.put("distinct_id", mAndroidId);
        }
        // Custom properties are merged into the preset ones. The result goes out as the properties
        // field beside event, time, distinct_id and _track_id.
        SensorsDataUtils.mergeJSONObject(properties, messageProperties);
        jsonObject.put("event", eventName);
        jsonObject.put("properties", messageProperties);
        // Without a receiver, the built event is discarded.
        if (mAnalyticsMessageReceiver != null) {
            mAnalyticsMessageReceiver.onReceiver(jsonObject);
        }
    }

    /**
     * Set through setAnalyticsMessageReceiver. It receives each finished event on the thread that
     * called track, trackEvent or the page methods.
     */
    public interface AnalyticsMessageReceiver {
        void onReceiver(JSONObject message);
    }
}
