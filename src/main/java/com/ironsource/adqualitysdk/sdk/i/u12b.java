package com.ironsource.adqualitysdk.sdk.i;

import java.util.ArrayList;

/**
 * The result of a {@link u1e8d} check: whether it passed, its reason codes, the specs it
 * measured as JSON, and an error message.
 */
public final class u12b {

    public final boolean passed;
    public final ArrayList<Integer> reasons;
    public final String specsJson;
    public final String error;

    public u12b(boolean passed, ArrayList<Integer> reasons, String specsJson, String error) {
        this.passed = passed;
        this.reasons = reasons;
        this.specsJson = specsJson;
        this.error = error;
    }
}
