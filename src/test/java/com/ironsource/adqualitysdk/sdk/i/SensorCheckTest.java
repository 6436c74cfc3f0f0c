/*
 * Robolectric tests for SensorCheck: one runs it on the default application, one checks the
 * variance arithmetic, and one checks getName.
 */
package com.ironsource.adqualitysdk.sdk.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorCheckTest {

    @Test
    public void hiddenServiceNameFindsNoSensors() {
        // Expects the early-return branch of run: reason 60 alone, no specs and an empty error
        // string.
        CheckResult result = new SensorCheck(RuntimeEnvironment.getApplication()).run();
        assertFalse(result.passed);
        assertEquals(List.of(60), result.reasons);
        assertNull(result.specsJson);
        assertEquals("", result.error);
    }

    @Test
    public void varianceIsTheMeanOfThePerAxisVariances() {
        CopyOnWriteArrayList<float[]> samples = new CopyOnWriteArrayList<>(List.of(new float[] {0, 0, 0}));
        assertEquals(0.0, SensorCheck.meanVariance(samples), 0);
        samples.add(new float[] {2, 4, 0});
        // With one sample the under-two guard returns exactly 0; adding (2,4,0) gives axis
        // variances 1, 4 and 0, which average to 5/3.
        assertEquals((1 + 4 + 0) / 3.0, SensorCheck.meanVariance(samples), 1e-9);
    }

    @Test
    public void nameStaysHidden() {
        assertEquals("", new SensorCheck(RuntimeEnvironment.getApplication()).getName());
    }
}
