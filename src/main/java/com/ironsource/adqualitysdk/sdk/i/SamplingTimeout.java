package com.ironsource.adqualitysdk.sdk.i;

import java.util.concurrent.CountDownLatch;

/**
 * Ends the sampling window: counts the latch down.
 */
public final class SamplingTimeout implements Runnable {

    private final CountDownLatch latch;

    public SamplingTimeout(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
