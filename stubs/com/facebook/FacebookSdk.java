// Stand-in for Meta's FacebookSdk: starts with the app id and client token it is given; no servers.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;

    private FacebookSdk() {}

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context context) {
        if (context == null || applicationId == null || applicationId.isEmpty())
            throw new IllegalStateException("A context and an application id are needed to start");
        initialized = true;
        Log.i("FacebookSdk", "started for " + applicationId + (clientToken == null ? "" : " with a client token"));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only logs the flag and keeps nothing, whereas the real SDK stores the setting for automatic
     * event logging.
     */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("FacebookSdk", "automatic app events " + (enabled ? "on" : "off"));
    }
}
