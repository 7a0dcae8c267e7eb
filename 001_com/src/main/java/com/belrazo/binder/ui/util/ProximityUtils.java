/*
 * Registers a caller's listener with the device's default proximity sensor as soon as it is
 * constructed, turns a sensor reading into a near or far decision, and unregisters the listener in
 * destroy.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belrazo.util.Log;

/**
 * Handles proximity sensor events.
 */
public class ProximityUtils {

    private static final String TAG = "ProximityUtils";
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private SensorEventListener listener;

    public ProximityUtils(Context context, SensorEventListener listener){
        initProximity(context);
        this.listener = listener;
        // initProximity must run first, because registration uses the sensorManager and
        // proximitySensor it sets.
        sensorManager.registerListener(listener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void initProximity(Context context) {
        Log.d(TAG, "initProximity: Initializing proximity");
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public boolean isActive(SensorEvent event){
        float distance = event.values[0];
        // Near means a reading from 0 up to, but not including, 5 that is also below the sensor's
        // maximum range. With a maximum range of 1, a reading of 0 is near and 1 is far; with a
        // range of 8, a reading of 5 is far.
        boolean isNear = (distance >= 0.0 && distance < 5.0 && distance < event.sensor.getMaximumRange());
        Log.d(TAG,"isActive: distance={}, isActive={}",distance,isNear);
        return isNear;
    }

    public void destroy(){
        if(sensorManager != null){
            // Nulling sensorManager makes a second destroy call skip the unregister.
            sensorManager.unregisterListener(listener);
            sensorManager = null;
        }
        proximitySensor = null;
        listener = null;
    }
}
