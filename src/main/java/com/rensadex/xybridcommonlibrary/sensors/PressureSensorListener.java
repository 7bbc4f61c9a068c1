/*
 * Keeps the latest reading from the device's default pressure sensor and derives an altitude from
 * it. The constructor looks up the sensor once. start() registers this object with the sensor
 * manager when a sensor exists, and onSensorChanged then overwrites the stored reading that
 * getPressure() and getAltitude() both read. Until the first event arrives, both getters work from
 * the initial 0.0f.
 */
package com.rensadex.xybridcommonlibrary.sensors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

/**
 * Listens to the atmospheric pressure sensor
 */
public class PressureSensorListener implements SensorEventListener {
    private static final String TAG = "PressureSensorListener";

    private final Context mContext;
    private final SensorManager mSensorManager;
    /**
     * Null when the device has no pressure sensor; start() checks this and returns false without
     * registering anything.
     */
    private final Sensor mBarometer;
    private float mBarometricPressure = 0.0f;
    
    public PressureSensorListener(Context context) {
        mContext = context;
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        mBarometer = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }
    
    // Get latest barometric pressure reading
    public float getPressure() {
        return mBarometricPressure;
    }

    // Convert current barometric pressure to an altitude
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public float getAltitude() {
        // 1013.25 = StandardAtmosphereConstant, mBarometricPressure = current barometric pressure
        return SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mBarometricPressure); 
    }
    
    public boolean start() {
        if (mBarometer != null) {
            Log.i(TAG, "Barometric Pressure Sensor started");
            mSensorManager.registerListener(this, mBarometer, SensorManager.SENSOR_DELAY_NORMAL);
            return true;
        }
        
        Log.w(TAG, "Barometric Pressure Sensor failed to start");
        return false;
    }
    
    public void stop() {
        Log.i(TAG, "Barometric Pressure Sensor stopped");
        // This removes the listener from every sensor in one call, so stop() can follow start()
        // whether or not start() succeeded.
        mSensorManager.unregisterListener(this);
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "Barometric Pressure Sensor accuracy changed: " + accuracy);
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Assign barometric pressure value
        if (event.values.length > 0) {
            // Only the first value is kept, which for a pressure sensor is in hPa; an empty values
            // array leaves the previous reading in place.
            mBarometricPressure = event.values[0];
        }
    }
}
