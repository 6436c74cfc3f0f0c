package com.ironsource.adqualitysdk.sdk;

/**
 * The hidden strings stay hidden: decrypt decodes nothing and hands back the data it is given.
 */
public final class StringFog {

    private StringFog() {}

    public static String decrypt(String data, String key) {
        return data;
    }
}
