/*
 * Turns sensor events into a compass heading and forwards it to one optional callback. Callers
 * construct it with a Context, set the listener, and pair start() with stop(). start registers
 * this object with the SensorManager, and onSensorChanged converts each event to degrees before
 * filtering out small changes. lastX and hasLast carry that filter state between events, and stop
 * clears hasLast so the first reading after a restart is always delivered.
 */
package com.bellevan.dionline.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the phone's heading (azimuth, degrees from north, 0-360) for the "my location" arrow.
 * It reads the orientation sensor, or the rotation-vector sensor on devices without one, and
 * calls the listener when the heading has turned by more than one degree.
 */
public class MyOrientationListener implements SensorEventListener {

    /**
     * x is the heading in degrees exactly as computed in onSensorChanged.
     */
    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }

    private final Context mContext;
    private SensorManager mSensorManager;
    /**
     * Non-null only while registered. start uses it as the "already started" marker, and stop
     * resets it.
     */
    private Sensor mSensor;
    /**
     * lastX is the last heading handed to the listener. It is meaningful only while hasLast is
     * true.
     */
    private float lastX;
    private boolean hasLast;
    /**
     * Reused buffers: a 3x3 rotation matrix and the azimuth, pitch and roll triple, so each event
     * avoids allocating.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    private OnOrientationListener mOnOrientationListener;

    public MyOrientationListener(Context context) {
        this.mContext = context;
    }

    public void setmOnOrientationListener(OnOrientationListener mOnOrientationListener) {
        this.mOnOrientationListener = mOnOrientationListener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        if (mSensor != null) {
            return; // already listening
        }
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service, mSensor stays null, so a later start() will try again.
        if (mSensorManager == null) {
            return;
        }
        // Prefers the deprecated orientation sensor and falls back to the rotation vector. If
        // neither exists, nothing is registered and no callback ever fires.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (mSensorManager != null && mSensor != null) {
            // unregisterListener(this) detaches this object from every sensor it was registered
            // for.
            mSensorManager.unregisterListener(this);
        }
        mSensor = null;
        // Forgetting the last heading makes the next event after a restart report immediately,
        // whatever its value.
        hasLast = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x;
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            x = event.values[0];
        } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // getOrientation gives the azimuth in radians in the range -π..π. For example, -π/2
            // becomes -90°, and (-90 + 360) % 360 = 270.
            x = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        } else {
            return;
        }
        // Reports on the first event, then only for moves of more than 1°. From a lastX of 100, a
        // reading of 100.8 is dropped, while 101.5 is reported and becomes lastX. Crossing north
        // from 359.5 to 0.3 differs by 359.2 and is reported. lastX changes only when a report is
        // made, so slow drift adds up until it passes 1°.
        if (!hasLast || Math.abs(x - lastX) > 1.0) {
            hasLast = true;
            lastX = x;
            // The heading is still tracked when no listener is set. Only the callback is skipped.
            if (mOnOrientationListener != null) {
                mOnOrientationListener.onOrientationChanged(x);
            }
        }
    }

    /**
     * Accuracy changes are ignored. Only readings matter here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
