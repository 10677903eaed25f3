// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by a registry): the device's position shown on a map.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude;
    public final double longitude;
    /** radius in metres */
    public final float accuracy;
    /** heading, clockwise from north in degrees */
    public final float direction;

    private MyLocationData(Builder builder) {
        latitude = builder.mLatitude;
        longitude = builder.mLongitude;
        accuracy = builder.mAccuracy;
        direction = builder.mDirection;
    }

    public static class Builder {
        private double mLatitude;
        private double mLongitude;
        private float mAccuracy;
        private float mDirection;

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            mDirection = direction;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
