// Stand-in for the Baidu location SDK (com.baidu.location, not served by a registry): what a LocationClient asks for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /** every provider the device has: GPS (if opened) and network */
        Hight_Accuracy
    }

    boolean mOpenGps;
    boolean mNeedAddress;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    public void setLocationMode(LocationMode mode) {
        // the only mode there is uses every provider
    }

    /**
     * The stand-in reports coordinates as Android's providers give them, whatever the type.
     */
    public void setCoorType(String coorType) {
    }

    /**
     * Least interval between fixes in ms; below 1000 a single fix is asked for.
     */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
