// Stand-in for the Baidu location SDK (com.baidu.location, not served by a registry): reports the device's location as Android's LocationManager gives it.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes from Android's LocationManager providers and hands them on unconverted, unlike
 * Baidu's client, which locates through its own service and gives coordinates in the type its
 * options set.
 */
public class LocationClient {
    private static boolean sAgreePrivacy;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private LocationClientOption mOption = new LocationClientOption();
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;
    private final LocationListener mProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    /**
     * Must be agreed to before a client is made.
     */
    public static void setAgreePrivacy(boolean agree) {
        sAgreePrivacy = agree;
    }

    public LocationClient(Context context) {
        if (!sAgreePrivacy) {
            throw new IllegalStateException("the privacy policy was not agreed to");
        }
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listens to the enabled GPS (if opened) and network providers; the newest last known fix, if
     * any, is reported at once. Needs a location permission.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        Location last = null;
        for (String provider : mLocationManager.getProviders(true)) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || (provider.equals(LocationManager.GPS_PROVIDER) && mOption.mOpenGps)) {
                if (mOption.mScanSpan < 1000) {
                    mLocationManager.requestSingleUpdate(provider, mProviderListener, Looper.getMainLooper());
                } else {
                    mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mProviderListener, Looper.getMainLooper());
                }
                Location known = mLocationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        }
        if (last != null) {
            deliver(last);
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(mProviderListener);
        mStarted = false;
    }

    private void deliver(Location location) {
        Address address = null;
        // The address comes from the device's Geocoder, one blocking lookup per fix, not from
        // Baidu's service; a failed lookup leaves the fix without one.
        if (mOption.mNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for this fix
            }
        }
        BDLocation bdLocation = new BDLocation(location, address);
        for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
