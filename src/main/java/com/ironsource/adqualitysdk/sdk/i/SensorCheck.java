/*
 * Takes a short burst of sensor readings and a brightness setting and turns them into reason codes
 * and a JSON summary. run registers one SampleCollector on a private HandlerThread for each sensor
 * present. It then blocks until a SamplingTimeout posted to that thread counts down the latch or
 * 600 ms pass, and unregisters and quits the thread before reducing the gathered lists on the
 * caller's thread. The check passes only when no reason code was added.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Samples the accelerometer, gyroscope, barometer and magnetic field sensors and
 * the screen brightness, and returns the findings as a {@link CheckResult}.
 */
public final class SensorCheck implements DeviceCheck {

    public final Context context;

    public SensorCheck(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public CheckResult run() {
        ArrayList<Integer> reasons = new ArrayList<>();
        // Without a SensorManager the check fails at once with reason 60, no specs and a non-null
        // error, before any thread starts.
        SensorManager sm = (SensorManager) context.getSystemService(StringFog.decrypt("", ""));
        if (sm == null) {
            reasons.add(60);
            return new CheckResult(false, reasons, null, StringFog.decrypt("", ""));
        }
        Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor baro = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
        Sensor mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A missing gyroscope adds 61 and a missing barometer adds 62; a missing accelerometer or
        // magnetometer only means there are no samples of that kind.
        if (gyro == null) reasons.add(61);
        if (baro == null) reasons.add(62);

        CopyOnWriteArrayList<float[]> accelSamples = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<float[]> magSamples = new CopyOnWriteArrayList<>();
        final float[] pressureHpa = {Float.NaN};
        CountDownLatch latch = new CountDownLatch(1);

        HandlerThread thread = new HandlerThread(StringFog.decrypt("", ""));
        thread.start();
        Handler handler = new Handler(thread.getLooper());

        SampleCollector listener = new SampleCollector(
                accelSamples, magSamples, new float[]{Float.NaN}, pressureHpa);
        try {
            if (accel != null) sm.registerListener(listener, accel, SensorManager.SENSOR_DELAY_FASTEST, handler);
            if (gyro != null) sm.registerListener(listener, gyro, SensorManager.SENSOR_DELAY_FASTEST, handler);
            if (baro != null) sm.registerListener(listener, baro, SensorManager.SENSOR_DELAY_FASTEST, handler);
            if (mag != null) sm.registerListener(listener, mag, SensorManager.SENSOR_DELAY_FASTEST, handler);
            // Stop collecting after ~500ms; wait at most 600ms for that.
            handler.postDelayed(new SamplingTimeout(latch), 500);
            // The await result is ignored: whether the latch fired or the 600 ms ran out, run
            // continues with whatever samples arrived.
            latch.await(600, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            sm.unregisterListener(listener);
            // quitSafely still runs messages that are already due but drops later ones, so a
            // SamplingTimeout that has not run yet is discarded.
            thread.quitSafely();
        }

        double accelVariance = meanVariance(accelSamples);
        float stationaryRatio = 0f;
        if (!accelSamples.isEmpty()) {
            int stationary = 0;
            for (float[] v : accelSamples) {
                // Counts samples where |x|+|y|+|z| is under 0.05; 19 such samples out of 20 give
                // 0.95, above 0.9, which adds reason 63, while an empty list keeps the ratio at 0.
                if (Math.abs(v[0]) + Math.abs(v[1]) + Math.abs(v[2]) < 0.05f) stationary++;
            }
            stationaryRatio = (float) stationary / accelSamples.size();
        }
        if (accelSamples.isEmpty() && accel != null) reasons.add(60);
        if (stationaryRatio > 0.9f) reasons.add(63);

        double magVariance = meanVariance(magSamples);

        Float screenBrightness = null;
        try {
            int raw = Settings.System.getInt(context.getContentResolver(), StringFog.decrypt("", ""), -1);
            // A stored 128 gives about 0.502, and only an exact 0 adds reason 64; a missing
            // setting (default -1) or a swallowed exception leaves brightness null, so no reason
            // and no JSON key follow.
            if (raw >= 0) screenBrightness = raw / 255f;
        } catch (Exception ignored) {
        }
        if (screenBrightness != null && screenBrightness == 0f) reasons.add(64);

        Float pressure = Float.isNaN(pressureHpa[0]) ? null : pressureHpa[0];

        String specsJson;
        try {
            JSONObject obj = new JSONObject();
            obj.put(StringFog.decrypt("", ""), accelVariance);
            obj.put(StringFog.decrypt("", ""), magVariance);
            obj.put(StringFog.decrypt("", ""), stationaryRatio);
            if (screenBrightness != null) obj.put(StringFog.decrypt("", ""), screenBrightness.floatValue());
            obj.put(StringFog.decrypt("", ""), baro != null);
            if (pressure != null) obj.put(StringFog.decrypt("", ""), pressure.floatValue());
            specsJson = obj.toString();
        } catch (Exception e) {
            // If any put throws, the specs fall back to the decrypted constant while the reason
            // codes are still returned.
            specsJson = StringFog.decrypt("", "");
        }
        return new CheckResult(reasons.isEmpty(), reasons, specsJson, null);
    }

    /**
     * Population variance (dividing by n) of each of the first three axes, averaged over the axes:
     * (0,0,0) and (2,4,0) give 1, 4 and 0, so 5/3. Fewer than two samples give 0.0, and each
     * sample needs at least three values.
     */
    public static double meanVariance(CopyOnWriteArrayList<float[]> samples) {
        if (samples.size() < 2) return 0.0;
        double totalVar = 0.0;
        for (int axis = 0; axis <= 2; axis++) {
            double sum = 0.0;
            for (float[] s : samples) sum += s[axis];
            double mean = sum / samples.size();
            double var = 0.0;
            for (float[] s : samples) {
                double diff = s[axis] - mean;
                var += diff * diff;
            }
            totalVar += var / samples.size();
        }
        return totalVar / 3.0;
    }
}
