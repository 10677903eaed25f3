/*
 * Wraps the Baidu location SDK in a single shared helper. `init` builds the client, its options
 * and one SDK listener, and must run before any other method, because it sets the context and
 * client they use. Adding the first `LocationListener` starts the SDK if both location permissions
 * are granted, and removing the last one stops it. Each GPS or network fix is saved through
 * `BasicLocation` into one preferences file and then sent to a copy of the registered listeners.
 * Every other result is only sent on.
 */
package com.welranex.locate;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BDLocationHelper {
    /**
     * Built eagerly when the class loads, but not usable until `init` has been called.
     */
    private static BDLocationHelper INSTANCE = new BDLocationHelper();
    //应用的上下文
    private Context mContext;
    //百度定位的LocationClient
    private LocationClient mLocationClient;
    //百度定位的监听结果
    private BDAbstractLocationListener mListener;
    //来自业务模块的定位结果接收者
    private List<LocationListener> mLocationListeners = new ArrayList<>();
    //百度定位sdk是否启动过
    private boolean isStart;

    private BDLocationHelper() {
    }

    public static BDLocationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Keeping the application context avoids holding an Activity. Calling this again builds a new
     * client and listener and resets `isStart` without stopping the old client.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        initBDLocationClient();
        isStart = false;
    }

    /**
     * 设置百度定位的参数
     */
    private void initBDLocationClient() {

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Results come in the gcj02 coordinate type and repeat about once every 1000 ms, so while
        // the SDK runs, listeners and the saved location are refreshed roughly every second.
        option.setCoorType("gcj02");
        //设置发起定位请求的间隔
        option.setScanSpan(1000);
        // The privacy flag is set before the client is built. If building throws, the exception is
        // only printed and `mLocationClient` keeps its earlier value, which is null on the first
        // `init`.
        try {
            LocationClient.setAgreePrivacy(true);
            mLocationClient = new LocationClient(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置定位参数
        mLocationClient.setLocOption(option);
        //初始化定位结果监听
        mListener = new BDAbstractLocationListener() {
            // Runs for every result the SDK delivers, including failed ones. Only GPS and network
            // fixes are saved, but every result reaches the listeners.
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                //定位成功后保存关键字段
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    saveBasicLocation(bdLocation);
                    // Reads back what was just committed, so the log shows the values as stored.
                    BasicLocation basicLocation = getBasicLocation();
                    if (basicLocation.read()) {
                        Log.d("BDLocationHelper", "saveBasicLocation:" + basicLocation);
                    } else {
                        Log.d("BDLocationHelper", "saveBasicLocation: null");
                    }
                }

                //把定位结果分发给所有已注册的监听者
                List<LocationListener> snapshot;
                // The copy is taken under the same lock as add and remove. Changes made during
                // dispatch do not disturb the loop, and listeners run outside the lock, so they
                // can remove themselves.
                synchronized (BDLocationHelper.this) {
                    snapshot = new ArrayList<>(mLocationListeners);
                }
                for (Iterator<LocationListener> iterator = snapshot.iterator(); iterator.hasNext(); ) {
                    LocationListener listener = iterator.next();
                    listener.onReceive(bdLocation);
                }
            }
        };
    }

    /**
     * 查询是否有本地保存的 基本的位置信息
     */
    public synchronized boolean hasBasicLocation() {
        // Returns false when the preferences file is empty, which is the case before the first
        // save or after `clear`.
        return new BasicLocation(mContext).read();
    }

    /**
     * 获取本地保存的基本定位信息
     *
     * @return 基本位置信息, 没有时返回null
     */
    public synchronized BasicLocation getBasicLocation() {
        // Each call makes a fresh instance filled from preferences, so callers never share one
        // object.
        BasicLocation basicLocation = new BasicLocation(mContext);
        if (basicLocation.read()) {
            return basicLocation;
        } else {
            return null;
        }
    }

    /**
     * 保存本地的基本的位置信息
     *
     * @param bdLocation 百度定位的结果
     */
    public synchronized void saveBasicLocation(BDLocation bdLocation) {
        // A temporary instance is enough because all instances write to the same preferences file.
        BasicLocation basicLocation = new BasicLocation(mContext);
        basicLocation.save(bdLocation);
    }


    /**
     * 添加一个调用者的定位的监听接口
     *
     * @param listener 定位的监听
     */
    public synchronized void addLocationListener(LocationListener listener) {
        // The list accepts duplicates. A listener added twice gets each result twice and needs two
        // removals.
        mLocationListeners.add(listener);
        // Without permissions, the listener is stored but the SDK stays off until a later add
        // finds the permissions granted.
        autoStart();
    }

    /**
     * 移除一个调用者的定位的监听接口
     *
     * @param listener 定位的监听
     */
    public synchronized void clearLocationListener(LocationListener listener) {
        // Removes only the first matching entry. Removing an unknown listener changes nothing, but
        // still reaches `autoStop`.
        mLocationListeners.remove(listener);
        autoStop();
    }

    /**
     * 自动启动服务
     */
    private void autoStart() {
        // This guard keeps `mListener` from being registered with the client more than once.
        if (isStart) {
            return;
        }
        //判断是否有权限
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            //若sdk未启动,则在有权限的条件下完成启动sdk操作
            mLocationClient.registerLocationListener(mListener);
            mLocationClient.start();
            // Set only after `start`, so a call made without permissions leaves the helper ready
            // to try again.
            isStart = true;
        }
    }

    /**
     * 自动停止服务
     */
    private void autoStop() {
        // Once `init` has run, `mListener` is non-null, so in practice only an empty list lets the
        // code go on to stop the SDK.
        if (mListener != null && mLocationListeners.size() > 0) {
            //若还有监听者,则不关闭sdk
            return;
        }
        //若已经没有监听者,则取消定位监听事件并停止sdk
        mLocationClient.unRegisterLocationListener(mListener);
        mLocationClient.stop();
        isStart = false;
    }

    /**
     * 对内的定位结果
     */
    public static class BasicLocation {
        /**
         * Every instance uses this one file, so only one saved location exists at a time.
         */
        private static final String SP_NAME = "BasicLocation";
        //结果
        private int locType;
        private String locTypeDescription;
        //时间
        private String time;
        //国家
        private String country;
        //国家编码
        private String countryCode;
        //市
        private String city;
        //区域编码
        private String cityCode;
        //省
        private String province;
        //纬度
        private double latitude;
        //经度
        private double longitude;
        //速度
        private float speed;

        private SharedPreferences mSharedPreferences;

        public BasicLocation(Context context) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        public int getLocType() {
            return locType;
        }

        public String getLocTypeDescription() {
            return locTypeDescription;
        }

        public String getTime() {
            return time;
        }

        public String getCountry() {
            return country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCity() {
            return city;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getProvince() {
            return province;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getSpeed() {
            return speed;
        }

        /**
         * Fills the fields from preferences and returns false, leaving them untouched, when the
         * file has no entries.
         */
        public boolean read() {
            Map<String, ?> map = mSharedPreferences.getAll();
            if (map.isEmpty()) {
                return false;
            }
            // Keys missing from a non-empty file fall back to "", -1 or 0.
            time = mSharedPreferences.getString("time", "");
            locType = mSharedPreferences.getInt("locType", -1);
            locTypeDescription = mSharedPreferences.getString("locTypeDescription", "");

            country = mSharedPreferences.getString("country", "");
            countryCode = mSharedPreferences.getString("countryCode", "");

            city = mSharedPreferences.getString("city", "");
            cityCode = mSharedPreferences.getString("cityCode", "");

            province = mSharedPreferences.getString("province", "");

            // SharedPreferences has no double type, so coordinates are kept as raw long bits,
            // which round-trip exactly. A missing key gives bits 0, which is 0.0.
            latitude = Double.longBitsToDouble(mSharedPreferences.getLong("latitude", 0));
            longitude = Double.longBitsToDouble(mSharedPreferences.getLong("longitude", 0));
            speed = mSharedPreferences.getFloat("speed", 0);

            return true;
        }

        /**
         * Clears first so that no key from an earlier fix survives, then updates this object's
         * fields and writes them all in one edit.
         */
        public void save(BDLocation bdLocation) {
            clear();
            time = bdLocation.getTime();
            locType = bdLocation.getLocType();
            locTypeDescription = bdLocation.getLocTypeDescription();

            country = bdLocation.getCountry();
            countryCode = bdLocation.getCountryCode();

            city = bdLocation.getCity();
            cityCode = bdLocation.getCityCode();

            province = bdLocation.getProvince();

            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();

            speed = bdLocation.getSpeed();

            // `commit` writes synchronously, so a `read` right after this call sees the new
            // values.
            mSharedPreferences.edit()
                    .putString("time", time)
                    .putInt("locType", locType)
                    .putString("locTypeDescription", locTypeDescription)

                    .putString("country", country)
                    .putString("countryCode", countryCode)

                    .putString("city", city)
                    .putString("cityCode", cityCode)

                    .putString("province", province)

                    .putLong("latitude", Double.doubleToRawLongBits(latitude))
                    .putLong("longitude", Double.doubleToRawLongBits(longitude))

                    .putFloat("speed", speed)
                    .commit();
        }

        public void clear() {
            mSharedPreferences.edit().clear().commit();
        }


        @Override
        public String toString() {
            return "BasicLocation{" +
                    "locType=" + locType +
                    ", locTypeDescription='" + locTypeDescription + '\'' +
                    ", time='" + time + '\'' +
                    ", country='" + country + '\'' +
                    ", countryCode='" + countryCode + '\'' +
                    ", city='" + city + '\'' +
                    ", cityCode='" + cityCode + '\'' +
                    ", province='" + province + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", speed=" + speed +
                    '}';
        }
    }

    /**
     * 定位结果监听接口
     */
    public interface LocationListener {
        /**
         * Called from the SDK listener with each result, successful or not, outside the helper's
         * lock.
         */
        void onReceive(BDLocation myLocation);
    }
}
