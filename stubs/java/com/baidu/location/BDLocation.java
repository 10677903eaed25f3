// Stand-in for the Baidu location SDK (com.baidu.location, not served by a registry): one fix from Android's providers.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location mLocation;
    private final Address mAddress;

    /**
     * @param address the device geocoder's address of the fix, null when none was asked for or found
     */
    BDLocation(Location location, Address address) {
        mLocation = location;
        mAddress = address;
    }

    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(mLocation.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public String getLocTypeDescription() {
        return mLocation.getProvider() + " location";
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    /**
     * Heading, clockwise from north in degrees.
     */
    public float getDirection() {
        return mLocation.getBearing();
    }

    public float getSpeed() {
        return mLocation.getSpeed();
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mLocation.getTime()));
    }

    public String getCountry() {
        return mAddress == null ? null : mAddress.getCountryName();
    }

    /**
     * A number: "0" for China; any other country is its place in ISO 3166's list, counted from 1.
     */
    public String getCountryCode() {
        if (mAddress == null || mAddress.getCountryCode() == null) {
            return null;
        }
        String iso = mAddress.getCountryCode().toUpperCase(Locale.US);
        if (iso.equals("CN")) {
            return "0";
        }
        int index = Arrays.asList(Locale.getISOCountries()).indexOf(iso);
        return index < 0 ? null : String.valueOf(index + 1);
    }

    public String getProvince() {
        return mAddress == null ? null : mAddress.getAdminArea();
    }

    public String getCity() {
        return mAddress == null ? null : mAddress.getLocality();
    }

    /**
     * Android's geocoder has no city codes.
     */
    public String getCityCode() {
        return null;
    }
}
