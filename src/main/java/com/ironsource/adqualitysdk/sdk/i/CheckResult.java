package com.ironsource.adqualitysdk.sdk.i;

import java.util.ArrayList;

/**
 * The result of a {@link DeviceCheck}: whether it passed, its reason codes, the specs it
 * measured as JSON, and an error message.
 */
public final class CheckResult {

    public final boolean passed;
    public final ArrayList<Integer> reasons;
    public final String specsJson;
    public final String error;

    public CheckResult(boolean passed, ArrayList<Integer> reasons, String specsJson, String error) {
        this.passed = passed;
        this.reasons = reasons;
        this.specsJson = specsJson;
        this.error = error;
    }
}
