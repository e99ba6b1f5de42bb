/*
 * Asks the activity's sensor service whether the device has a step-counter sensor, and returns the
 * answer as the integer flag 1 or 0.
 */
package com.yc.dyss.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class DeviceUtils {
    // 1 when the device has a hardware step counter, else 0
    public static int getStepCounterStatus(Activity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts as no sensor, so the result is 0 rather than an
        // exception.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null ? 1 : 0;
    }
}
