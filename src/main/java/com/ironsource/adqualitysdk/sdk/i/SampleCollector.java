/*
 * A SensorEventListener that writes readings into containers its creator owns and reads after
 * sampling. Each accelerometer and magnetic field event is appended as a copy, while gyroscope and
 * pressure events overwrite slot 0 of one-element arrays.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects a copy of each accelerometer and magnetic field reading, and keeps the latest
 * gyroscope and pressure readings in their one-value holders.
 */
public final class SampleCollector implements SensorEventListener {

    private final CopyOnWriteArrayList<float[]> accelSamples;
    private final CopyOnWriteArrayList<float[]> magSamples;
    private final float[] gyro;
    private final float[] pressureHpa;

    public SampleCollector(CopyOnWriteArrayList<float[]> accelSamples, CopyOnWriteArrayList<float[]> magSamples,
                           float[] gyro, float[] pressureHpa) {
        this.accelSamples = accelSamples;
        this.magSamples = magSamples;
        this.gyro = gyro;
        this.pressureHpa = pressureHpa;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            // The copy keeps each stored sample separate from the event's values array, which
            // Android may reuse for later events.
            case Sensor.TYPE_ACCELEROMETER: accelSamples.add(event.values.clone()); break;
            case Sensor.TYPE_MAGNETIC_FIELD: magSamples.add(event.values.clone()); break;
            // Only the first value is kept, and each event overwrites the one before.
            case Sensor.TYPE_GYROSCOPE: gyro[0] = event.values[0]; break;
            case Sensor.TYPE_PRESSURE: pressureHpa[0] = event.values[0]; break;
            default: break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
