/*
 * Turns accelerometer readings into debounced shake events. setCallback replaces the callback and
 * re-registers the sensor listener. onSensorChanged compares the magnitude of each reading with a
 * threshold and a minimum gap before it calls the callback. The callback and the last shake time
 * are the only state.
 */
package com.talrarel.evs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.talrarel.evs.event.Callback;

/**
 * Shake detector: while a callback is set it listens to the accelerometer and calls onFinish once
 * per shake. setCallback(null) stops listening, so a runner made anew on each resume and given
 * null on pause leaves no sensor listener behind.
 */
public class TaskRunner implements SensorEventListener {
    /** Acceleration (m/s², gravity included) above which the phone counts as shaken. */
    private static final float SHAKE_THRESHOLD = 17f;
    /** One shake gives many readings over the threshold: one call per this many ms. */
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private Callback callback;
    private long lastShakeTime = 0;

    public TaskRunner(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // Always unregisters first, so calling setCallback twice with a callback never leaves two
        // registrations, and null leaves none.
        sensorManager.unregisterListener(this);
        if (callback != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: a reading of (12, 10, 6) has magnitude sqrt(144+100+36) ≈ 16.7, which is below
        // 17, so it is ignored; at rest the magnitude is about 9.8 from gravity alone.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = SystemClock.uptimeMillis();
        // lastShakeTime starts at 0, far behind any real uptime, so the first strong reading
        // passes; later readings within 1000 ms of the last accepted one are dropped.
        if (callback != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD
                && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            callback.onFinish();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
