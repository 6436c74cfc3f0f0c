package com.ironsource.adqualitysdk.sdk.i;

/**
 * A named device check that returns its findings as a {@link CheckResult}.
 */
public interface DeviceCheck {

    String getName();

    CheckResult run();
}
