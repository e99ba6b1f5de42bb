/*
 * Turns the step counter's cumulative since-boot readings into a count for the current day. The
 * count is kept in LocalStore under step_day, step_base and step_today, so it survives restarts.
 * The constructor restores today's count from the store, start registers this object as the sensor
 * listener, and each reading rebases and saves the count. getSteps reports 0 once the stored day
 * is no longer today.
 */
package com.yc.dyss.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.yc.dyss.storage.LocalStore;

// steps of the day from the hardware step counter (counts since boot)
public class StepCounter implements SensorEventListener {
    private final Context context;
    private int steps;

    public StepCounter(Context context) {
        this.context = context.getApplicationContext();
        // A count saved on an earlier day is ignored, so a new instance starts at 0.
        this.steps = today().equals(store().get("step_day")) ? parse(store().get("step_today")) : 0;
    }

    // false when the permission is missing or there is no sensor
    public boolean start() {
        // From API 29 the step counter needs the activity-recognition runtime permission; without
        // it, no listener is registered.
        if (Build.VERSION.SDK_INT >= 29 && context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                != PackageManager.PERMISSION_GRANTED) return false;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        return sensor != null && sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public int getSteps() {
        return today().equals(store().get("step_day")) ? steps : 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor gives the total since boot as a float; truncating it to int gives the raw
        // counter.
        int total = (int) event.values[0];
        LocalStore s = store();
        String day = today();
        // On the first reading of a new day, that reading becomes the base, so today's steps start
        // at 0.
        if (!day.equals(s.get("step_day"))) {
            s.put("step_day", day);
            s.put("step_base", String.valueOf(total));
        } else if (total < parse(s.get("step_base"))) {
            // counter restarted with a reboot: keep today's steps
            s.put("step_base", String.valueOf(total - steps));
        }
        // Example: with base 5000, a reading of 5320 gives 320 steps. After a reboot the reading
        // drops to 40 with 320 held, so the base becomes 40 - 320 = -280, and 40 - (-280) still
        // gives 320.
        steps = Math.max(0, total - parse(s.get("step_base")));
        s.put("step_today", String.valueOf(steps));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private LocalStore store() {
        return LocalStore.getInstance(context);
    }

    private static String today() {
        return AppUtils.formatNow("yyyyMMdd");
    }

    /**
     * A missing or non-numeric stored value reads as 0.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
