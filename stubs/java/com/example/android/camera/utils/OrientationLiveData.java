// Stand-in for the camera samples' OrientationLiveData (com.example.android.camera.utils, not served): the rotation, in degrees, that makes the camera's output upright for the way the device is held.
package com.example.android.camera.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.view.OrientationEventListener;

import androidx.lifecycle.LiveData;

public class OrientationLiveData extends LiveData<Integer> {

    private final OrientationEventListener mListener;
    private CameraCharacteristics mCharacteristics;
    /** How far the device is turned clockwise from its natural position: 0, 90, 180 or 270. */
    private int mDeviceRotation;

    public OrientationLiveData(Context context, CameraCharacteristics characteristics) {
        mCharacteristics = characteristics;
        mListener = new OrientationEventListener(context.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                mDeviceRotation = (orientation + 45) / 90 * 90 % 360;
                update();
            }
        };
    }

    /** The camera changed (front and back): its sensor and lens decide the rotation from now on. */
    public void setCharacteristics(CameraCharacteristics characteristics) {
        mCharacteristics = characteristics;
        update();
    }

    private void update() {
        Integer sensor = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer facing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
        // a front lens faces the user, so it sees the device turn the other way round
        int device = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT ? -mDeviceRotation : mDeviceRotation;
        int rotation = ((sensor == null ? 0 : sensor) + device + 360) % 360;
        Integer current = getValue();
        if (current == null || current != rotation) {
            setValue(rotation);
        }
    }

    @Override
    protected void onActive() {
        update();
        mListener.enable();
    }

    @Override
    protected void onInactive() {
        mListener.disable();
    }
}
