package com.ironsource.adqualitysdk.sdk.i;

/**
 * A named device check that returns its findings as a {@link u12b}.
 */
public interface u1e8d {

    String getName();

    u12b ﾒ();
}
